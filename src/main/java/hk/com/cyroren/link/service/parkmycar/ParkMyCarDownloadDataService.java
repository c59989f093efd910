/*
 * Keeps trying, on the IntentService worker thread, to get a car-park beacon record and its SVG
 * floor plan stored locally, until both exist or a time limit passes. onHandleIntent loops under
 * the service's own monitor. When no download is in flight, it sets isCurrentDownloadInProgress
 * and starts both downloads, then waits one retry interval. The Volley request and the floor-plan
 * task finish asynchronously and clear the volatile flag, so the waiting loop sees the change. A
 * good beacon response stores the record and keeps the flag set while the map download runs.
 */
package hk.com.cyroren.link.service.parkmycar;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.fragment.menu.park_mycar.download.DownloadSVGFloorPlanListener;
import hk.com.cyroren.link.fragment.menu.park_mycar.download.DownloadSVGFloorPlanTask;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.BeaconCubeData;
import hk.com.cyroren.link.pojo.BeaconCubeRawInfo;
import hk.com.cyroren.link.utils.BeaconUtils;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.VolleyUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The incoming intent's content is never read; all inputs come from the data BeaconUtils has
 * stored.
 */
public class ParkMyCarDownloadDataService extends IntentService {
    /**
     * While true, loop passes only wait. It is cleared by the beacon request's callbacks unless a
     * map download follows, and by the map task's finish or error callbacks.
     */
    private volatile boolean isCurrentDownloadInProgress = false;


    /**
     * Android creates services through a public no-argument constructor, so this one is required.
     */
    public ParkMyCarDownloadDataService() {
        super("ParkMyCarDownloadDataService");
    }

    public ParkMyCarDownloadDataService(String beaconMacAddress) {
        super("ParkMyCarDownloadDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Counts loop passes for logging only; the deadline, not this counter, ends the retries.
        int retryTimesCounter = 0;
        //total duration = 0.5 hr
        long startTime = System.currentTimeMillis();
        // PARKING_NO_NETWORK_DOWNLOAD_RETRY_TIME_LIMIT is 1,800,000 ms, which is 30 minutes.
        long endTime = startTime + TheLinkConstant.PARKING_NO_NETWORK_DOWNLOAD_RETRY_TIME_LIMIT;
        DebugLogger.d(ParkMyCarDownloadDataService.class.getSimpleName(),
                "ParkMyCarDownloadDataService: startTime: " + new Date(startTime));
        DebugLogger.d(ParkMyCarDownloadDataService.class.getSimpleName(),
                "ParkMyCarDownloadDataService: will be finished: " + new Date(endTime));
        // The deadline is checked only here, so the last pass can end up to one retry interval
        // after endTime.
        while (!isAllDataReady() && System.currentTimeMillis() < endTime) {
            synchronized (this) {
                // Any exception, including an InterruptedException from wait, is ignored, and the
                // loop just checks its condition again.
                try {
                    DebugLogger.d(ParkMyCarDownloadDataService.class.getSimpleName(),
                            "ParkMyCarDownloadDataService: loop: retryTimesCounter=" + retryTimesCounter);
                    // A pass that finds the flag still set starts nothing new and only waits
                    // again.
                    if (!isCurrentDownloadInProgress) {
                        isCurrentDownloadInProgress = true;

                        downloadBeaconData();
                        downloadMap();
                    } else {
                        DebugLogger.d(ParkMyCarDownloadDataService.class.getSimpleName(),
                                "ParkMyCarDownloadDataService: in progress");
                    }

                    // Nothing in this class calls notify, so each pass sleeps the full retry
                    // interval before it checks again.
                    wait(TheLinkConstant.PARKING_NO_NETWORK_DOWNLOAD_RETRY_INTERVAL);
                    retryTimesCounter++;
                } catch (Exception e) {
                }
            }
        }

        // Readiness is checked again only to choose the log message; both outcomes end in
        // stopSelf.
        if (isAllDataReady()) {
            DebugLogger.d(ParkMyCarDownloadDataService.class.getSimpleName(),
                    "ParkMyCarDownloadDataService: stopSelf [all data ready]" + new Date(System.currentTimeMillis()));
        } else {
            DebugLogger.d(ParkMyCarDownloadDataService.class.getSimpleName(),
                    "ParkMyCarDownloadDataService: stopSelf [time out]" + new Date(System.currentTimeMillis()));
        }

        stopSelf();
    }

    private boolean isAllDataReady() {
        // Both the beacon record and the map file must be present; the map check is skipped when
        // the record is missing.
        return BeaconUtils.isBeaconDataReady(getApplicationContext()) && BeaconUtils.isMapFileReady(getApplicationContext());
    }

    private void downloadBeaconData() {
        DebugLogger.d(ParkMyCarDownloadDataService.class.getSimpleName(),
                "ParkMyCarDownloadDataService: downloadBeaconData start");
        // Read before the request is built, so getParams can send the stored beacon code.
        final BeaconCubeRawInfo beaconCubeRawInfo = BeaconUtils.restoreBeaconCubeRawInfo(getApplicationContext());

        if (!BeaconUtils.isBeaconDataReady(getApplicationContext())) {
            RequestQueue requestQueue = VolleyUtil.getQueue();
            String postfix = "/api/carPark/beaconCube";
            String API = TheLinkApiConfig.API_DOMAIN + postfix;


            StringRequest request = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Cleared first, so every path below that fails lets the next pass retry; only
                    // a complete, usable record sets the flag again.
                    isCurrentDownloadInProgress = false;
                    if (null != response) {
                        DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // GA Logging
                        GAManager.sendScreenViewWithCustomDimension(ParkMyCarDownloadDataService.this.getApplication(),
                                "Park My Car (parking location record)", GAManager.getGADataList(jsonObject));

                        // The GA screen view above is sent before this null check, so it is logged
                        // even when the body was not JSON.
                        if (jsonObject != null) {
                            JSONObject dataJO = jsonObject.optJSONObject("data");
                            String status = jsonObject.optString("status");

                            if (dataJO != null && status.equals(TheLinkConstant.NORMAL_CONNECTION_STATUS)) {
                                BeaconCubeData mBeaconCubeData = BeaconCubeData.parseFrom(dataJO);
                                // A record with no floor-plan name is neither stored nor followed
                                // by a map download. The flag stays clear, so the next pass asks
                                // for it again.
                                if (mBeaconCubeData != null && !TextUtils.isEmpty(mBeaconCubeData.getCarParkFloorPlan())) {
                                    BeaconUtils.storeBeaconCubeData(getApplicationContext(), mBeaconCubeData);

                                    DebugLogger.d(ParkMyCarDownloadDataService.class.getSimpleName(),
                                            "ParkMyCarDownloadDataService: downloadBeaconData finish");

                                    // Set again so the loop keeps waiting through the map
                                    // download; the map task's callbacks clear it.
                                    isCurrentDownloadInProgress = true;
                                    downloadMap();
                                }

                            } else {
                                // A response without data or with another status replaces the
                                // stored raw info with null, and the loop retries after the
                                // interval.
                                BeaconUtils.storeBeaconCubeRawInfo(getApplicationContext(), null);
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // An error only clears the flag, and the next pass after the retry interval
                    // sends a new request.
                    isCurrentDownloadInProgress = false;

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getApplicationContext());
                    // The code is sent only when stored raw info with a non-null code exists;
                    // otherwise only the base params go.
                    if (beaconCubeRawInfo != null && beaconCubeRawInfo.getBeaconCode() != null) {
                        params.put("code", beaconCubeRawInfo.getBeaconCode());
                    }
                    return params;
                }
            };
            requestQueue.add(request);
        } else {
            // The record is already stored, so no request is queued and the map download starts
            // directly.
            downloadMap();

            DebugLogger.d(ParkMyCarDownloadDataService.class.getSimpleName(),
                    "ParkMyCarDownloadDataService: downloadBeaconData finish");
        }

    }


    private void downloadMap() {
        BeaconCubeData mBeaconCubeData = BeaconUtils.restoreBeaconCubeData(getApplicationContext());
        // Without a stored record there is no floor-plan name, so the method returns and leaves
        // the flag as it was.
        if (mBeaconCubeData == null) {
            return;
        }

        DebugLogger.d(ParkMyCarDownloadDataService.class.getSimpleName(),
                "ParkMyCarDownloadDataService: downloadMap start");

        //Download SVG
        DownloadSVGFloorPlanTask mTask = new DownloadSVGFloorPlanTask();
        // The floor-plan name is appended to the SVG hosting base and also used as the local
        // filename; a name P1.svg is fetched from the base plus P1.svg and saved as P1.svg.
        String[] urls = new String[]{TheLinkApiConfig.getSVGFileHosting() + mBeaconCubeData.getCarParkFloorPlan()};
        mTask.setmContext(getApplicationContext());
        mTask.setLocalFilename(mBeaconCubeData.getCarParkFloorPlan());
        mTask.setListener(new DownloadSVGFloorPlanListener() {
            @Override
            public void onFinishDownload(Bitmap mBitmap) {
                // Finish and error both clear the flag, so the loop retries a failed map download
                // while the map file is still missing.
                isCurrentDownloadInProgress = false;

                DebugLogger.d(ParkMyCarDownloadDataService.class.getSimpleName(),
                        "ParkMyCarDownloadDataService: downloadBeaconData finish");
            }

            @Override
            public void onUpdateProgress(String progressString) {

            }

            @Override
            public void onError(String reason) {
                isCurrentDownloadInProgress = false;

                DebugLogger.d(ParkMyCarDownloadDataService.class.getSimpleName(),
                        "ParkMyCarDownloadDataService: downloadBeaconData onError");
            }
        });
        mTask.execute(urls);
    }
}
