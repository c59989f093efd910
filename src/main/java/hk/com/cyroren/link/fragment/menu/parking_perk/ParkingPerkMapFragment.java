/*
 * Shows a directory of car parks on a child map fragment, fed by two Volley requests. The full
 * list request runs when the view is created; its answer hides the progress layout, marks the list
 * as loaded and builds the map. A small lookup by district or by coordinates copies available
 * space counts into that held list and rebuilds the map around its first result. If a lookup
 * answers before the full list has loaded, it starts the full list request instead. The map
 * reports selections and position button taps back through mMainListener, and a failed full list
 * request offers a retry.
 */
package hk.com.cyroren.link.fragment.menu.parking_perk;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.custom.DropDownOnClickListener;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.DropDownFragment;
import hk.com.cyroren.link.fragment.menu.main_page.MainPageListener;
import hk.com.cyroren.link.fragment.menu.main_page.MainPageMapFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.main.LocationAvailableEvent;
import hk.com.cyroren.link.main.LocationAwareInterface;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.pojo.CarPark;
import hk.com.cyroren.link.utils.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields used here but not declared, such as selectRegionTv, districtsList, districtAdapter,
 * dropDownViewLayout and handler, are inherited from DropDownFragment or its supertypes.
 */
@SuppressWarnings("ALL")
public class ParkingPerkMapFragment extends DropDownFragment {

    private View dropDownBarLayout;

    /**
     * Written only by mLocationListener, and only while the fragment is not stopped; both stay 0
     * until a fix arrives.
     */
    private double lastKnownLat = 0, lastKnownLong = 0;
    /**
     * Decides whether a lookup merges into allCarParkList or starts the full list request; set
     * true on the handler's thread after the full list arrives, and reset to false in onStart.
     */
    private boolean isGetAllCarParkListDone = false;

    private View dropDownBar;

    private String regionName;
    /**
     * True from onStop until the next onStart; mLocationListener ignores fixes while it is set.
     */
    private boolean isStop;
    private LocationManager mLocationManager;
    private View rootLayout;
    private View progressLayout;

    /**
     * Replaced as a whole by each full list response and null before the first one; lookups only
     * touch it after isGetAllCarParkListDone is true.
     */
    private ArrayList<CarPark> allCarParkList;

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    /**
     * fragmentId is the class name, so every instance built here carries the same id.
     */
    public static BaseFragment newInstance(String fragmentTitle) {
        ParkingPerkMapFragment f = new ParkingPerkMapFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    /**
     * Id of the first car park in the latest nonempty lookup response, handed to the map as its
     * carParkID; 0 until such a response arrives.
     */
    private int carParkId;

    public int getCarParkId() {
        return carParkId;
    }

    public void setCarParkId(int carParkId) {
        this.carParkId = carParkId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Reset before super.onStart so a restarted fragment treats the full list as not yet
        // loaded and location updates are accepted again.
        isGetAllCarParkListDone = false;
        isStop = false;
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.fragment_parking_perk_map, container, false);

        // Must run before configDropDownLayout and config, because it assigns selectRegionTv and
        // the other dropdown views they use.
        findDistrictDropDownView(mainLayout);
        findView(mainLayout);
        configDropDownLayout(mainLayout, true);
        // Loads up to ALL_CAR_PARK_LIST_SIZE (10000) car parks. The progress layout stays up until this request answers.
        getAllCarParkListApi(TheLinkConstant.ALL_CAR_PARK_LIST_SIZE);
        config();
        // Sends a screen view each time the view is created, including when the fragment returns
        // from the back stack.
        GAManager.sendScreenView(getActivity().getApplication(), "Carpark Directory (Map View)");
        return mainLayout;
    }

    private void findView(View mainLayout) {
        dropDownBarLayout = mainLayout.findViewById(R.id.drop_down_bar_layout);
        rootLayout = mainLayout.findViewById(R.id.root_layout);
        progressLayout = mainLayout.findViewById(R.id.progress_layout);
    }

    /**
     * Installs the dropdown listeners; regionName only shows if setRegionName was called before
     * the view was created.
     */
    private void config() {

        if (getActivity() instanceof MainActivity) {
        }
        setDropDownOnClickListener(new DropDownOnClickListener() {
            @Override
            public void onDropDownClick(int position) {
                // position indexes districtsList. An id of -1 is skipped, since getCarPark would
                // read -1 as a geo lookup at 0,0; picking a district with id 5 posts districtId=5
                // and size=3.
                dropDownBarLayout.setBackgroundColor(Color.TRANSPARENT);
                if (districtsList != null) {
                    int id = districtsList.get(position).getId();
                    String areaCode = districtsList.get(position).getAreaCode();
                    if (id != -1)  {
                        getCarPark(id, 0, 0);
                    }
                }
                // Restores the white label colour after every pick, whether or not a lookup was
                // sent.
                selectRegionTv.setTextColor(Color.WHITE);
            }
        });

        setDropDownBarOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the dropdown list's current visibility: white bar while it is VISIBLE,
                // transparent when GONE, unchanged when INVISIBLE.
                if (dropDownViewLayout.getVisibility() == View.VISIBLE) {
                    dropDownBarLayout.setBackgroundColor(Color.WHITE);
                    DebugLogger.i(this.getClass().getSimpleName(), "dropDownViewLayout VISIBLE");
                } else if (dropDownViewLayout.getVisibility() == View.GONE) {
                    dropDownBarLayout.setBackgroundColor(Color.TRANSPARENT);
                    DebugLogger.i(this.getClass().getSimpleName(), "dropDownViewLayout GONE");
                }
            }
        });

        if (!TextUtils.isEmpty(regionName)) {
            selectRegionTv.setText(regionName);
        }
    }

    /**
     * Builds a geo lookup that runs only if the hosting activity implements
     * LocationAwareInterface; the activity decides when doIfLocationAvailable is called with a
     * fix.
     */
    public void onRequestRelocate() {
        LocationAvailableEvent mEvent = new LocationAvailableEvent() {
            @Override
            public void doIfLocationAvailable(Location mLocation) {
                // -1 selects the geo endpoint; longitude comes before latitude, matching
                // getCarPark's parameter order.
                getCarPark(-1, mLocation.getLongitude(), mLocation.getLatitude());

                // mapFragment is null until the first setMapData, so the marker is only moved once
                // a map exists.
                if (mapFragment != null) {
                    mapFragment.updateCurrentPositionMarker(mLocation);
                }
            }
        };

        if (getActivity() instanceof LocationAwareInterface) {
            ((LocationAwareInterface) getActivity()).doSomethingRequireLocation(mEvent);
        }
    }

    /**
     * Assigns the inherited dropdown fields: the closed bar doubles as selectRegionLayout, and the
     * arrow is tinted white to match the label.
     */
    private void findDistrictDropDownView(View mainLayout) {

        dropDownBar                    = mainLayout.findViewById(R.id.drop_down_close_layout);
        View dropDownListViewLayout    = mainLayout.findViewById(R.id.district_drop_down_list_view);

        selectRegionTv = ((TextView) mainLayout.findViewById(R.id.region_item));

        selectRegionLayout = dropDownBar;
        dropDownViewLayout = dropDownListViewLayout;

        triangleIv = ((ImageView) mainLayout.findViewById(R.id.drop_down_close_arrow));
        triangleIv.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        areaLayout = (LinearLayout) dropDownListViewLayout.findViewById(R.id.area_layout);
        districtListView = (ListView) dropDownListViewLayout.findViewById(R.id.district_list_view);

    }

    /**
     * A districtId of -1 picks /api/carPark/byGeo and sends the coordinates; any other id picks
     * /api/carPark/byDistrict and ignores the coordinates. Either way at most three results are
     * requested.
     */
    public void getCarPark(final int districtId, final double longitude, final double latitude) {

        RequestQueue requestQueue = getRequestQueue();
        String postfix = districtId != -1? "/api/carPark/byDistrict" : "/api/carPark/byGeo" ;
        String API = TheLinkApiConfig.API_DOMAIN + postfix;

        StringRequest request = new StringRequest(Request.Method.POST,
                API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response arriving after the fragment has left its activity is dropped
                        // without touching fields or views.
                        if (getActivity() == null) {
                            return;
                        }
                        // Malformed JSON is only printed; jsonResponse stays null and the rest of
                        // the handling is skipped.
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonResponse != null) {
                            JSONObject dataJO = jsonResponse.optJSONObject("data");
                            ArrayList<CarPark> carParkList            = new ArrayList<>();
                            // A missing data object or carParkFacilities array yields an empty
                            // list; entries that are not objects, or that CarPark.parseFrom turns
                            // into null, are skipped.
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

                            // An empty result changes nothing: carParkId keeps its old value and
                            // the map is not rebuilt.
                            if (carParkList.size() > 0) {

                                // Taken before the branch, so even when the full list is not
                                // loaded yet this id is kept and used once setMapData runs after
                                // the full list arrives.
                                carParkId = carParkList.get(0).getId();
                                if (isGetAllCarParkListDone) {
                                    // Copy the latest available spaces into the full car park list
                                    for (int i = 0; i < carParkList.size(); i++) {
                                        if (carParkList.get(i).getTbCarParkFacility() != null) {
                                            // Compares every result with every held car park, so
                                            // three results against N held entries cost 3N
                                            // comparisons; ids missing from the full list, or
                                            // entries without a facility object on either side,
                                            // are left untouched.
                                            for (int j = 0; j < allCarParkList.size(); j++) {
                                                if (carParkList.get(i).getId() == allCarParkList.get(j).getId() && allCarParkList.get(j).getTbCarParkFacility() != null) {
                                                    allCarParkList.get(j).getTbCarParkFacility().setAvailableCarparkspce(carParkList.get(i).getTbCarParkFacility().getAvailableCarparkspce());
                                                }
                                            }
                                        }

                                    }

                                    // The map is rebuilt from the whole held list, not just the
                                    // lookup results, with carParkId as the car park to select.
                                    setMapData(allCarParkList);
                                } else {
                                    // The lookup results themselves are discarded here; only
                                    // carParkId survives until the full list answers.
                                    getAllCarParkListApi(TheLinkConstant.ALL_CAR_PARK_LIST_SIZE);
                                }

                            }
                        }
                        DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Lookup failures are only logged; the map and carParkId stay as they were.
                DebugLogger.i(getClass().getSimpleName(), "No Internet");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body; the base params come
                // from TheLinkApiConfig and the lookup keys are added to them.
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());

                if (districtId != -1) {
                    params.put("districtId", "" + districtId);
                } else {
                    params.put("longitude", "" + longitude);
                    params.put("latitude", "" + latitude);
                }
                params.put("size", Integer.toString(3));
                return params;
            }
        };
        requestQueue.add(request);
    }
    /**
     * size goes into the request body and is passed on to showRetryLayout, so a retry asks for the
     * same amount.
     */
    public void getAllCarParkListApi(final int size) {

        RequestQueue requestQueue = getRequestQueue();
        String API = TheLinkApiConfig.API_DOMAIN + "/api/carPark/list";
        DebugLogger.i(getClass().getSimpleName(), "Api=:" +API);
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
                            // After a parse error jsonResponse is null, so the retry layout is
                            // shown and the list is left as it was.
                            showRetryLayout(size);
                        }
                        if (jsonResponse != null) {
                            JSONObject dataJO = jsonResponse.optJSONObject("data");
                            ArrayList<CarPark> carParkList            = new ArrayList<>();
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

                            // Assigned even when the list is empty, so an empty answer still
                            // clears the progress layout and builds an empty map, unlike a lookup.
                            allCarParkList = carParkList;
                            // The view changes are posted through the handler and checked against
                            // a detached activity there, so the field update above happens even if
                            // the views are no longer shown.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (getActivity() != null) {
                                        progressLayout.setVisibility(View.GONE);
                                        rootLayout.setVisibility(View.VISIBLE);
                                        // Set before setMapData so any lookup answering afterwards
                                        // merges into allCarParkList instead of requesting the
                                        // full list again.
                                        isGetAllCarParkListDone = true;
                                        setMapData(allCarParkList);
                                    }
                                }
                            });

                        }
                        DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, including timeouts and HTTP errors, leads to the same retry
                // layout.
                showRetryLayout(size);
            }
        }) {

            /**
             * Request body parameters
             */
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                params.put("size", Integer.toString(size));
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Does nothing once the fragment has left its activity; otherwise replaces the progress layout
     * with the no network layout, whose retry hides it, repeats the full list request and shows
     * the progress layout again.
     */
    private void showRetryLayout(final int size) {
        if (getActivity() == null) {
            return;
        }
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
        showNoNetworkLayout(getView(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNoNetworkLayout(getView());
                getAllCarParkListApi(size);
                progressLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a new MainPageMapFragment on every call and replaces the previous one in the
     * container; commitAllowingStateLoss lets the transaction go through even after the activity
     * has saved its state.
     */
    private void initMap(ArrayList<CarPark> carparkList, int carParkID) {
        mapFragment = MainPageMapFragment.newInstance(getString(R.string.main_page), carparkList, carParkID, 0, true);
        mapFragment.setMainPageListener(mMainListener);
        getChildFragmentManager().beginTransaction().replace(R.id.my_map_fragment_container, mapFragment).commitAllowingStateLoss();
    }

    /**
     * The latest map child created by initMap; null before the first one, which onRequestRelocate
     * checks.
     */
    private MainPageMapFragment mapFragment;
    /**
     * Logs and delegates, so the selected car park is whatever carParkId holds at the time of the
     * call.
     */
    private void setMapData(ArrayList<CarPark> carParkList) {
        DebugLogger.i(getClass().getSimpleName(), "carParkId:" + carParkId);
        DebugLogger.i(getClass().getSimpleName(), "carParkId: size" + carParkList.size());

        DebugLogger.d(getClass().getSimpleName(), "setMapData: " + carParkId);
        initMap(carParkList, carParkId);
    }

    /**
     * Only onLocationChanged does any work; the status and provider callbacks are left empty.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!isStop) {
                lastKnownLat = location.getLatitude();
                lastKnownLong = location.getLongitude();
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * Attached to each new map fragment in initMap, so every rebuilt map reports back to this
     * fragment.
     */
    private MainPageListener mMainListener = new MainPageListener() {
        @Override
        public void onSelectedCarparkChanged(CarPark mCarPark) {

            // A car park without a district or a district name leaves the label and the list as
            // they are.
            if (null == mCarPark || null == mCarPark.getDistricts() || null == mCarPark.getDistricts().getName()) {
                return;
            }
            selectRegionTv.setText(mCarPark.getDistricts().getName());
            // The label now shows the map selection's district, so the adapter gets index -1 and
            // is refreshed rather than keeping an earlier list pick.
            districtAdapter.setIndex(-1);
            districtAdapter.notifyDataSetChanged();

        }

        @Override
        public void showCarParkDetails(CarPark mCarPark) {

        }

        @Override
        public void onPositionBtnClick() {
            // The map's position button runs the same geo lookup as a relocate request.
            onRequestRelocate();
        }

        @Override
        public void moveToCarParkOnMap(CarPark mCarPark) {

        }
    };

}
