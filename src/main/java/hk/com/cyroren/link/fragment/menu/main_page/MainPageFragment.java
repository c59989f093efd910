/*
 * Runs the app's home screen: it loads car parks around the device's last location, or around a
 * fixed default point, and shows them with a map, a district drop-down and a dining panel. Until a
 * page of car parks has loaded, each resume binds the views, wires the listeners and starts
 * loading. A one-item geo lookup finds the nearest car park, and getCarPark then fetches a page of
 * up to 11 around it: the first becomes the hero page of a ViewPager and the rest fill a
 * horizontal "near" strip. When the first load asks for it, getAllCarParkListApi then fetches the
 * full list for the map child fragment and the district drop-down. The shared mMainListener links
 * pager pages, strip items and map markers, so picking a car park in one place moves the others
 * and refreshes the dining panel. Network callbacks post UI work through handler and skip it once
 * the fragment is detached.
 */
package hk.com.cyroren.link.fragment.menu.main_page;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.activity.WebActivity;
import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.DropDownFragment;
import hk.com.cyroren.link.fragment.other.search.SearchFragment;
import hk.com.cyroren.link.fragment.other.shop_detail.ShopFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.main.LocationAvailableEvent;
import hk.com.cyroren.link.main.LocationAwareInterface;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.pojo.Area;
import hk.com.cyroren.link.pojo.CarPark;
import hk.com.cyroren.link.pojo.Districts;
import hk.com.cyroren.link.pojo.ShopCentre;
import hk.com.cyroren.link.pojo.ShopCentreShop;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPageFragment extends DropDownFragment {


    private View mainLayout;
    /**
     * Latest page from getCarPark, which is replaced on each successful response rather than
     * appended to. It stays null until the first response with a data object, and onResume treats
     * null as "not yet set up".
     */
    private ArrayList<CarPark> carParkList;
    /**
     * Full car park list from getAllCarParkListApi, used to filter the district drop-down and to
     * draw map markers. It is null until that request succeeds, and several methods skip their
     * work while it is null.
     */
    private ArrayList<CarPark> allCarParkList;
    public static int GET_SEARCHING_RESULT_SIZE = 20;
    private LinearLayout searchingTab;

    private View searchLayout;
    private View searchingLayout;
    private ImageView clearTextIv;
    private TextView closeTv;
    private EditText searchEt;
    private ListView searchingResultLv;

    public SearchResultListAdapter searchResultListAdapter;

    private ArrayList<Integer> tabStringList;

    private int tabIndex = 0;
    private int searchResultCount = 0;

    private boolean isLoadMore = false;
    private boolean isLoading = false;
    private View iconParkLayout;
    private View districtLayout;
    /**
     * Fallback coordinates for initCarParks when no last known location can be read.
     */
    public static double initLongitude = 114.186205;
    public static double initLatitude = 22.338389;
    /**
     * Set true in onStop and false in onStart.
     */
    private boolean isStop = false;
    private View carParkLayout;
    private ImageView positionIv;
    private int screenWidth = -1;
    private int screenHeight = -1;
    private View nearCarparkLayout;
    private CircleIndicator circleIndicator;
    private RecyclerView nearCarParkRecycleView;
    private NearCarParkRecycleAdapter nearCarParkRecycleAdapter;
    private View progressLayout;
    private View mapProgressLayout;
    private View mapContainer;
    private View carParkDetailRootLayout;
    private MainPageMapFragment mapFragment;
    private ViewPager carParkViewPager;
    private CircleIndicator carParkCircleIndicator;
    private ImageView carParkIv;
    private MainPageCarParkAdapter mainPageCarParkAdapter;
    private View carParkDetailLayout;
    private RecyclerView mallDinnerRecycleView;
    private View dinnerDirectoryLayout;
    private View dinnerPromotionLayout;
    private View noMallDinnerLayout;
    private View noResultLayout;
    /**
     * Page index the page-change listener handled last. The listener compares it with the newly
     * selected page to decide whether the near strip drops its head item or gets one back.
     * updateView resets it to 0 whenever it installs a new pager adapter.
     */
    private int carParkViewPagerIndex = 0;
    private HorizontalScrollView mallDinnerSv;
    private View regionDropDownOpenView;
    private TextView dropDwonOpenRegionTv;
    private View dropDwonOpenRegionView;
    private ImageView dropDownOpenArrowIv;
    private ImageView dropDownCloseArrowIv;
    private ListView carParkLv;
    private DropDownCarParkListAdapter dropDownCarParkListAdapter;
    private View noNetworkLayout;
    private ArrayList<Districts> allDistrictsList;
    private View dropDownCarParkListLayout;
    private View carParkInfoLayer;
    private View displayMapBtn;
    private View carParkInfoBG;
    /**
     * District of the last list request, where -1 means a coordinate-based query. getCarPark and
     * getDropDownCarParkList overwrite it.
     */
    private int districtId = 13;
    /**
     * The coordinates of the last getCarPark call, saved so that the strip's "more" footer can
     * fetch the next page around the same point.
     */
    private double saveLat = 0;
    private double saveLong = 0;
    /**
     * Total count reported by the server in carParkFacilitySize. A value of 0 makes setMoreButton
     * hide the footer.
     */
    private int moreCarParkAllCount = 0;
    /**
     * Running count of car parks received since the four-argument getCarPark last reset it. It is
     * used as the offset for the next page and compared with moreCarParkAllCount to hide the
     * footer once everything is loaded.
     */
    private int moreCarParkListCount = 0;
    private TextView updateTimeTv;
    private View displayMapText;
    private SearchFragment searchFragment;
    /**
     * Dining and near-strip sizes that onCreate fills in: the root height is one fifth of the
     * visible screen height, and the width keeps a 360:240 ratio to it.
     */
    private int dinnerViewWidth = -1;
    private int dinnerViewHeight = -1;
    private int dinnerRootViewHeight = -1;

    private RelativeLayout fab;
    private ImageView fabImageView;

    /**
     * The offset between the finger and the fab's top-left margins, captured at ACTION_DOWN so the
     * fab moves with the finger instead of jumping its corner under it.
     */
    private int _xDelta;
    private int _yDelta;

    /**
     * The fab's width and height as read from its layout params in the first global layout pass.
     * Dragging uses them to keep the fab inside its parent.
     */
    private int fabWidth;
    private int fabHeight;

    /**
     * Last gesture phase that was acted on. ACTION_UP opens the promo link only while this is
     * still ACTION_DOWN, meaning no move was applied.
     */
    private int prevMotionEvent = MotionEvent.ACTION_CANCEL;
    /**
     * Set only on ACTION_DOWN, so any move in the first 125 ms after touch-down is ignored and
     * every move after that is applied. A quick tap therefore still counts as a click.
     */
    private long prevActionMoveTime = 0;

    /**
     * Builds the fragment without an arguments bundle: the id is the class name and the title is
     * kept as given.
     */
    public static BaseFragment newInstance(String fragmentTitle) {

        final MainPageFragment fragment = new MainPageFragment();

        fragment.fragmentId = fragment.getClass().getName();
        fragment.fragmentTitle = fragmentTitle;

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLogger.i(getClass().getSimpleName(), "Main page onCreate");
        super.onCreate(savedInstanceState);
        // When the global version settings are missing, the user is sent to the splash screen.
        // onCreate still continues, and later setup steps such as configView and initFab read
        // those settings.
        if (TheLinkApiConfig.globalVersionSettings == null) {
            IntentUtils.goSplashScreen(getActivity());
        }

        dinnerViewHeight = (dinnerViewWidth * 240) / 360;
        // Example: a visible height of 1600 px gives a root height of 320 and a dining width of
        // 320 * 360 / 240 = 480.
        dinnerRootViewHeight = GeneralUtils.getVisibleScreenHeight(getActivity()) / 5;
        dinnerViewWidth = (dinnerRootViewHeight * 360) / 240;
        screenWidth = GeneralUtils.getScreenWidth(getActivity());
        screenHeight = GeneralUtils.getVisibleScreenHeight(getActivity());
        GAManager.sendScreenView(getActivity().getApplication(), "Home");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLogger.i(getClass().getSimpleName(), "Main page onStart");
        isStop = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLogger.i(getClass().getSimpleName(), "Main page onResume");
        // carParkList stays null until a page has loaded, so setup repeats on every resume until
        // then. The order matters: views must be found before configView dereferences them, and
        // the car park load must start before configViewPager sizes the strip.
        if (carParkList == null) {
            findDropDownView(mainLayout);
            findView(mainLayout);
            configView(mainLayout);
            initCarParks();
            configViewPager();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        isStop = true;
        DebugLogger.i(getClass().getSimpleName(), "Main page onStop");
        // Every request in the fragment's queue is cancelled. All request methods share this one
        // queue.
        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                DebugLogger.i(getClass().getSimpleName(), "Main page cancelAll");
                return true; // -> always yes
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLogger.i(getClass().getSimpleName(), "Main page onCreateView");
        // Kept in a field because the views are looked up in onResume, not here.
        mainLayout = inflater.inflate(R.layout.fragment_main, container, false);
        return mainLayout;
    }

    /**
     * make the float button draggable to prevent it obstruct other views
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initFab() {

        // Captured so the touch listener can invalidate the whole root after each event while the
        // fab moves.
        final View rootView = mainLayout;

        fab.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {

                // Raw screen coordinates are used so the drag math does not depend on the fab's
                // own moving position.
                int X = (int) event.getRawX();
                int Y = (int) event.getRawY();

                // ACTION_MASK strips the pointer-index bits, so multi-touch variants still match
                // these cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:

                        prevMotionEvent = MotionEvent.ACTION_DOWN;
                        prevActionMoveTime = System.currentTimeMillis();

                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Example: a touch at X=900 on a fab whose leftMargin is 850 gives _xDelta
                        // 50; moving to X=700 later sets leftMargin to 650.
                        _xDelta = X - lParams.leftMargin;
                        _yDelta = Y - lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_UP:

                        // The link is read at release time, so it reflects the current global
                        // version settings.
                        final String targetLink = TheLinkApiConfig.globalVersionSettings.getSpecialPromoLink();

                        // ensure single click to open the web view => prevent double click in different locations accidentally open the web twice
                        if (prevMotionEvent == MotionEvent.ACTION_DOWN && !TextUtils.isEmpty(targetLink)) {
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("WEB_LINK_PATH", targetLink);
                            bundle.putBoolean("LOAD_URL_EXTERNAL", false);
                            bundle.putBoolean("FROM_FAB", true);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Throttling the action move to prevent the freezing issue when moving the fab in some devices.
                        if (System.currentTimeMillis() - prevActionMoveTime > 125) {

                            // Marks the gesture as a drag, which stops the following ACTION_UP
                            // from opening the promo page.
                            prevMotionEvent = MotionEvent.ACTION_MOVE;

                            // The new margins keep the offset that was recorded at touch-down.
                            int x = X - _xDelta;
                            int y = Y - _yDelta;

                            ViewGroup viewGp = (ViewGroup) view.getParent();

                            // Prevent the Fab to get out of the boundaries of the root layout
                            if (x < 0) {
                                // Example: with a parent 1080 px wide and a fab 160 px wide,
                                // x=1000 gives 1000+160 >= 1080, so x is clamped to 920.
                                x = 0;
                            } else {
                                if (x + fabWidth >= viewGp.getWidth()) {
                                    x = viewGp.getWidth() - fabWidth;
                                }
                            }

                            if (y < 0) {
                                y = 0;
                            } else {
                                if (y + fabHeight >= viewGp.getHeight()) {
                                    y = viewGp.getHeight() - fabHeight;
                                }
                            }

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.leftMargin = x;
                            layoutParams.topMargin = y;
                            // Negative right and bottom margins let the fab keep its full size
                            // while its left and top margins push it toward the far edges of the
                            // RelativeLayout.
                            layoutParams.rightMargin = -fabWidth;
                            layoutParams.bottomMargin = -fabHeight;
                            view.setLayoutParams(layoutParams);

                        }

                        break;
                }
                rootView.invalidate();
                // Returning true for ACTION_DOWN makes the fab receive the rest of the gesture,
                // including its moves and release.
                return true;
            }
        });

        // When a promo image is configured, it is loaded into the fab; otherwise the fab and its
        // image are hidden.
        if (!TextUtils.isEmpty(TheLinkApiConfig.globalVersionSettings.getSpecialPromoHomeImage())) {
            String fabImageUrl = ImageUtils.getImageLink(TheLinkApiConfig.globalVersionSettings.getSpecialPromoHomeImage());
            ImageLoader.getInstance().displayImage(fabImageUrl, fabImageView);

        } else {
            fab.setVisibility(View.GONE);
            fabImageView.setVisibility(View.GONE);
        }
    }

    private void initCarParks() {
        // The nearest-car-park path runs only when a last location exists. Otherwise the page is
        // fetched around the default point. Both paths pass true, so the full list is fetched
        // after the first page arrives.
        boolean isNearestCarParkFound = getNearestCarPark(true);

        if (!isNearestCarParkFound) {
            DebugLogger.i(getClass().getSimpleName(), "initCarParks:isNearestCarParkFound");
            getCarPark(-1,
                    initLongitude,
                    initLatitude,
                    true);
        }
    }

    private void initMap(ArrayList<CarPark> carParkList) {
        if (getActivity() != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            int selectedCarParkID = 0; // by default, no selection
            // The map is not rebuilt for an empty list, so an existing map fragment stays in
            // place.
            if (carParkList != null && carParkList.size() > 0) {                // Do not init the map if the car park list is empty
                if (mapFragment != null) {
                    // The old map child is removed first, and the replace below puts a new
                    // instance with the new marker list in its container. commitAllowingStateLoss
                    // keeps either transaction from throwing after the activity state has been
                    // saved.
                    fragmentManager.beginTransaction().remove(mapFragment).commitAllowingStateLoss();
                }
                // The preselected marker is the hero of the current page (this.carParkList), not
                // the first entry of the list passed in. It stays 0 when no page has loaded.
                if (this.carParkList != null && this.carParkList.size() != 0) {
                    selectedCarParkID = this.carParkList.get(0).getId();
                }
                mapFragment = MainPageMapFragment.newInstance(getString(R.string.main_page), carParkList, selectedCarParkID, 8, false);
                mapFragment.setMainPageListener(mMainListener);
                getChildFragmentManager().beginTransaction().replace(R.id.my_map_fragment_container, mapFragment).commitAllowingStateLoss();
            }
        }

    }

    private void setMapData(ArrayList<CarPark> carParkList) {
        if (carParkList != null && carParkList.size() > 0) {
            initMap(carParkList);
            DebugLogger.i(getClass().getSimpleName(), "carParkId:" + carParkList.get(0).getId());

            DebugLogger.i(getClass().getSimpleName(), "carParkId: size" + carParkList.size());
        }

    }

    private void configViewPager() {
        // The near strip gets the same height as the dining panel, one fifth of the visible
        // screen.
        nearCarparkLayout.getLayoutParams().height = dinnerRootViewHeight;
    }


    private void configView(View mainLayout) {
        // Both drop-down arrows are tinted white.
        dropDownOpenArrowIv.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        dropDownCloseArrowIv.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        allDistrictsList = new ArrayList<>();
        // Flattens the districts of every area into one list, skipping areas without districts.
        // updateDropDownBarData finds a district's position here and adds one to get its row in
        // districtViewList, because row 0 is "all regions".
        ArrayList<Area> areaList = TheLinkApiConfig.globalVersionSettings.getAreaList();
        for (int i = 0; i < areaList.size(); i++) {
            if (areaList.get(i).getDistrictsList() != null) {
                allDistrictsList.addAll(areaList.get(i).getDistrictsList());
            }
        }

        // Starts empty; it is filled later by getDropDownCarParkList or by the "all regions"
        // choice.
        dropDownCarParkListAdapter = new DropDownCarParkListAdapter(getActivity(), new ArrayList<CarPark>());
        dropDownCarParkListAdapter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        carParkLv.setAdapter(dropDownCarParkListAdapter);
        carParkLv.setVisibility(View.INVISIBLE);
        // Picking a car park in the drop-down highlights its row, shows its district as the label,
        // and requests a page around its coordinates in geo mode without reloading the full list.
        // The drop-down then closes.
        carParkLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dropDownCarParkListAdapter.setIndex(position);
                dropDownCarParkListAdapter.notifyDataSetChanged();
                CarPark carPark = dropDownCarParkListAdapter.getCarParkList().get(position);

                if (carPark.getDistricts() != null) {
                    String displayName = carPark.getDistricts().getName();
                    selectRegionTv.setText(displayName);
                    dropDwonOpenRegionTv.setText(displayName);
                }

                getCarPark(-1,
                        carPark.getLongitude().doubleValue(),
                        carPark.getLatitude().doubleValue(), false);
                regionDropDownOpenView.setVisibility(View.GONE);
            }
        });
        setCarParkDownDownList(selectRegionLayout, regionDropDownOpenView, R.string.all_regions, allDistrictsList, new CustomOnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                carParkLv.setVisibility(View.VISIBLE);
                // An id of -1 is the "all regions" row: it shows the whole list when that list has
                // loaded. Any other id filters the list by that district.
                if (id == -1) {
                    if (allCarParkList != null) {
                        dropDownCarParkListAdapter.setIndex(-1);
                        dropDownCarParkListAdapter.setCarParkList(allCarParkList);
                        carParkLv.smoothScrollToPosition(0);
                        dropDownCarParkListAdapter.notifyDataSetChanged();
                    }
                } else {
                    getDropDownCarParkList(id, -1);
                }

            }
        });

        // Tapping the info background while the info layer is showing centres the map on the
        // current hero car park.
        carParkInfoBG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCarParkInfoVisible()) {
                    moveToHeroCarParkOnMap();
                }
            }
        });

        // The search screen lives as a child fragment in search_list_layout, and its close button
        // hides the search container again.
        searchFragment = (SearchFragment) SearchFragment.newInstance(ShopFragment.class.getName());
        searchFragment.setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearchingLayout();
            }
        });
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.search_list_layout, searchFragment);
        fragmentTransaction.commit();
        searchLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                showSearchingLayout();

                                                if(getActivity() instanceof MainActivity) {
                                                    ((MainActivity) getActivity()).isMainPageSearch = true;
                                                }
                                            }
                                        }

        );

        positionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRequestRelocate();
            }
        });

        carParkInfoLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToHeroCarParkOnMap();
            }
        });

        carParkIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).goFragment(R.string.park_my_car);
                }
            }
        });

        // While the progress overlay is showing, it swallows every touch, so the screen under it
        // cannot be used.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // An empty placeholder adapter; updateView swaps in a filled one when a page arrives.
        mainPageCarParkAdapter = new MainPageCarParkAdapter(mLayoutInflater, new ArrayList<CarPark>());
        mainPageCarParkAdapter.setMainListener(mMainListener);
        carParkViewPager.setAdapter(mainPageCarParkAdapter);


        noMallDinnerLayout.getLayoutParams().height = dinnerRootViewHeight;
        noNetworkLayout.setBackgroundColor(Color.WHITE);

        displayMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToHeroCarParkOnMap();
            }
        });

        // place the fab at the right bottom position once the layout is measured
        final View mainLayoutView = mainLayout;
        ViewTreeObserver vto = mainLayoutView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() != null) {
                    // The listener removes itself so the fab is placed only once. If the fragment
                    // is detached, it stays registered and tries again on the next layout pass.
                    mainLayoutView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    RelativeLayout.LayoutParams fabLayoutParams = (RelativeLayout.LayoutParams) fab.getLayoutParams();

                    // store original fab width and height for use while dragging
                    fabWidth = fabLayoutParams.width;
                    fabHeight = fabLayoutParams.height;

                    // 20 dp are converted to pixels. Example: a 1080x1800 root, a 160x160 fab and
                    // a 60 px margin give left 860 and top 1580, which is the bottom-right corner.
                    int margin = GeneralUtils.convertToPixels(getActivity(), 20);

                    fabLayoutParams.leftMargin = mainLayoutView.getMeasuredWidth() - fabWidth - margin;
                    fabLayoutParams.topMargin = mainLayoutView.getMeasuredHeight() - fabHeight - margin;
                    fab.setLayoutParams(fabLayoutParams);
                    fab.setVisibility(View.VISIBLE);

                }
            }

        });

        initFab();


    }

    /**
     * Asks the activity for a location and, once one is available, looks up the nearest car park
     * without reloading the full list. Nothing happens when the activity does not implement
     * LocationAwareInterface.
     */
    public void onRequestRelocate() {
        LocationAvailableEvent mEvent = new LocationAvailableEvent() {
            @Override
            public void doIfLocationAvailable(Location mLocation) {
                getSingleNearestCarPark(mLocation.getLongitude(), mLocation.getLatitude(), false);
            }
        };

        if (getActivity() instanceof LocationAwareInterface) {
            ((LocationAwareInterface) getActivity()).doSomethingRequireLocation(mEvent);
        }
    }

    /**
     * Acts only while the info layer is showing and the pager index is within the current page, so
     * stale indexes are ignored.
     */
    private void moveToHeroCarParkOnMap() {
        if (carParkList != null
                && isCarParkInfoVisible()
                && carParkList.size() > carParkViewPagerIndex) {
            CarPark targetCarPark = carParkList.get(carParkViewPagerIndex);
            mMainListener.moveToCarParkOnMap(targetCarPark);
        }
    }


    /**
     * Returns true only when a nearest lookup was actually sent. It returns false when the
     * activity is not location-aware, location is unavailable, or the last location is null, so
     * the caller can fall back.
     */
    private boolean getNearestCarPark(boolean isGetAllCarParksThen) {

        if (getActivity() instanceof LocationAwareInterface) {
            LocationAwareInterface mLocationAwareInterface = (LocationAwareInterface) getActivity();
            if (mLocationAwareInterface.isLocationAvailable()) {
                Location mLocation = mLocationAwareInterface.getLastLocation();
                if (mLocation != null) {
                    DebugLogger.i(getClass().getSimpleName(), "getNearestCarPark ");
                    getSingleNearestCarPark(mLocation.getLongitude(), mLocation.getLatitude(), isGetAllCarParksThen);
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * One listener shared by the pager adapter, the near strip adapter and the map fragment, so a
     * selection in any of them updates the others.
     */
    private MainPageListener mMainListener = new MainPageListener() {
        @Override
        public void showCarParkDetails(CarPark mCarPark) {
            DebugLogger.d(MainPageFragment.this.getClass().getSimpleName(), "mCarPark: " + mCarPark.getId());
            DebugLogger.d(MainPageFragment.this.getClass().getSimpleName(), "mCarPark.getLatitude(): " + mCarPark.getLatitude());
            DebugLogger.d(MainPageFragment.this.getClass().getSimpleName(), "mCarPark.getLongitude(): " + mCarPark.getLongitude());

            // Looks the car park up in the pager's own list of at most 11 pages; if ids repeat,
            // the last match wins.
            ArrayList<CarPark> carParkList = mainPageCarParkAdapter.getCarParkList();

            int index = -1;
            for (int i = 0; i < carParkList.size(); i++) {
                if (carParkList.get(i).getId() == mCarPark.getId()) {
                    index = i;
                }
            }

            if (index == -1) {
                // The car park is not among the current pages, so a new page is fetched around its
                // coordinates and it becomes the new hero.
                getCarPark(-1,
                        mCarPark.getLongitude().doubleValue(),
                        mCarPark.getLatitude().doubleValue(),
                        false);
            } else {
                // Pages are stepped one at a time so the near strip drops or restores one item per page.
                int step = index > carParkViewPager.getCurrentItem() ? 1 : -1;
                // Example: going from page 0 to index 3 calls setCurrentItem with 1, 2 and 3, and
                // each call fires onPageSelected.
                while (carParkViewPager.getCurrentItem() != index) {
                    carParkViewPager.setCurrentItem(carParkViewPager.getCurrentItem() + step);
                }
                showCarParkInfoLayer();
            }
        }

        @Override
        public void moveToCarParkOnMap(CarPark mCarPark) {
            // The map is touched only while its fragment is resumed; otherwise the whole call does
            // nothing, and the info layer stays visible.
            if (mapFragment != null
                    && mapFragment.isResumed()) {
                // The selection is passed as the car park id in string form.
                mapFragment.updateSelection("" + mCarPark.getId(), false, true);
                mapFragment.showSelectedMarkerInfoWindow();
                onSelectedCarparkChanged(mCarPark);
                hideCarParkInfoLayer();
            }
        }

        @Override
        public void onPositionBtnClick() {
            onRequestRelocate();
        }

        @Override
        public void onSelectedCarparkChanged(CarPark mCarPark) {
            // A non-null car park refreshes the dining panel for its shopping centre.
            if (mCarPark != null) {
                checkShopCentre(mCarPark);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        nearCarParkRecycleView = null;
    }


    private void findView(View mainLayout) {
        carParkDetailRootLayout = mainLayout.findViewById(R.id.car_park_detail_root);
        carParkDetailLayout = mainLayout.findViewById(R.id.car_park_detail_layout);
        carParkInfoLayer = mainLayout.findViewById(R.id.carpark_info_layer);
        carParkInfoBG = mainLayout.findViewById(R.id.car_park_info_bg);
        dinnerDirectoryLayout = mainLayout.findViewById(R.id.dinner_directory_layout);
        dinnerPromotionLayout = mainLayout.findViewById(R.id.dinner_promotion_layout);
        noMallDinnerLayout = mainLayout.findViewById(R.id.no_mall_dinner_layout);
        mallDinnerSv = (HorizontalScrollView) mainLayout.findViewById(R.id.dine_scroll_view);
        regionDropDownOpenView = mainLayout.findViewById(R.id.location_drop_down_open_layout);
        selectRegionLayout = mainLayout.findViewById(R.id.drop_down_close_layout);

        dropDwonOpenRegionTv = (TextView) mainLayout.findViewById(R.id.drop_down_open_region_item);
        dropDwonOpenRegionView = mainLayout.findViewById(R.id.location_layout);
        dropDownOpenArrowIv = (ImageView) mainLayout.findViewById(R.id.drop_down_open_arrow);
        dropDownCloseArrowIv = (ImageView) mainLayout.findViewById(R.id.drop_down_close_arrow);
        dropDownCarParkListLayout = mainLayout.findViewById(R.id.car_park_drop_down_list);
        carParkLv = (ListView) mainLayout.findViewById(R.id.district_list_view);
        displayMapBtn = mainLayout.findViewById(R.id.home_display_map_btn);
        updateTimeTv = (TextView) mainLayout.findViewById(R.id.update_text);
        displayMapText = mainLayout.findViewById(R.id.home_display_map_imageview);


        searchLayout = mainLayout.findViewById(R.id.search_layout);
        searchingLayout = mainLayout.findViewById(R.id.search_list_root_layout);

        positionIv = (ImageView)mainLayout.findViewById(R.id.position_image);
        nearCarparkLayout = mainLayout.findViewById(R.id.near_carpark_layout);
        circleIndicator = (CircleIndicator) mainLayout.findViewById(R.id.circle_indicator);

        mapContainer = mainLayout.findViewById(R.id.my_map_fragment_container);
        progressLayout = mainLayout.findViewById(R.id.progress_layout);
        mapProgressLayout = mainLayout.findViewById(R.id.map_progress_layout);
        carParkIv = (ImageView) mainLayout.findViewById(R.id.park_image_view);
        carParkViewPager = (ViewPager) mainLayout.findViewById(R.id.car_park_view_pager);
        carParkCircleIndicator = (CircleIndicator) mainLayout.findViewById(R.id.car_park_circle_indicator);
        nearCarParkRecycleView = (RecyclerView) mainLayout.findViewById(R.id.near_car_park_recycle_view);
        mallDinnerRecycleView = (RecyclerView) mainLayout.findViewById(R.id.mall_dinner_recycle);
        districtLayout = mainLayout.findViewById(R.id.district_layout);
        // Uses the same id as carParkInfoLayer, so both fields refer to one view.
        carParkLayout = mainLayout.findViewById(R.id.carpark_info_layer);
        iconParkLayout = mainLayout.findViewById(R.id.icon_park_layout);
        noNetworkLayout = mainLayout.findViewById(R.id.no_network_layout);

        fab = (RelativeLayout) mainLayout.findViewById(R.id.fab);
        fabImageView = (ImageView) mainLayout.findViewById(R.id.fab_imageview);
    }

    private void checkShopCentre(CarPark mCarPark) {
        // Both a missing shopping centre and one with id 0 count as having no mall, and both show
        // the generic dining links.
        ShopCentre shopCentre = mCarPark.getShopCentre();
        if (shopCentre == null) {
            showNoMallData(mCarPark);
        } else if (shopCentre.getId() == 0) {
            showNoMallData(mCarPark);
        } else {
            showMallData(mCarPark);
        }
    }

    private void showMallData(CarPark carPark) {
        showMallDinnerView(carPark);
    }

    private void showNoMallData(CarPark carPark) {
        showNoPointDinnerView();
    }

    /**
     * Sets the size on the existing layout params object, and the change is applied on the next
     * layout pass.
     */
    public void setViewWidthAndHeight(View view, int newWidth, int newHeight) {
        ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
        viewLayoutParams.width = newWidth;
        viewLayoutParams.height = newHeight;
    }

    /**
     * Builds a new horizontal adapter and layout manager on every call. The adapter's callbacks
     * use the shop centre captured here, so they point at the mall of the car park they were built
     * for.
     */
    private void showMallDinnerView(final CarPark mCarpark) {
        if (mCarpark != null) {
            mallDinnerRecycleView.setVisibility(View.VISIBLE);
            noMallDinnerLayout.setVisibility(View.GONE);
            final ShopCentre shopCentre = mCarpark.getShopCentre();
            mallDinnerRecycleView.getLayoutParams().height = dinnerRootViewHeight;
            MallDinnerRecycleAdapter mallDinnerRecycleAdapter = new MallDinnerRecycleAdapter(getActivity(), null, shopCentre);

            mallDinnerRecycleAdapter.setMallDinnerInterface(new MallDinnerInterface() {
                @Override
                public void moreOnClick() {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).goDiningDirectory(shopCentre.getId());
                    }
                }

                @Override
                public void mallOnClick(int mallId, String mallName) {
                    mallItemOnClick(mallId, mallName);
                }

                @Override
                public void dineShopOnClick(ShopCentreShop shopCentreShop) {

                    IntentUtils.goShopActivity(shopCentreShop.getId(), shopCentreShop.getName(), getActivity(), shopCentre.getId());
                }
            });
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            mallDinnerRecycleView.setLayoutManager(mLayoutManager);
            mallDinnerRecycleView.getItemAnimator().setAddDuration(TheLinkConstant.RECYCLE_LIST_ANIMATION_TIME);
            mallDinnerRecycleView.getItemAnimator().setRemoveDuration(TheLinkConstant.RECYCLE_LIST_ANIMATION_TIME);
            mallDinnerRecycleView.setItemAnimator(new FadeInAnimator());
            mallDinnerRecycleView.setAdapter(mallDinnerRecycleAdapter);
        }
    }

    public void  mallItemOnClick(int id,String mallName) {
        Intent intent = new Intent(getActivity(), ShoppingMallActivity.class);
        intent.putExtra(ShoppingMallActivity.SHOPPING_MALL_NAME, mallName);
        intent.putExtra(ShoppingMallActivity.SHOPPING_MALL_ID, id);
        startActivity(intent);
    }

    /**
     * With no mall to show, the panel offers fixed links to the dining directory and dining
     * varieties menus.
     */
    private void showNoPointDinnerView() {
        mallDinnerRecycleView.setVisibility(View.GONE);
        noMallDinnerLayout.setVisibility(View.VISIBLE);
        dinnerDirectoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).goMenuFragment(R.string.dining_directory);
                }
            }
        });
        dinnerPromotionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof  MainActivity) {
                    ((MainActivity)getActivity()).goMenuFragment(R.string.dining_varieties);
                }
            }
        });
    }

    /**
     * Resets both paging counters so that a fresh query starts from offset 0 and the footer state
     * is recomputed from the new response.
     */
    public void getCarPark(final int districtId, final double longitude, final double latitude , final boolean isGetAllCarParksThen) {
        moreCarParkListCount = 0;
        moreCarParkAllCount = 0;
        getCarPark(districtId, longitude, latitude, 0, isGetAllCarParksThen);
    }

    /**
     * Sends a geo request for one car park (offset 0, size 1). On success it requests a page
     * around that car park's own coordinates. On failure it falls back to a page around the
     * coordinates given. If the response parses but lists no car park, no further request is made.
     */
    public void getSingleNearestCarPark(final double longitude, final double latitude, final boolean isGetAllCarParksThen) {
        districtId = districtId;
        DebugLogger.i(getClass().getSimpleName(), "getSingleNearestCarPark longitude:" + longitude);
        DebugLogger.i(getClass().getSimpleName(), "getSingleNearestCarPark latitude" + latitude);

        // The fragment's one queue serves every call.
        RequestQueue requestQueue = getRequestQueue();

        String postfix = "/api/carPark/byGeo";
        String API = TheLinkApiConfig.API_DOMAIN + postfix;
        StringRequest request = new StringRequest(Request.Method.POST,
                API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonResponse != null) {
                            JSONObject dataJO = jsonResponse.optJSONObject("data");

                            final ArrayList<CarPark> carParkList = new ArrayList<>();

                            // A missing data object gives an empty list here, which means no
                            // follow-up page request.
                            JSONArray carParkListJA = dataJO != null ? dataJO.optJSONArray("carParkFacilities") : null;
                            if (carParkListJA != null) {
                                int length = carParkListJA.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject carParkListJO = carParkListJA.optJSONObject(i);
                                    if (carParkListJO != null) {
                                        CarPark carPark = CarPark.parseFrom(carParkListJO);
                                        if (carPark != null) {
                                            carParkList.add(carPark);
                                        }
                                    }
                                }
                            }
                            // UI work is posted to the handler, and the getActivity check skips it
                            // once the fragment is detached.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        if (carParkList.size() > 0) {
                                            MainPageFragment.this.getCarPark(
                                                    -1,
                                                    carParkList.get(0).getLongitude().doubleValue(),
                                                    carParkList.get(0).getLatitude().doubleValue(),
                                                    isGetAllCarParksThen
                                            );
                                        }
                                    }
                                }
                            });
                        }

                        DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLogger.i(getClass().getSimpleName(), "No Internet");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    MainPageFragment.this.getCarPark(-1, longitude, latitude, isGetAllCarParksThen);
                                }
                            }
                        });
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // Base parameters plus the coordinates. The size of 1 makes this a pure nearest
                // lookup.
                Map<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                params.put("longitude", longitude + "");
                params.put("latitude", latitude + "");
                params.put("offset", "0");
                params.put("size", "1");
                return params;
            }

        };
        requestQueue.add(request);
    }

    public void getCarPark(final int districtId, final double longitude, final double latitude, final int offset, final boolean isGetAllCarParksThen) {
        // The district and coordinates are recorded before the request so that the "more" footer
        // can page the same query later.
        this.districtId = districtId;
        saveLong = longitude;
        saveLat = latitude;
        DebugLogger.i(getClass().getSimpleName(), "offset:" + offset);
        DebugLogger.i(getClass().getSimpleName(), "getCarPark longitude:" + longitude);
        DebugLogger.i(getClass().getSimpleName(), "getCarPark latitude" + latitude);
        DebugLogger.i(getClass().getSimpleName(), "getCarPark offset" + offset);
        DebugLogger.i(getClass().getSimpleName(), "getCarPark districtId" + districtId);

        // The first full load covers the screen with the progress overlay, while later refreshes
        // only show the smaller map spinner.
        if (isGetAllCarParksThen) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            mapProgressLayout.setVisibility(View.VISIBLE);
        }

        RequestQueue requestQueue = getRequestQueue();

        String postfix;
        // A district id selects the district list endpoint; -1 selects the coordinate-based
        // endpoint.
        if (districtId != -1) {
            postfix = "/api/carPark/list";
        } else {
            postfix = "/api/carPark/byGeo";
        }
        String API = TheLinkApiConfig.API_DOMAIN + postfix;
        StringRequest request = new StringRequest(Request.Method.POST,
                API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An unparsable response or one without data hides both spinners and keeps
                        // the previous page.
                        if (jsonResponse == null || jsonResponse.optJSONObject("data") == null) {
                            progressLayout.setVisibility(View.GONE);
                            mapProgressLayout.setVisibility(View.GONE);
                        } else {
                            JSONObject dataJO = jsonResponse.optJSONObject("data");
                            // The server's total drives setMoreButton. optInt returns 0 when the
                            // key is absent, and 0 hides the footer.
                            moreCarParkAllCount = dataJO.optInt("carParkFacilitySize");

                            final ArrayList<CarPark> carParkList = new ArrayList<>();

                            JSONArray carParkListJA = dataJO.optJSONArray("carParkFacilities");
                            if (carParkListJA != null) {
                                int length = carParkListJA.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject carParkListJO = carParkListJA.optJSONObject(i);
                                    if (carParkListJO != null) {
                                        CarPark carPark = CarPark.parseFrom(carParkListJO);
                                        if (carPark != null) {
                                            carParkList.add(carPark);
                                        }
                                    }
                                }
                            }
                            // The page replaces the previous one while the counter grows. Example:
                            // a total of 30 loads as 11, then 11 from offset 11, then 8 from
                            // offset 22; the count reaches 30 and the footer hides.
                            MainPageFragment.this.carParkList = carParkList;
                            moreCarParkListCount += carParkList.size();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        // The pager and strip are rebuilt before the info layer is
                                        // shown.
                                        updateView();
                                        showCarParkInfoLayer();
                                        if (isGetAllCarParksThen) {
                                            // ALL_CAR_PARK_LIST_SIZE (10000) is a page size large
                                            // enough to fetch the full list in one request. It feeds the map and the
                                            // district drop-down.
                                            getAllCarParkListApi(TheLinkConstant.ALL_CAR_PARK_LIST_SIZE);
                                        } else {
                                            // the full list may not be loaded yet
                                            if (allCarParkList != null) {
                                                // Copies the fresh available-space value from each
                                                // car park in this page onto the entry with the same
                                                // id in the full list, so the map can refresh its
                                                // counts without refetching everything.
                                                for (int i = 0; i < carParkList.size(); i++) {
                                                    if (carParkList.get(i).getTbCarParkFacility() != null) {
                                                        for (int j = 0; j < allCarParkList.size(); j++) {
                                                            if (carParkList.get(i).getId() == allCarParkList.get(j).getId() && allCarParkList.get(j).getTbCarParkFacility() != null) {
                                                                allCarParkList.get(j).getTbCarParkFacility().setAvailableCarparkspce(carParkList.get(i).getTbCarParkFacility().getAvailableCarparkspce());
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (mapFragment != null) {
                                                mapFragment.updateCarParkSpace(allCarParkList);
                                            }
                                        }
                                    }

                                }
                            });
                        }

                        DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLogger.i(getClass().getSimpleName(), "No Internet");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    progressLayout.setVisibility(View.GONE);
                                    mapProgressLayout.setVisibility(View.GONE);
                                    // The offline layout replaces the panels only while the info
                                    // layer is showing; otherwise only the spinners are hidden.
                                    if (isCarParkInfoVisible()) {
                                        carParkIv.setVisibility(View.INVISIBLE);
                                        displayMapText.setVisibility(View.INVISIBLE);
                                        nearCarparkLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        nearCarParkRecycleView.setVisibility(View.GONE);
                                        carParkViewPager.setVisibility(View.GONE);
                                        districtLayout.setVisibility(View.GONE);
                                        // The no-mall panel is hidden when an earlier page exists
                                        // and shown when nothing has loaded.
                                        if (carParkList != null && carParkList.size() > 0) {
                                            noMallDinnerLayout.setVisibility(View.GONE);
                                        } else {
                                            noMallDinnerLayout.setVisibility(View.VISIBLE);
                                        }
                                        carParkCircleIndicator.setVisibility(View.GONE);
                                        iconParkLayout.setBackgroundColor(Color.WHITE);
                                        mallDinnerRecycleView.setVisibility(View.GONE);
                                        carParkLayout.setBackgroundColor(Color.WHITE);

                                        showNoNetworkLayout(MainPageFragment.this.getView(), new View.OnClickListener () {
                                            @Override
                                            public void onClick(View view) {
                                                // Retrying restores the normal panels and then
                                                // repeats the same request with the same district,
                                                // coordinates, offset and reload flag.
                                                MainPageFragment.this.iconParkLayout.setBackgroundColor(Color.TRANSPARENT);
                                                MainPageFragment.this.displayMapText.setVisibility(View.VISIBLE);
                                                MainPageFragment.this.carParkIv.setVisibility(View.VISIBLE);
                                                MainPageFragment.this.carParkViewPager.setVisibility(View.VISIBLE);
                                                MainPageFragment.this.carParkCircleIndicator.setVisibility(View.VISIBLE);
                                                MainPageFragment.this.noMallDinnerLayout.setVisibility(View.GONE);
                                                MainPageFragment.this.mallDinnerRecycleView.setVisibility(View.VISIBLE);
                                                MainPageFragment.this.carParkLayout.setBackgroundColor(Color.TRANSPARENT);
                                                MainPageFragment.this.nearCarparkLayout.getLayoutParams().height = MainPageFragment.this.dinnerRootViewHeight;
                                                MainPageFragment.this.nearCarParkRecycleView.setVisibility(View.INVISIBLE);
                                                MainPageFragment.this.districtLayout.setVisibility(View.VISIBLE);
                                                MainPageFragment.this.getCarPark(districtId, longitude, latitude, offset, isGetAllCarParksThen);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                if (districtId != -1) {
                    params.put("districtId", districtId + "");
                } else {
                    params.put("longitude", longitude + "");
                    params.put("latitude", latitude + "");
                }
                params.put("offset", Integer.toString(offset));
                // Pages hold 11 car parks: one hero plus up to ten for the near strip, matching
                // the cap in updateView.
                params.put("size", "11");
                return params;
            }

        };
        requestQueue.add(request);
    }

    /**
     * Fetches the full car park list with the configured request method. On success it stores the
     * list, rebuilds the map and syncs the drop-down with the current hero. On failure it shows
     * the no-network layout, whose retry repeats the call with the same size.
     */
    public void getAllCarParkListApi(final int size) {
        RequestQueue requestQueue = getRequestQueue();

        String API = TheLinkApiConfig.API_DOMAIN + "/api/carPark/list";
        DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);
        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD,
                API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonResponse != null) {
                            JSONObject dataJO = jsonResponse.optJSONObject("data");

                            final ArrayList<CarPark> allCarParkList = new ArrayList<>();

                            JSONArray carParkListJA = dataJO != null ? dataJO.optJSONArray("carParkFacilities") : null;
                            if (carParkListJA != null) {
                                int length = carParkListJA.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject carParkListJO = carParkListJA.optJSONObject(i);
                                    if (carParkListJO != null) {
                                        CarPark carPark = CarPark.parseFrom(carParkListJO);
                                        if (carPark != null) {
                                            allCarParkList.add(carPark);
                                        }
                                    }
                                }
                            }
                            // Stored before the UI post so that code running before the post, such
                            // as a drop-down filter, already sees the new list.
                            MainPageFragment.this.allCarParkList = allCarParkList;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        setMapData(allCarParkList);
                                        // The drop-down sync needs both lists, so it waits here
                                        // until the full list exists when the page loaded first.
                                        if (carParkList != null && carParkList.size() > 0) {
                                            updateDropDownBarData(carParkList.get(0));
                                        }
                                    }
                                }
                            });
                        }

                        DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    showNoNetworkLayout(MainPageFragment.this.getView(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            MainPageFragment.this.getAllCarParkListApi(size);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                params.put("size", Integer.toString(size));
                return params;
            }

        };
        requestQueue.add(request);
    }

    /**
     * Showing the info layer hides the map's mode label, and hideCarParkInfoLayer does the
     * reverse; the two always switch the same four views.
     */
    private void showCarParkInfoLayer() {
        carParkIv.setVisibility(View.VISIBLE);
        displayMapText.setVisibility(View.VISIBLE);
        carParkInfoLayer.setVisibility(View.VISIBLE);
        carParkInfoBG.setVisibility(View.VISIBLE);
        if (mapFragment != null) {
            mapFragment.setMapModeLabelVisibility(View.INVISIBLE);
        }
    }

    private void hideCarParkInfoLayer() {
        carParkIv.setVisibility(View.INVISIBLE);
        displayMapText.setVisibility(View.INVISIBLE);
        carParkInfoLayer.setVisibility(View.INVISIBLE);
        carParkInfoBG.setVisibility(View.INVISIBLE);
        if (mapFragment != null) {
            mapFragment.setMapModeLabelVisibility(View.VISIBLE);
        }
    }

    private boolean isCarParkInfoVisible() {
        // Also false before findView has run, because the layer is still null then.
        return carParkInfoLayer != null && carParkInfoLayer.getVisibility() == View.VISIBLE;
    }

    /**
     * Rebuilds the hero pager and the near strip from carParkList. It then hides both spinners,
     * even when no page exists yet.
     */
    private void updateView() {

        if (getActivity() != null) {

            if (carParkList != null) {
                if (carParkList.size() >= 1) {

                    CarPark carPark = carParkList.get(0);

                    // The first car park of the page is the hero, so the dining panel follows it.
                    checkShopCentre(carPark);


                    // The drop-down is synced here only after the full list has loaded; otherwise
                    // the getAllCarParkListApi callback does it.
                    if (allCarParkList != null)
                        updateDropDownBarData(carPark);

                    ArrayList<CarPark> localCarParList = new ArrayList<>();
                    // The pager holds at most 11 car parks, matching the page size requested.
                    if (carParkList.size() > 11) {
                        for (int i = 0; i < 11; i++) {
                            localCarParList.add(carParkList.get(i));
                        }
                    } else {
                        localCarParList.addAll(carParkList);
                    }

                    // A new adapter is created on every call, so the circle indicator is rebound
                    // and the page index restarts at 0.
                    mainPageCarParkAdapter = new MainPageCarParkAdapter(mLayoutInflater, localCarParList);
                    mainPageCarParkAdapter.setMainListener(mMainListener);
                    carParkViewPager.setAdapter(mainPageCarParkAdapter);

                    carParkCircleIndicator.setViewPager(carParkViewPager);

                    carParkViewPagerIndex = 0;

                    carParkViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(final int position) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setMoreButton();
                                    nearCarParkRecycleView.smoothScrollToPosition(0);
                                    // Moving forward drops the head of the strip, because that car
                                    // park is now the hero. Example: with 11 pages the strip
                                    // starts with pages 1 to 10; on page 1 it drops page 1. On the
                                    // last page it is cleared outright.
                                    if (carParkViewPagerIndex < position) {
                                        nearCarParkRecycleView.setItemAnimator(new FadeInAnimator());
                                        if (position == mainPageCarParkAdapter.getCarParkList().size() - 1) {
                                            nearCarParkRecycleAdapter.setCarParkList(new ArrayList<CarPark>());
                                            nearCarParkRecycleAdapter.notifyDataSetChanged();

                                        } else {
                                            nearCarParkRecycleAdapter.remove(0);
                                        }

                                    } else if (carParkViewPagerIndex > position) {
                                        nearCarParkRecycleView.setItemAnimator(new FadeInAnimator());
                                        CarPark carPark = mainPageCarParkAdapter.getCarParkList().get(position + 1);
                                        // Same as position % 2. Page position+1 gets the light
                                        // shade when its index is odd, matching the initial build
                                        // below.
                                        if ((position + 2) % 2 == 0) {
                                            carPark.setNearCarParkListColor(R.color.main_near_carpark_light_bg);
                                        } else {
                                            carPark.setNearCarParkListColor(R.color.main_near_carpark_dark_bg);
                                        }
                                        nearCarParkRecycleAdapter.add(carPark, 0);
                                    }
                                    // The new hero's index is recorded, and its shopping centre
                                    // and district drive the dining panel and the drop-down.
                                    carParkViewPagerIndex = position;
                                    CarPark carPark = mainPageCarParkAdapter.getCarParkList().get(carParkViewPagerIndex);
                                    checkShopCentre(carPark);
                                    updateDropDownBarData(carPark);
                                }
                            });


                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });


                    if (carPark.getTbCarParkFacility() != null) {
                        // The update label shows the hero's modified date in place of "%s" in the
                        // string resource.
                        updateTimeTv.setText(getString(R.string.update_time).replace("%s", carPark.getTbCarParkFacility().getModifiedDate()));
                    }
                }
                if (carParkList.size() > 1) {
                    nearCarparkLayout.setVisibility(View.VISIBLE);
                    // Rows are the strip count divided by two, rounded up; for example, 7 car
                    // parks give 4 rows.
                    int viewPagerCount = carParkList.size() - 1;
                    int nearCarParkRows = 0;
                    if (viewPagerCount % 2 == 0) {
                        nearCarParkRows = viewPagerCount / 2;
                    } else {
                        nearCarParkRows = (viewPagerCount / 2) + 1;
                    }

                    nearCarParkRecycleView.setVisibility(View.VISIBLE);
                    // A fresh strip adapter is built on each update.
                    nearCarParkRecycleAdapter = new NearCarParkRecycleAdapter(getActivity(), null, new ArrayList<CarPark>());

                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    nearCarParkRecycleView.setLayoutManager(mLayoutManager);
                    nearCarParkRecycleView.getItemAnimator().setAddDuration(TheLinkConstant.RECYCLE_LIST_ANIMATION_TIME);
                    nearCarParkRecycleView.getItemAnimator().setRemoveDuration(TheLinkConstant.RECYCLE_LIST_ANIMATION_TIME);
                    nearCarParkRecycleView.setAdapter(nearCarParkRecycleAdapter);
                    nearCarParkRecycleAdapter.setMainPageListener(mMainListener);
                    ArrayList<CarPark> localCarParList1 = new ArrayList<>();
                    // The strip lists every pager page except the hero (index 0). Odd indexes get
                    // the light shade and even ones the dark shade.
                    for (int i = 1; i < mainPageCarParkAdapter.getCarParkList().size(); i++) {
                        CarPark carPark = mainPageCarParkAdapter.getCarParkList().get(i);
                        if ((i + 1) % 2 == 0) {
                            carPark.setNearCarParkListColor(R.color.main_near_carpark_light_bg);
                        } else {
                            carPark.setNearCarParkListColor(R.color.main_near_carpark_dark_bg);
                        }
                        localCarParList1.add(carPark);
                    }
                    nearCarParkRecycleAdapter.setCarParkList(localCarParList1);
                    // Each scroll state change rechecks whether the "more" footer should show.
                    nearCarParkRecycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            DebugLogger.i(getClass().getSimpleName(), "onScrollStateChanged newState:" + newState);
                            setMoreButton();
                        }
                    });

                    nearCarParkRecycleAdapter.setNeedMoreFooterView(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DebugLogger.i(getClass().getSimpleName(), "setNeedMoreFooterView: onclick");
                            // The next page is requested around the saved coordinates in geo mode,
                            // starting at the count received so far. It does not reload the full
                            // list.
                            getCarPark(-1, saveLong, saveLat, moreCarParkListCount, false);
                        }
                    });
                    nearCarParkRecycleAdapter.notifyDataSetChanged();
                } else {
                    // With only a hero there is nothing for the strip, so it is hidden but keeps
                    // its space.
                    nearCarparkLayout.setVisibility(View.INVISIBLE);
                }
            }

            progressLayout.setVisibility(View.GONE);
            mapProgressLayout.setVisibility(View.GONE);
        }

    }


    public void updateDropDownBarData(CarPark carPark) {
        // Car parks without a district leave the drop-down unchanged.
        if (carPark.getDistricts() != null) {
            if (carPark.getDistricts() != null) {
                String displayName = carPark.getDistricts().getName();
                selectRegionTv.setText(displayName);
                dropDwonOpenRegionTv.setText(displayName);
            }
            int districtId = carPark.getDistricts().getId();
            int index = -1;

            // A linear search; if ids repeat, the last match wins.
            for (int i = 0; i < allDistrictsList.size(); i++) {
                if (districtId == allDistrictsList.get(i).getId()) {
                    index = i;
                }
            }
            DebugLogger.i(getClass().getSimpleName(), "updateDropDownBarData index:" + index);

            // A district missing from allDistrictsList leaves index at -1, so no row is
            // highlighted.
            if (index != -1) {
                // all regions is index 0
                index += 1;
            }

            int selectColor = getResources().getColor(R.color.menu_item_clicked_color);
            int unSelectColor = getResources().getColor(R.color.drop_down_text_color);
            // Exactly one row gets the selected colour and state; all the others are reset.
            for (int i = 0; i < districtViewList.size(); i++) {
                if (i == index) {
                    districtViewList.get(index).setTextColor(selectColor);
                    districtViewList.get(index).setSelected(true);
                } else {
                    districtViewList.get(i).setSelected(false);
                    districtViewList.get(i).setTextColor(unSelectColor);
                }
            }

            getDropDownCarParkList(districtId, carPark.getId());
        }
    }

    /**
     * Hides the footer when the server reported no total or when every car park has been received,
     * and shows it otherwise. Example: a total of 30 with 22 received shows it.
     */
    public void setMoreButton() {

        if (moreCarParkAllCount == 0) {
            nearCarParkRecycleAdapter.setFooterViewVisibleState(View.GONE);
        } else if (moreCarParkListCount == moreCarParkAllCount) {
            nearCarParkRecycleAdapter.setFooterViewVisibleState(View.GONE);
        } else {
            nearCarParkRecycleAdapter.setFooterViewVisibleState(View.VISIBLE);
        }

    }

    /**
     * Moves the car park with a matching id to the front of carParkList, keeping the others in
     * order. Example: [A, B, C] with C gives [C, A, B]. Nothing changes when it is already first
     * or has no match.
     */
    private void reorderCarParkList(CarPark moveToFirstCarPark) {
        int moveToFirstIndex = 0;
        for (int i = 0; i < carParkList.size(); i++) {
            if ((carParkList.get(i) != null) && (carParkList.get(i).getId() == moveToFirstCarPark.getId())) {
                moveToFirstIndex = i;
                break;
            }
        }

        if (moveToFirstIndex != 0) {
            carParkList.add(0, carParkList.remove(moveToFirstIndex));
        }
    }

    /**
     * Filters the full list down to one district's car parks and shows them with no row selected,
     * scrolled to the top. The list stays hidden while the full list is null.
     */
    public void getDropDownCarParkList(int districtId, int carParkId) {
        this.districtId = districtId;
        carParkLv.setVisibility(View.INVISIBLE);
        if (allCarParkList != null) {
            ArrayList<CarPark> carParkList = new ArrayList<>();
            for (int i = 0; i < allCarParkList.size(); i++) {
                Districts district = allCarParkList.get(i).getDistricts();
                // Car parks without a district never match any filter.
                if (district != null) {
                    if (district.getId() == districtId) {
                        carParkList.add(allCarParkList.get(i));
                    }
                }
            }

            carParkLv.setVisibility(View.VISIBLE);
            dropDownCarParkListAdapter.setCarParkList(carParkList);
            if (carParkId == -1) {
                dropDownCarParkListAdapter.setIndex(-1);
                carParkLv.smoothScrollToPosition(0);
            } else {
                dropDownCarParkListAdapter.setIndex(-1);
                carParkLv.smoothScrollToPosition(0);
            }
            dropDownCarParkListAdapter.notifyDataSetChanged();
        }
    }

    private void showSearchingLayout() {
        searchingLayout.setVisibility(View.VISIBLE);
        // The keyboard opens as soon as the search container appears, so the user can type right
        // away.
        searchFragment.openKeyBoard();
    }

    public void closeSearchingLayout() {
        searchingLayout.setVisibility(View.GONE);
    }

}
