/*
 * Records where the user parked by scanning for nearby beacons, and shows that spot on a
 * downloaded floor plan. In RECORD mode the fragment checks BLE support and scans until the beacon
 * manager's scan ends. It then picks the nearest parking beacon, caches its code and distance, and
 * posts the code to the car-park API. In CHECK_RECORD mode it restores the cached reading and
 * posts it the same way. A successful reply is parsed into mBeaconCubeData and cached; it drives
 * configMap, which downloads the floor-plan image and pins the spot, and updateCarParkInfoView,
 * which fills the bottom panel. Failures end in a dialog or in the no-network layout, whose retry
 * re-enters the same step.
 */
package hk.com.cyroren.link.fragment.menu.park_mycar;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.NorviNia.NorviNia;
import com.NorviNia.BeaconManager;
import com.NorviNia.BeaconManagerListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.fragment.dialog.services_type.ServiceTypeDialogFragment;
import hk.com.cyroren.link.fragment.menu.park_mycar.download.DownloadSVGFloorPlanListener;
import hk.com.cyroren.link.fragment.menu.park_mycar.download.DownloadSVGFloorPlanTask;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.pojo.BeaconCubeData;
import hk.com.cyroren.link.pojo.BeaconCubeRawInfo;
import hk.com.cyroren.link.pojo.CarParkBeaconCube;
import hk.com.cyroren.link.service.parkmycar.ParkMyCarDownloadDataService;
import hk.com.cyroren.link.utils.BeaconUtils;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.VolleyUtil;
import hk.com.cyroren.link.view.ParkingMapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkMyCarRecordFragment extends BaseFragment {
    /**
     * Request code for the system Bluetooth-enable prompt; onActivityResult matches on it to
     * resume scanning.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Bundle key whose Serializable value is an ActionType; readArguments reads it in onCreate.
     */
    public static final String ARG_KEY_ACTION_TYPE = "ARG_KEY_ACTION_TYPE";
    private ParkingMapView mapView;
    private BeaconManager beaconManager;
    /**
     * Refresh countdown for the running scan. onScanStart sets it to 1 and each onRefresh compares
     * then decrements, so the scan is stopped on the second refresh after it starts.
     */
    private int beaconPingCount;
    private ActionType currentAction;
    /**
     * Raw beacon reading restored from the cache in CHECK_RECORD mode; the scan path builds its
     * own local copy and does not assign this field.
     */
    private BeaconCubeRawInfo beaconCubeRawInfo;
    /**
     * Server data for the current beacon. It is null until a download succeeds and is reset to
     * null when the user re-registers, which also blanks the info panel.
     */
    private BeaconCubeData mBeaconCubeData;

    private View progressLayout;
    private View parkInfoPanel;
    private View reRegisterBtn;
    private View restaurantNearByBtn;
    private boolean autoRetryProcessed = false;

    private TextView infoCarParkNameText;
    private TextView infoCarParkFloorText;

    /**
     * Chosen by the caller's arguments: RECORD starts a beacon scan in onCreate, and CHECK_RECORD
     * restores the cached reading and downloads its data once the views exist.
     */
    public enum ActionType {
        RECORD,
        CHECK_RECORD,
    }

    /**
     * Sets only the id and title and attaches no arguments bundle. The action type must be added
     * under ARG_KEY_ACTION_TYPE before the fragment is created, or neither mode runs.
     */
    public static ParkMyCarRecordFragment newInstance(String fragmentTitle) {
        ParkMyCarRecordFragment f = new ParkMyCarRecordFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentAction must be read before the branch below; a missing bundle or key leaves it
        // null, and onCreate then does nothing more.
        readArguments();
        if (currentAction != null) {
            if (currentAction == ActionType.RECORD) {
                // Let's begin checking
                boolean isSupportBLE = checkBLESupport();
                if (isSupportBLE) {
                    configBeaconManager();
                    // Runs before onCreateView, so progressLayout is still null here;
                    // startBeaconsScan checks for that and only skips showing the overlay.
                    startBeaconsScan();
                }
            }
            else if (currentAction == ActionType.CHECK_RECORD) {
                // Only restores the reading; the download waits for onCreateView, which needs
                // progressLayout and restores the reading again.
                beaconCubeRawInfo = BeaconUtils.restoreBeaconCubeRawInfo(getActivity());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_park_my_car_record, container, false);
        findViews(v);
        configViews();
        configProgress();
        // For CHECK_RECORD the download starts as soon as the views are bound, with isJustScanning
        // false. No detection dialog appears on success and no recorded-but-failed dialog on a
        // network error.
        if (currentAction == ActionType.CHECK_RECORD) {
            beaconCubeRawInfo = BeaconUtils.restoreBeaconCubeRawInfo(getActivity());
            downloadBeaconData(beaconCubeRawInfo, false);
        }
        return v;
    }

    private void configViews(){
        reRegisterBtn.setOnClickListener(reRegisterBtnOnClickListener);
        mapView.setOnClickListener(mapOnClickListener);
        restaurantNearByBtn.setOnClickListener(restaurantOnClickListener);
    }

    private View.OnClickListener restaurantOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only when downloaded data includes a shop centre and the host is MainActivity;
            // otherwise the tap is ignored.
            if(mBeaconCubeData != null && mBeaconCubeData.getShopCentre()!= null && getActivity() instanceof MainActivity ){
                ((MainActivity)getActivity()).goDiningDirectory(mBeaconCubeData.getShopCentre().getId());
            }
        }
    };

    private View.OnClickListener mapOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each map tap toggles the info panel; INVISIBLE keeps its layout space, so the map is
            // not re-laid out.
            if (parkInfoPanel != null) {
                if (parkInfoPanel.getVisibility() == View.VISIBLE) {
                    parkInfoPanel.setVisibility(View.INVISIBLE);
                }
                else {
                    parkInfoPanel.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private View.OnClickListener reRegisterBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Creates the manager if onCreate skipped it, as in CHECK_RECORD mode; the null check
            // below then guards the scan.
            configBeaconManager();
            if (beaconManager != null) {

                // Old data is cleared first so the panel shows blanks while the new scan runs.
                mBeaconCubeData = null;
                updateCarParkInfoView();

                startBeaconsScan();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true when BeaconUtils reports BLE support. Otherwise it shows a dialog that cannot
     * be dismissed by back, and its OK button backs out of the screen.
     */
    private boolean checkBLESupport() {
        boolean isSupported;
        if (BeaconUtils.isBLESupported(getActivity())) {
            DebugLogger.d("BLE Support", "isBLESupported : yes");
            isSupported = true;
        }
        else {
            isSupported = false;
            DebugLogger.d("BLE Support", "isBLESupported : no");
            AlertDialogFragment dialogFragment =
                    AlertDialogFragment.showOneBtnDialog(getString(R.string.ble_not_support),
                                                         getString(R.string.ok),
                                                         new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getActivity().onBackPressed();
                        }
                    });
            dialogFragment.setCancelable(false);
            dialogFragment.show(getActivity().getFragmentManager(),
                                ServiceTypeDialogFragment.class.getSimpleName());
        }
        return isSupported;
    }

    /**
     * Does nothing when data is null or has no floor-plan filename. Otherwise it downloads the
     * image from the SVG host, saving it under the same filename, and shows the progress overlay
     * until a callback hides it.
     */
    private void configMap(final BeaconCubeData mBeaconCubeData) {

        if (mBeaconCubeData != null && !TextUtils.isEmpty(mBeaconCubeData.getCarParkFloorPlan())) {

            progressLayout.setVisibility(View.VISIBLE);
            DownloadSVGFloorPlanTask mTask = new DownloadSVGFloorPlanTask();
            String[] urls = new String[]{TheLinkApiConfig.getSVGFileHosting() + mBeaconCubeData.getCarParkFloorPlan()};

            mTask.setmContext(getActivity());
            mTask.setLocalFilename(mBeaconCubeData.getCarParkFloorPlan());
            mTask.setListener(new DownloadSVGFloorPlanListener() {
                @Override
                public void onUpdateProgress(String message) {

                }

                @Override
                public void onFinishDownload(Bitmap mBitmap) {
                    // A floor plan that arrives after the screen closed is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    ImageSource mImageSource = ImageSource.bitmap(mBitmap);
                    mapView.setImage(mImageSource);

                    // The stored floor-plan coordinates and radius are divided by the view's
                    // minimum scale before pinning; for example, X = 300 with minScale 0.5 places
                    // the pin at 600.
                    float minScale = mapView.getMinScale();

                    PointF parkingPointXY = new PointF(mBeaconCubeData.getCarParkFloorPlanX() / minScale,
                                                       mBeaconCubeData.getCarParkFloorPlanY() / minScale);
                    mapView.setPin(parkingPointXY,
                                   mBeaconCubeData.getCarParkRadius() / minScale);

                    mapView.setPanLimit(3);

                    // Shift the centre down to make room for the bottom info panel
                    int bottomPanelHeight = GeneralUtils.convertToPixels(getActivity(), 150);
                    PointF centerPoint = mapView.getCenter();
                    centerPoint.y += bottomPanelHeight;
                    // The view is reset to its minimum scale, fully zoomed out, around the shifted
                    // centre; only after that is the overlay hidden.
                    mapView.setScaleAndCenter(minScale,
                                              centerPoint);
                    progressLayout.setVisibility(View.GONE);
                }

                @Override
                public void onError(String errorString) {
                    if (getActivity() == null) {
                        return;
                    }
                    // A failed image download shows both the recorded-but-no-map dialog and the
                    // no-network layout, whose retry calls configMap again with the same data.
                    showRecordButDownloadFailedDialog();

                    showNoNetworkAndHideProgressLayout(getView(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            configMap(mBeaconCubeData);
                        }
                    });
                }
            });
            mTask.execute(urls);
        }
    }
    /**
     * Hides the progress overlay when the views exist, then hands the retry listener to the base
     * class's no-network layout.
     */
    private void showNoNetworkAndHideProgressLayout(View view, View.OnClickListener onClickListener)
    {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }

        showNoNetworkLayout(view, onClickListener);

    }
    /**
     * Builds the manager once and reuses it across rescans; its listener carries the record flow
     * from scan start to download.
     */
    private void configBeaconManager() {
        if (beaconManager == null) {
            beaconManager = new BeaconManager(getActivity().getApplicationContext());
            beaconManager.mListener = new BeaconManagerListener() {
                @Override
                public void onRefresh() {
                    DebugLogger.w(getClass().getSimpleName() + "ParkMycar::onRefresh");
                    // Post-decrement: with the count set to 1 at scan start, the first refresh
                    // sees 1 and leaves 0, and the second sees 0 and stops the scan.
                    if (beaconPingCount-- <= 0) {
                        beaconManager.stopScan();
                    }
                }

                @Override
                public void onDeviceAdd(NorviNia norviNia) {
                }

                @Override
                public void onDeviceRemoved(NorviNia norviNia) {
                }

                @Override
                public void onScanStart() {
                    DebugLogger.w(getClass().getSimpleName() + "ParkMycar::onScanStart");
                    beaconPingCount = 1;
                }

                @Override
                public void onScanEnd() {
                    // The scan can end after the fragment is detached; the result is then dropped.
                    if (getActivity() != null) {
                        DebugLogger.w(getClass().getSimpleName() +
                                              "ParkMycar::onScanEnd - Found " +
                                              beaconManager.getBeacons().size() +
                                              " beacons");

                        ArrayList<NorviNia> parkingBeaconList = BeaconUtils.filterParkingBeacons(
                                beaconManager.getBeacons());

                        if (parkingBeaconList.size() > 0) {
                            // We have parking beacons!

                            // Let's find the nearest!
                            ArrayList<NorviNia> arrayClone = (ArrayList<NorviNia>) parkingBeaconList.clone();
                            Collections.sort(arrayClone, new BeaconDistanceComparator());
                            NorviNia nearbyBeacon = arrayClone.get(0);
                            DebugLogger.w(getClass().getSimpleName() + "ParkMycar::onScanEnd - Found nearby beacon: " +
                                                  nearbyBeacon);

                            // This local shadows the field, so the field keeps its previous value;
                            // the reading reaches later steps only through the cache and the
                            // download call.
                            BeaconCubeRawInfo beaconCubeRawInfo = new BeaconCubeRawInfo();
                            beaconCubeRawInfo.setBeaconCode(nearbyBeacon.mac_address);
                            beaconCubeRawInfo.setDistanceRadius(nearbyBeacon.distance);

                            // Store information in cache
                            BeaconUtils.storeBeaconCubeRawInfo(getActivity(), beaconCubeRawInfo);

                            // isJustScanning true makes success show the detection-complete dialog
                            // and a network error show the recorded-but-failed dialog.
                            downloadBeaconData(beaconCubeRawInfo, true);
                        }
                        else {
                            // With an empty postfix the dialog shows only the not-found message.
                            showNoBeaconFoundDialog("");
                        }
                    }
                }
            };
        }
    }

    private void testHardCodeParking() {
        BeaconCubeRawInfo beaconCubeRawInfo = new BeaconCubeRawInfo();
        beaconCubeRawInfo.setBeaconCode("CDF72242EBA8");
        beaconCubeRawInfo.setDistanceRadius(100.0f);
        BeaconUtils.storeBeaconCubeRawInfo(getActivity(), beaconCubeRawInfo);
        downloadBeaconData(beaconCubeRawInfo, true);
    }

    public class BeaconDistanceComparator implements Comparator<NorviNia> {
        @Override
        public int compare(NorviNia left, NorviNia right) {
            // Returns -1, 1 or 0 by distance; for example, left 2.5 and right 1.0 gives 1, so the
            // 1.0 beacon sorts first. Equal distances keep their order because Collections.sort is
            // stable.
            return left.distance < right.distance ? -1 : (left.distance > right.distance ? 1 : 0);
        }
    }

    /**
     * Shows the not-found message plus postfix in a dialog that cannot be dismissed by back.
     * Cancel re-downloads the field reading as a fresh scan when both it and earlier data exist,
     * and otherwise backs out. Retry rescans, re-checking BLE first in CHECK_RECORD mode, where
     * onCreate built no manager.
     */
    private void showNoBeaconFoundDialog(String postfix)
    {
        AlertDialogFragment dialogFragment =
                AlertDialogFragment.showTwoBtnDialog(getString(R.string.ble_carpark_not_found) + postfix,
                                                     getString(R.string.cancel),
                                                     new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (beaconCubeRawInfo != null && mBeaconCubeData != null) {
                    downloadBeaconData(beaconCubeRawInfo, true);
                }
                else {
                    getActivity().onBackPressed();
                }
            }
        },
                                                     getString(R.string.retry),
                                                     new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (currentAction != null) {
                    if (currentAction == ActionType.RECORD) {
                        startBeaconsScan();
                    }
                    else if (currentAction == ActionType.CHECK_RECORD) {
                        // Let's begin checking
                        boolean isSupportBLE = checkBLESupport();
                        if (isSupportBLE) {
                            configBeaconManager();
                            startBeaconsScan();
                        }
                    }
                }
            }
        });
        dialogFragment.setCancelable(false);
        dialogFragment.show(getActivity().getFragmentManager(),
                            ServiceTypeDialogFragment.class.getSimpleName());
    }

    /**
     * Needs beaconManager to be built. With Bluetooth on, it scans for
     * TheLinkConstant.BEACON_SCAN_TIMEOUT; otherwise it asks the system to enable Bluetooth and
     * resumes in onActivityResult.
     */
    private void startBeaconsScan() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (beaconManager.isServiceEnabled()) {
            // Bluetooth is enabled!
            beaconManager.startScan(TheLinkConstant.BEACON_SCAN_TIMEOUT);
        }
        else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ENABLE_BT) {
            // On approval the scan restarts. A refusal shows a dialog that cannot be dismissed by
            // back, and its OK button leaves the screen.
            if (resultCode == Activity.RESULT_OK) {
                startBeaconsScan();
            }
            else {
                AlertDialogFragment dialogFragment =
                        AlertDialogFragment.showOneBtnDialog(getString(R.string.ble_must_on),
                                                             getString(R.string.ok),
                                                             new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().onBackPressed();
                    }
                });
                dialogFragment.setCancelable(false);
                dialogFragment.show(getActivity().getFragmentManager(),
                                    ServiceTypeDialogFragment.class.getSimpleName());
            }
        }
    }

    private void findViews(View v) {
        mapView = (ParkingMapView) v.findViewById(R.id.map_view);
        progressLayout = v.findViewById(R.id.progress_layout);
        parkInfoPanel = v.findViewById(R.id.park_info_panel);

        infoCarParkNameText = (TextView) v.findViewById(R.id.info_carpark_name);
        infoCarParkFloorText= (TextView) v.findViewById(R.id.info_carpark_floor);

        reRegisterBtn = v.findViewById(R.id.find_my_car_reregister_btn);
        restaurantNearByBtn = v.findViewById(R.id.find_my_car_restaurant_nearby_btn);
    }

    private void configProgress() {
        // Returning true consumes every touch on the overlay, so taps cannot reach the map or
        // buttons beneath it while loading.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    private void readArguments() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            currentAction = (ActionType) mBundle.getSerializable(ParkMyCarRecordFragment.ARG_KEY_ACTION_TYPE);
        }
    }

    /**
     * Posts the beacon code with the base API params to the car-park beacon endpoint, and a null
     * reading does nothing. isJustScanning marks a reading from a fresh scan rather than a
     * restored one; it only chooses which dialogs appear.
     */
    private void downloadBeaconData(final BeaconCubeRawInfo beaconCubeRawInfo, final boolean isJustScanning) {
        // Download data first
        if (beaconCubeRawInfo != null) {
            progressLayout.setVisibility(View.VISIBLE);

            // The request goes on the app's shared queue.
            RequestQueue requestQueue = VolleyUtil.getQueue();
            String postfix = "/api/carPark/beaconCube";
            String API = TheLinkApiConfig.API_DOMAIN + postfix;
            StringRequest request = new StringRequest(Request.Method.POST,
                                                      API,
                                                      new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Responses that arrive after the fragment is detached are ignored.
                    if (getActivity() != null) {
                        JSONObject jsonResponse = null;

                        // If parsing fails, jsonResponse stays null: the analytics call and the
                        // log run, and the progress layout is hidden.
                        try {
                            jsonResponse = new JSONObject(response);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Google analysis
                        GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(),
                                                                    "Park My Car (parking location record)",
                                                                    GAManager.getGADataList(jsonResponse));

                        if (jsonResponse != null) {
                            JSONObject dataJO = jsonResponse.optJSONObject("data");

                            String status = jsonResponse.optString("status");
                            // Data is accepted only when the status equals
                            // TheLinkConstant.NORMAL_CONNECTION_STATUS and a data object is
                            // present; otherwise the cached reading is cleared below.
                            if (dataJO != null && status.equals(TheLinkConstant.NORMAL_CONNECTION_STATUS)) {
                                mBeaconCubeData = BeaconCubeData.parseFrom(dataJO);

                                if (mBeaconCubeData != null && // Is it a valid object
                                        !TextUtils.isEmpty(mBeaconCubeData.getCarParkFloorPlan())) { // Carpark SVG filename
                                    // Stored through BeaconUtils before the UI update is posted,
                                    // so the cache holds it even if the fragment detaches first.
                                    BeaconUtils.storeBeaconCubeData(getActivity(), mBeaconCubeData);

                                    // UI work is posted through the base fragment's handler, and
                                    // the runnable checks the activity again when it runs.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                DebugLogger.d(ParkMyCarRecordFragment.class.getSimpleName(), "mBeaconCubeData.getCarParkRadius() :" + mBeaconCubeData.getCarParkRadius());

                                                DebugLogger.d(ParkMyCarRecordFragment.class.getSimpleName(), "beaconCubeRawInfo.getBeaconCode() :" + beaconCubeRawInfo.getBeaconCode());

                                                configMap(mBeaconCubeData);

                                                updateCarParkInfoView();

                                                if (isJustScanning) {
                                                    showDetectionCompleteDialog();
                                                }
                                            }
                                        }
                                    });
                                }
                                else {
                                    // Parsed data without a floor-plan filename counts as not
                                    // found; the beacon code is appended to the message when it is
                                    // known.
                                    if (beaconCubeRawInfo != null && beaconCubeRawInfo.getBeaconCode() != null) {
                                        showNoBeaconFoundDialog("code=" + beaconCubeRawInfo.getBeaconCode());
                                    }
                                    else {
                                        showNoBeaconFoundDialog("unknown code");
                                    }
                                }
                            }
                            else {
                                // Clear the stored beacon info
                                BeaconUtils.storeBeaconCubeRawInfo(getActivity(), null);

                                if (beaconCubeRawInfo != null && beaconCubeRawInfo.getBeaconCode() != null) {
                                    showNoBeaconFoundDialog("code=" + beaconCubeRawInfo.getBeaconCode());
                                }
                                else {
                                    showNoBeaconFoundDialog("unknown code");
                                }
                            }
                        }
                        else {
                            // An unparseable body only hides the overlay, with no dialog.
                            progressLayout.setVisibility(View.GONE);
                        }
                        DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                    }
                }
            },
                                                      new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley routes every request error here. The handler starts
                    // ParkMyCarDownloadDataService, then shows the no-network layout, whose retry
                    // repeats this download as a restored reading.
                    DebugLogger.i(getClass().getSimpleName(), "No Internet");

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(),
                                                           ParkMyCarDownloadDataService.class);
                                getActivity().startService(intent);

                                if (isJustScanning) {
                                    showRecordButDownloadFailedDialog();
                                }

                                showNoNetworkAndHideProgressLayout(getView(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (beaconCubeRawInfo != null) {
                                            downloadBeaconData(beaconCubeRawInfo , false);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // getParams supplies the POST form body; the code is added only when the
                    // reading has one.
                    HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());

                    if (beaconCubeRawInfo != null && beaconCubeRawInfo.getBeaconCode() != null) {
                        params.put("code", beaconCubeRawInfo.getBeaconCode());
                    }

                    return params;
                }
            };
            requestQueue.add(request);
        }
    }

    /**
     * Logs a screen view, then shows a confirmation that back cannot dismiss; its OK button has no
     * listener.
     */
    private void showDetectionCompleteDialog() {
        GAManager.sendScreenView(getActivity().getApplication(),
                                 "Park My Car Landing (location recorded)");

        AlertDialogFragment dialogFragment =
                AlertDialogFragment.showOneBtnDialog(getString(R.string.park_my_car_detection_complete),
                                                     getString(R.string.ok),
                                                     null);
        dialogFragment.setCancelable(false);
        dialogFragment.show(getActivity().getFragmentManager(),
                            ServiceTypeDialogFragment.class.getSimpleName());
    }

    /**
     * Shown when the beacon data or the floor plan could not be fetched; like the other dialogs,
     * back cannot dismiss it.
     */
    private void showRecordButDownloadFailedDialog() {
        AlertDialogFragment dialogFragment =
                AlertDialogFragment.showOneBtnDialog(getString(R.string.park_my_car_prompt_connect_to_show_map),
                                                     getString(R.string.ok),
                                                     null);
        dialogFragment.setCancelable(false);
        dialogFragment.show(getActivity().getFragmentManager(),
                            ServiceTypeDialogFragment.class.getSimpleName());
    }


    /**
     * Null data blanks both fields. With data, each field is set only when its part is present, so
     * a missing car park or cube leaves that text as it was.
     */
    private void updateCarParkInfoView(){

        if (mBeaconCubeData != null) {
            if(mBeaconCubeData.getCarPark()!=null)
                infoCarParkNameText.setText(mBeaconCubeData.getCarPark().getName());
            if(mBeaconCubeData.getCarParkBeaconCube()!=null) {
                CarParkBeaconCube mCube = mBeaconCubeData.getCarParkBeaconCube();
                infoCarParkFloorText.setText(mCube.getFloor());
            }
        }
        else{
            infoCarParkNameText.setText("");
            infoCarParkFloorText.setText("");
        }
    }
}
