/*
 * Shows mall events and promotions: it loads the malls for the chosen district or area, then loads
 * promotions for that choice and shows their thumbnails in a ViewPager, with the current page's
 * title, date and time below. onCreateView runs config, which calls getMallListApi. Each mall list
 * response resets the mall to all malls (-1), requests promotions and rebuilds the mall drop-down,
 * and each pick in that drop-down calls getPromotionListApi again. Promotion requests carry a
 * sequence number, and only the newest one may replace promotionList and the views, through
 * afterCalledApi run on the handler. Failed requests show the no-network layout with a retry that
 * repeats the same request.
 */
package hk.com.cyroren.link.fragment.menu.event_promotion;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.custom.DropDownOnClickListener;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.DropDownFragment;
import hk.com.cyroren.link.fragment.other.shopping_mall.EventAdapter;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.pojo.Promotion;
import hk.com.cyroren.link.pojo.ShoppingMall;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the district drop-down fields inherited from DropDownFragment (selectRegionTv,
 * districtListView and others). findDistrictDropDownView must fill them before
 * configDropDownLayout runs in onCreateView.
 */
public class EventPromotionFragment extends DropDownFragment {

    private View mainLayout;
    private View mallDropDownBar;
    private View dropDownBar;
    private View mallDropDownListView;
    private ListView shopListView;
    private EventAdapter eventAdapter;
    private ViewPager viewPager;
    /**
     * Index of the page last shown. afterCalledApi resets it to 0 for each new list, and
     * onPageSelected updates it.
     */
    private int viewPagerCurrentPosition = 0;
    /**
     * List last applied to the pager. It becomes empty after a failed promotion request.
     */
    private ArrayList<Promotion> promotionList;
    private TextView eventNameTv;
    private TextView eventDateTv;
    private TextView eventTimeTv;
    private View noFunctionLayout;
    private View eventLayout;
    private View rootLayout;
    /**
     * District picked in the district drop-down. -1 together with an empty areaCode means all
     * districts, and any other id takes priority over areaCode.
     */
    private int districtId;
    private String areaCode;

    /**
     * -1 means all malls. It is reset to -1 each time a new mall list arrives.
     */
    private int mallId;


    // Incremented for every promotion list request, so only the latest response is applied.
    private int promotionListRequestSeq = 0;

    /**
     * Stores the class's full name as the inherited fragmentId and keeps the title for the base
     * fragment.
     */
    public static BaseFragment newInstance(String fragmentTitle) {
        EventPromotionFragment f = new EventPromotionFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogger.i(getClass().getSimpleName(), "EventPromotionFragment onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLogger.i(getClass().getSimpleName(), "EventPromotionFragment onResume");


    }


    /**
     * The order matters. The district views must be found before configDropDownLayout uses them,
     * and findView must run before config, which reads viewPager and mallDropDownBar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.fragment_event_promotion,
                container, false);
        findDistrictDropDownView(mainLayout);
        configDropDownLayout(mainLayout, false);
        findView(mainLayout);
        config();

        GAManager.sendScreenView(getActivity().getApplication(), "Mall Event Promotions");
        return mainLayout;
    }

    private void config() {
        // Starts the mall list for all districts at once. Its response is handled later through
        // the handler, so the pager setup below is finished before afterCalledApi can use it.
        getMallListApi(null, -1);
        //Mall promotion link is null, hide all action view
        if (getActivity() instanceof MainActivity && TextUtils.isEmpty(TheLinkApiConfig.globalVersionSettings.getPromotionUrl())) {
            ((MainActivity) getActivity()).hideAllActionView();
        }

        // The mall drop-down starts empty, under the all-malls label, until the first mall list
        // replaces it.
        setDropDownList(mallDropDownBar, mallDropDownListView, R.drawable.general_dropdown_icon_mall, R.string.all_malls, new ArrayList<String>(), null);
        // size is the index picked in districtsList. There are three cases: no district and no
        // area code reloads every mall; a district id loads by district and ignores the area code;
        // otherwise it loads by area code. For example, an entry with id 7 calls
        // getMallListApi(null, 7).
        setDropDownOnClickListener(new DropDownOnClickListener() {
            @Override
            public void onDropDownClick(int size) {
                if (districtsList != null) {
                    districtId = districtsList.get(size).getId();
                    areaCode = districtsList.get(size).getAreaCode();
                    if (districtId == -1 && TextUtils.isEmpty(areaCode)) {
                        getMallListApi(null, -1);
                    } else if (districtId != -1) {
                        GAManager.sendScreenView(getActivity().getApplication(), "Mall Event Promotions (Mall selected)");
                        getMallListApi(null, districtId);
                    } else {
                        getMallListApi(areaCode, -1);
                    }
                }
            }
        });

        // The adapter starts with no images, and afterCalledApi fills it.
        eventAdapter = new EventAdapter(getFragmentManager(), new ArrayList<String>());
        eventAdapter.setIsShowZoomIcon(true);
        // A quarter of the screen width pads each side, so on a 1080 px screen 270 px go on each
        // side and the middle page is 540 px wide. Turning off clipToPadding lets the neighbouring
        // pages draw inside that padding.
        int vpPadding = (int) (GeneralUtils.getScreenWidth(getActivity()) * 0.25F);
        int fifthScreenWidth = GeneralUtils.getScreenWidth(getActivity()) / 5;
        int tenthScreenWidth = GeneralUtils.getScreenWidth(getActivity()) / 10;
        viewPager.setPadding(vpPadding, 0, vpPadding, 0);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(0);
        // true reverses the drawing order. The transformer shrinks pages as they move off the
        // middle.
        EventPromotionViewPagerTransformer viewPagerTransformer = new EventPromotionViewPagerTransformer();
        viewPager.setPageTransformer(true, viewPagerTransformer);

    }

    /**
     * Builds the list of thumbnail paths in the same order as promotionList, so a pager index is
     * also an index into the list. The click and page listeners capture the list passed in here.
     * An empty list hides the pager and event text and shows the no-service layout instead.
     */
    public void afterCalledApi(final ArrayList<Promotion> promotionList) {
        viewPagerCurrentPosition = 0;
        ArrayList<String> imageList = new ArrayList<>();
        for (int i = 0; i < promotionList.size(); i++) {
            imageList.add(promotionList.get(i).getThumbnailPath());
        }
        if (imageList.size() > 0) {
            viewPager.setVisibility(View.VISIBLE);
            eventAdapter.setImagePathList(imageList);
            eventAdapter.notifyDataSetChanged();
            eventAdapter.setItemOnClick(new CustomOnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    DebugLogger.i(getClass().getSimpleName(), "viewPager onclick:" + position);
                    DebugLogger.i(getClass().getSimpleName(), "viewPager go event detail Activity:" + position);
                    DebugLogger.i(getClass().getSimpleName(), "event id:" + promotionList.get(position).getId());
                    // Opens the detail screen with the id of the promotion at the clicked page.
                    IntentUtils.goPromotionDetail(getActivity(), promotionList.get(position).getId(), "");
                }
            });
            viewPager.setAdapter(eventAdapter);
            // The text shows the first promotion, which matches viewPagerCurrentPosition being
            // reset to 0.
            updatePromotionDataToView(promotionList.get(0));
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    viewPagerCurrentPosition = position;
                    updatePromotionDataToView(promotionList.get(position));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            noFunctionLayout.setVisibility(View.GONE);
            eventLayout.setVisibility(View.VISIBLE);
        } else {
            eventLayout.setVisibility(View.INVISIBLE);
            noFunctionLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The title is always set. Date and time are hidden when empty or null, because
     * TextUtils.isEmpty treats null as empty.
     */
    private void updatePromotionDataToView(Promotion promotion) {
        eventNameTv.setText(promotion.getTitle());
        if (TextUtils.isEmpty(promotion.getStartEndDate())) {
            eventDateTv.setVisibility(View.GONE);
        } else {
            eventDateTv.setVisibility(View.VISIBLE);
            eventDateTv.setText(promotion.getStartEndDate());
        }
        if (TextUtils.isEmpty(promotion.getEventTime())) {
            eventTimeTv.setVisibility(View.GONE);
        } else {
            eventTimeTv.setVisibility(View.VISIBLE);
            eventTimeTv.setText(promotion.getEventTime());
        }
    }

    /**
     * Returns count copies of one fixed link, chosen by parity. An even count gives the first link
     * and an odd count the second, so 3 gives three copies of the second link and 0 gives an empty
     * list.
     */
    public ArrayList<String> getLocalImageList(int count) {
        String link = null;
        if (count % 2 == 0) {
            link = "http://images.example/tc/promotions/poster_a.jpg";
        } else {
            link = "http://images.example/en/promotions/poster_b.jpg";
        }
        ArrayList<String> imageList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            imageList.add(link);
        }
        return imageList;
    }

    /**
     * Must run before config, which uses these views.
     */
    private void findView(View mainLayout) {
        mallDropDownBar = mainLayout.findViewById(R.id.mall_drop_down_bar);
        mallDropDownListView = mainLayout.findViewById(R.id.mall_down_list_view);
        shopListView = (ListView) mainLayout.findViewById(R.id.shop_list_view);
        viewPager = (ViewPager) mainLayout.findViewById(R.id.view_pager);
        eventNameTv = (TextView) mainLayout.findViewById(R.id.event_name);
        eventDateTv = (TextView) mainLayout.findViewById(R.id.event_date);
        eventTimeTv = (TextView) mainLayout.findViewById(R.id.event_time);
        eventLayout = mainLayout.findViewById(R.id.event_layout);
        rootLayout = mainLayout.findViewById(R.id.root_layout);
        noFunctionLayout = mainLayout.findViewById(R.id.no_service_layout);
    }

    /**
     * Fills the inherited drop-down fields. The bar doubles as the region layout, and the area
     * layout and district list come from inside the list view.
     */
    private void findDistrictDropDownView(View mainLayout) {
        dropDownBar = mainLayout.findViewById(R.id.district_drop_down_bar);
        View dropDownListViewLayout = mainLayout.findViewById(R.id.district_drop_down_list_view);
        selectRegionTv = (TextView) dropDownBar.findViewById(R.id.region_item);
        selectRegionLayout = dropDownBar;
        dropDownViewLayout = dropDownListViewLayout;
        triangleIv = (ImageView) dropDownBar.findViewById(R.id.triangle_indicator);

        areaLayout = (LinearLayout) dropDownListViewLayout.findViewById(R.id.area_layout);
        districtListView  = (ListView) dropDownListViewLayout.findViewById(R.id.district_list_view);
    }

    /**
     * Does nothing while the global version settings have not been loaded.
     */
    public void goWebPage() {
        if (TheLinkApiConfig.globalVersionSettings != null) {
            IntentUtils.goWebActivity(TheLinkApiConfig.globalVersionSettings.getPromotionUrl(), getActivity(), false);
            GAManager.sendScreenView(getActivity().getApplication(), "Mall Past Events & Promotions");
        }
    }

    /**
     * Keeps the malls' order, so a drop-down position is also an index into shoppingMallList.
     */
    private ArrayList<String> convertToStringList(ArrayList<ShoppingMall> shoppingMallList) {
        ArrayList<String> shopCategoryTypeStringList = new ArrayList<>();
        for (int i = 0; i < shoppingMallList.size(); i++) {
            shopCategoryTypeStringList.add(shoppingMallList.get(i).getMallName());
        }
        return shopCategoryTypeStringList;
    }

    /**
     * areaCode and districtId are the filters. getParams adds each one only when it is set, so
     * getMallListApi(null, -1) asks for every mall.
     */
    public void getMallListApi(final String areaCode, final int districtId) {

        // Instantiate the RequestQueue.
        RequestQueue requestQueue = getRequestQueue();
        String API = TheLinkApiConfig.API_DOMAIN + "/api/shopCentre/list";
        DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMallListRetry(areaCode, districtId);
                        }
                        // If the response is not valid JSON, the no-network layout is shown with
                        // a retry, as on a network error.
                        if (jsonResponse != null) {
                            // A missing "data" object or "shopCentres" array gives an empty mall
                            // list, and promotions are still requested for all malls. Entries that
                            // are not objects, or that parse to null, are skipped.
                            JSONObject dataJO = jsonResponse.optJSONObject("data");
                            final ArrayList<ShoppingMall> shoppingMallList = new ArrayList<>();
                            JSONArray shopCenterHighlightJA = dataJO != null ? dataJO.optJSONArray("shopCentres") : null;
                            if (shopCenterHighlightJA != null) {
                                for (int i = 0, length = shopCenterHighlightJA.length(); i < length; i++) {
                                    JSONObject shopCenterHighlightJO = shopCenterHighlightJA.optJSONObject(i);
                                    if (shopCenterHighlightJO != null) {
                                        ShoppingMall shoppingMall = ShoppingMall.parseFrom(shopCenterHighlightJO);
                                        if (shoppingMall != null) {
                                            shoppingMallList.add(shoppingMall);
                                        }
                                    }
                                }
                            }

                            // The view updates run on the handler and are skipped once the
                            // fragment has no activity.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        rootLayout.setVisibility(View.VISIBLE);
                                        // A new mall list resets the choice to all malls, so the
                                        // promotions match the drop-down label.
                                        mallId = -1;
                                        getPromotionListApi(areaCode, districtId, mallId);
                                        setDropDownList(mallDropDownBar, mallDropDownListView, R.drawable.general_dropdown_icon_mall, R.string.all_malls, convertToStringList(shoppingMallList), new DropDownOnClickListener() {
                                            @Override
                                            public void onDropDownClick(int position) {
                                                // Position -1 is the all-malls entry, and any other
                                                // position indexes the new shoppingMallList.
                                                if (position == -1) {
                                                    mallId = -1;
                                                } else {
                                                    mallId = shoppingMallList.get(position).getMallId();
                                                }
                                                getPromotionListApi(areaCode, districtId, mallId);
                                            }
                                        });
                                    }
                                }
                            });

                        }
                        DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error shows the same retry as a bad response.
                showMallListRetry(areaCode, districtId);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                // Both filters can be sent together. For example, getMallListApi("K", -1) sends
                // the base params plus areaCode=K.
                if (districtId != -1) {
                    params.put("districtId", Integer.toString(districtId));
                }
                if (!TextUtils.isEmpty(areaCode)) {
                    params.put("areaCode", areaCode);
                }
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Shows the no-network layout, whose retry repeats the mall list request with the same area
     * and district.
     */
    private void showMallListRetry(final String areaCode, final int districtId) {
        // The retry resets the district drop-down layout, then repeats the request with the same
        // filters.
        showNoNetworkLayout(mainLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configDropDownLayout(mainLayout, false);
                getMallListApi(areaCode, districtId);
            }
        });
        // Removing both bars' click listeners keeps the drop-downs closed while the no-network
        // layout is shown.
        mallDropDownBar.setOnClickListener(null);
        dropDownBar.setOnClickListener(null);
    }

    public void getPromotionListApi(final String areaCode, final int districtId, final int shopCentreId) {
        DebugLogger.i(getClass().getSimpleName(), "getPromotionListApi areaCode:" + areaCode);
        DebugLogger.i(getClass().getSimpleName(), "getPromotionListApi districtId:" + districtId);
        DebugLogger.i(getClass().getSimpleName(), "getPromotionListApi shopCentreId:" + shopCentreId);
        // Each call takes a new number, and older responses see a different value and are dropped.
        // For example, request 1 is for all malls and the user then picks a mall, sending request
        // 2. When response 1 arrives, the counter reads 2, so response 1 is ignored.
        final int requestSeq = ++promotionListRequestSeq;
        // Instantiate the RequestQueue.
        RequestQueue requestQueue = getRequestQueue();
        String API = TheLinkApiConfig.API_DOMAIN + "/api/promotion/list";
        DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stale responses are dropped before parsing.
                        if (requestSeq != promotionListRequestSeq) {
                            return;
                        }
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If the response is not valid JSON, nothing is updated and no retry is
                        // shown.
                        if (jsonResponse != null) {
                            final JSONObject dataJO = jsonResponse.optJSONObject("data");
                            final ArrayList<Promotion> promotionList = new ArrayList<>();
                            // A missing "data" object or "promotions" array gives an empty list,
                            // which afterCalledApi shows as the no-service layout. Entries that
                            // parse to null are skipped.
                            JSONArray promotionsJA = dataJO != null ? dataJO.optJSONArray("promotions") : null;
                            if (promotionsJA != null) {
                                for (int i = 0, length = promotionsJA.length(); i < length; i++) {
                                    JSONObject promotionsJO = promotionsJA.optJSONObject(i);
                                    if (promotionsJO != null) {
                                        Promotion promotion = Promotion.parseFrom(promotionsJO);
                                        if (promotion != null)
                                        promotionList.add(promotion);
                                    }
                                }
                            }

                            DebugLogger.i(getClass().getSimpleName(), "getPromotionListApi api:" + dataJO);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Updates are skipped once the fragment has detached or a
                                    // newer request was sent.
                                    if (getActivity() != null && requestSeq == promotionListRequestSeq) {
                                        // The field is replaced only here and in the error path,
                                        // always together with afterCalledApi, so the field and
                                        // the pager hold the same list.
                                        EventPromotionFragment.this.promotionList = promotionList;
                                        afterCalledApi(promotionList);
                                    }
                                }
                            });
                        }
                        DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list is cleared to empty before the no-network layout appears, and its retry
                // repeats the call with the same area, district and mall.
                if (getActivity() != null) {
                    EventPromotionFragment.this.promotionList = new ArrayList<>();
                    afterCalledApi(EventPromotionFragment.this.promotionList);
                    showNoNetworkLayout(mainLayout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPromotionListApi(areaCode, districtId, shopCentreId);
                        }
                    });
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                // A chosen mall takes priority, and area and district are then left out. For
                // example, getPromotionListApi(null, 5, 12) sends only shopCentreId=12 besides the
                // base params.
                if (shopCentreId != -1) {
                    params.put("shopCentreId", Integer.toString(shopCentreId));
                } else {
                    if (!TextUtils.isEmpty(areaCode)) {
                        params.put("areaCode", areaCode);
                    }
                    if (districtId != -1) {
                        params.put("districtId", Integer.toString(districtId));
                    }
                }
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }


}
