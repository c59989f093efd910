/*
 * Runs the launch screen: a frame animation plays while a settings request fetches version data,
 * and two flags let whichever finishes second call goMainPage, which either asks the user to
 * update or opens the agreement or main screen. The static getSetting posts the request through
 * the shared Volley queue and stores the parsed VersionSetting in
 * TheLinkApiConfig.globalVersionSettings, which goMainPage, goMarket and getGeofenceList all read.
 * At creation it also connects a Google API client; once connected, it requests the settings again
 * and, on success, registers geofences built from that data. When Bluetooth LE is supported and a
 * preference flag is still unset, it starts the beacon service and then sets the flag.
 */
package hk.com.cyroren.link.main;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.activity.AppAgreementActivity;
import hk.com.cyroren.link.custom.ResponseListener;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.fragment.dialog.services_type.ServiceTypeDialogFragment;
import hk.com.cyroren.link.gcm.GCMManager;
import hk.com.cyroren.link.geofence.GeofenceData;
import hk.com.cyroren.link.geofence.GeofenceTransitionsIntentService;
import hk.com.cyroren.link.locale.LocaleManager;
import hk.com.cyroren.link.pojo.GeofencingPushNotification;
import hk.com.cyroren.link.pojo.VersionSetting;
import hk.com.cyroren.link.service.beacon.BeaconService;
import hk.com.cyroren.link.utils.BeaconUtils;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.LoginUtils;
import hk.com.cyroren.link.utils.VolleyUtil;
import hk.com.cyroren.link.view.splash.AnimationsContainer;
import hk.com.cyroren.link.view.splash.OnAnimationStoppedListener;
import hk.com.cyroren.link.view.splash.SplashGIFView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements ResultCallback<Status>, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private SplashGIFView mSplashGifView;

    /**
     * Set when the animation reaches its one-time stop or fails to start; the settings callback
     * reads it and navigates only if the animation is already done.
     */
    private boolean isPlayVideoDone = false;
    /**
     * Set only on a successful settings response; the animation callback reads it and navigates if
     * the data is already in, otherwise it shows the still image and waits.
     */
    private boolean isGetApiDone = false;

    /**
     * Connected in onCreate and disconnected in onStop; geofences are added only while it is
     * connected.
     */
    private GoogleApiClient googleApiClient;

    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        initLanguage();

        DebugLogger.i(getClass().getSimpleName(), "activity_splash onCreate");

        // 獲取getGoogle Api
        googleApiClient = buildGoogleApiClient();

        // The content root is kept as the parent for the no-network layout shown when the settings
        // request fails.
        view = findViewById(android.R.id.content);

        // 開始動畫
        playSplash();

        // 開始post獲取資料流程
        getSetting();

        // The isRevive flag in this private preferences file records that the beacon scan service
        // was started, so later launches skip starting it again.
        SharedPreferences settings =
                getSharedPreferences("beaconcubeScanner",
                        Context.MODE_PRIVATE);
        boolean startedService = settings.getBoolean("isRevive", false);

        try
        {
            // The service starts only when the device supports Bluetooth LE and the flag is still
            // false; commit writes the flag synchronously. Any exception from these calls is
            // printed and ignored, so the splash flow continues.
            if (BeaconUtils.isBLESupported(this) && startedService==false) {
                startScanService();
                //storage in shared preference
                SharedPreferences.Editor editor= settings.edit();
                editor.putBoolean("isRevive", true);
                editor.commit();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void playSplash() {
        ImageView splashIv = (ImageView) findViewById(R.id.splash_image_view);
        final ImageView quiescenceIv = (ImageView) findViewById(R.id.splash_still_image_view);
        try {
            // The animation drives splashIv frame by frame. For example, if it ends before the
            // settings arrive, the still image is shown and navigation waits for the settings
            // response.
            final AnimationsContainer.FramesSequenceAnimation anim = AnimationsContainer.getInstance().createSplashAnim(splashIv);

            // AnimationStopped only logs; the check that may lead to goMainPage happens in
            // oneTimeStop.
            anim.setmOnAnimationStoppedListener(new OnAnimationStoppedListener() {
                @Override
                public void AnimationStopped() {
                    DebugLogger.i(getClass().getSimpleName(), "splash done");
                }

                @Override
                public void oneTimeStop() {
                    DebugLogger.i(getClass().getSimpleName(), "splash done one");
                    anim.stop();
                    isPlayVideoDone = true;
                    if (isGetApiDone) {
                        goMainPage();
                    } else {
                        quiescenceIv.setVisibility(View.VISIBLE);
                    }
                }
            });
            anim.start();
        } catch (Exception e) {
            // If the animation cannot be created or started, it counts as done, so a successful
            // settings response alone leads to goMainPage.
            e.printStackTrace();
            isPlayVideoDone = true;
            if (isGetApiDone) {
                goMainPage();
            }
        }

    }


    /**
     * Splash-screen wrapper around the static request. Success sets isGetApiDone and navigates if
     * the animation has already ended. Failure shows the no-network layout, whose click hides it
     * and runs this method again, so retries go on until a request succeeds.
     */
    public void getSetting() {
        getSetting(SplashActivity.this, new ResponseListener() {
            @Override
            public void responseDone(boolean isSuccess) {
                if (isSuccess) {
                    isGetApiDone = true;
                    if (SplashActivity.this.isPlayVideoDone) {
                        goMainPage();
                    }
                } else {
                    BaseFragment.showNoNetworkLayout(view, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                             BaseFragment.hideNoNetworkLayout(view);
                            getSetting();
                        }
                    });

                }
            }
        });
    }


    /**
     * Sends the settings request with the method and URL from TheLinkApiConfig and the base
     * parameters for the given context. When a data object parses, the global VersionSetting is
     * replaced before the listener hears true, so listeners can read it at once. A Volley error or
     * missing data gives false and leaves the previous value in place. The listener may be null.
     */
    public static void getSetting(final Context context, final ResponseListener responseListener) {

        // The request goes on the app's shared queue.
        RequestQueue requestQueue = VolleyUtil.getQueue();

        String API = TheLinkApiConfig.getSettingUrl();

        StringRequest stringRequest = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResponse = null;
                        // A body that is not valid JSON, or has no data object, reaches the
                        // listener as false.
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject dataJO = jsonResponse != null ? jsonResponse.optJSONObject("data") : null;
                        if (dataJO != null) {
                            VersionSetting versionSetting =
                                    VersionSetting.parseFrom(dataJO);

                            TheLinkApiConfig.globalVersionSettings = versionSetting;

                            if (responseListener != null) {
                                responseListener.responseDone(true);
                            }
                        } else if (responseListener != null) {
                            responseListener.responseDone(false);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (responseListener != null) {
                    responseListener.responseDone(false);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return TheLinkApiConfig.getBaseParams(context);
            }

        };

        requestQueue.add(stringRequest);
    }

    private void initLanguage() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
        } else if (!Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
        }

        LocaleManager.setInitLanguage(this);
    }


    /**
     * Must run only after a successful getSetting, since it reads globalVersionSettings.
     * Registration with Play services for push messages is tried only when the device is online
     * and the services check passes.
     */
    private void goMainPage() {

        if(GeneralUtils.isDeviceOnline()){
          if(GCMManager.checkPlayServices(getApplicationContext())) {
              GCMManager.registerGCMId(getApplicationContext());
          }
        }

        DebugLogger.i(getClass().getSimpleName(), "goMainPage");

        // Any data URI that launched the activity is only logged here; it is not passed on to the
        // next screen.
        Uri urlData = this.getIntent().getData();

        DebugLogger.i(getClass().getSimpleName(), "action data onCreate");

        if (urlData != null) {

            DebugLogger.i(getClass().getSimpleName(), "action data getPath:" + urlData.getPath());
            DebugLogger.i(getClass().getSimpleName(), "action data getPath: id:" + urlData.getQueryParameter("id"));
        }


        // When an update is needed, both dialog buttons finish this activity: the left one just
        // closes it, and the right one first opens the store or update page.
        if (TheLinkApiConfig.globalVersionSettings.isUpdateNeeded()) {
            String msg =getResources().getString(R.string.alert_update_app);
            String leftBtnStr =getResources().getString(R.string.later);
            String rightBtnStr =getResources().getString(R.string.update_now);

            AlertDialogFragment.showTwoBtnDialog(
                    msg,
                    leftBtnStr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    },
                    rightBtnStr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            goMarket();
                            finish();
                        }
                    }
            ).show(getFragmentManager(), ServiceTypeDialogFragment.class.getSimpleName());
        } else {

            // The stored agreement version defaults to -1 when none was saved. Example: stored 3
            // and server version 3 opens MainActivity; stored 3 and server 4, or nothing stored,
            // opens AppAgreementActivity.
            SharedPreferences settings = getSharedPreferences("TERM_DATA", Activity.MODE_PRIVATE);
            int appAgreementVersion = settings.getInt("TERM_VERSION", -1);

            DebugLogger.i(getClass().getSimpleName(), "appAgreementVersion:" + appAgreementVersion);
            DebugLogger.i(getClass().getSimpleName(), "appAgreementVersion: the link" + TheLinkApiConfig.globalVersionSettings.getAppAgreementVersion());

            Intent intent;
            if(appAgreementVersion == TheLinkApiConfig.globalVersionSettings.getAppAgreementVersion()){
                intent = new Intent(this, MainActivity.class);
            }else{
                intent = new Intent(this, AppAgreementActivity.class);
            }

            // NEW_TASK together with CLEAR_TASK empties the current task, so the next screen
            // becomes its root and Back does not return to the splash.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle b = new Bundle();
            intent.putExtras(b);

            startActivity(intent);
            finish();


        }

    }


    /**
     * Prefers the update URL from the settings. If that URL is empty or null, it opens the store's
     * details page for this package, and falls back to the web page if starting the market: intent
     * throws, as when no app handles that scheme.
     */
    private void goMarket() {
        String appUpdateUrl = TheLinkApiConfig.globalVersionSettings.getAndroidAppUrl();

        if (!TextUtils.isEmpty(appUpdateUrl)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUpdateUrl));
            startActivity(browserIntent);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            } catch (Exception e) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(browserIntent);
            }
        }
    }

    private boolean isShopUpdateDialog(int minVersionCode) {
        return minVersionCode < GeneralUtils.getAppVersionCode();
    }

    /**
     * Connection results arrive through this activity's callbacks, so a successful connect leads
     * to onConnected and from there to the geofence setup.
     */
    protected GoogleApiClient buildGoogleApiClient() {
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
        return mGoogleApiClient;
    }


    /**
     * A request is sent only when the client is connected and there is at least one geofence. The
     * geofence list is rebuilt from the current settings for the size check and again inside
     * getGeofencingRequest. Whether the add succeeded is only logged in onResult.
     */
    public void addGeofences() {
        if (googleApiClient != null) {

            if (!googleApiClient.isConnected()) {
                DebugLogger.i(getClass().getSimpleName(), "buildGoogleApiClient:No connected");
            } else {
                DebugLogger.i(getClass().getSimpleName(), "buildGoogleApiClient:addGeofences:onConnected");
                if (getGeofenceList().size() > 0) {
                    try {
                        LocationServices.GeofencingApi.addGeofences(
                                googleApiClient,
                                getGeofencingRequest(),
                                getGeofencePendingIntent()
                        ).setResultCallback(this); // Result processed in onResult().
                    } catch (SecurityException securityException) {
                        // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
                    }
                }

            }

        }
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(getGeofenceList());

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Gets a PendingIntent to send with the request to add Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the IntentService that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each call,
        // updating its extras instead of creating another.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Turns each geofencing notification in the global settings into a circular region. The region
     * uses the notification id as a string for its key and the distance as its radius, never
     * expires, and watches both entry and exit. A null source list yields an empty list.
     */
    public List<Geofence> getGeofenceList() {
        GeofenceData geofenceData = new GeofenceData();


        List<Geofence> mGeofenceList = new ArrayList<>();

        ArrayList<GeofencingPushNotification> geofencingPushNotificationList = TheLinkApiConfig.globalVersionSettings.getGeofencingPushNotificationList();

        if (geofencingPushNotificationList != null) {
            for (int i = 0; i < geofencingPushNotificationList.size(); i++) {

                Geofence geofence = null;

                try {
                    geofence = new Geofence.Builder()
                            .setRequestId(geofencingPushNotificationList.get(i).getId() + "")
                            .setCircularRegion(geofencingPushNotificationList.get(i).getLatitude(),
                                    geofencingPushNotificationList.get(i).getLongitude(),
                                    geofencingPushNotificationList.get(i).getDistance())
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                            .build();
                } catch (Exception e) {
                    // An entry whose values make the builder throw is logged with its coordinates
                    // and left out, so the result can be shorter than the source list.
                    DebugLogger.i(getClass().getSimpleName(), "Latitude:" + geofencingPushNotificationList.get(i).getLatitude() + " Longitude:" + geofencingPushNotificationList.get(i).getLongitude() + " not add the geofence list");
                    e.printStackTrace();
                }

                if (geofence != null) {
                    mGeofenceList.add(geofence);
                }
            }
        }

        return mGeofenceList;
    }

    /**
     * After this disconnect, a pending settings callback from onConnected finds the client not
     * connected and adds no geofences.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

    }

    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            DebugLogger.i(getClass().getSimpleName(), "buildGoogleApiClient:add geofence Success");
        } else {
            DebugLogger.i(getClass().getSimpleName(), "buildGoogleApiClient:add geofence Fail");
        }
    }


    /**
     * Runs a second settings request, separate from the splash one. On success it registers
     * geofences and calls the login utility with this activity; a failure is ignored.
     */
    @Override
    public void onConnected(Bundle bundle) {
        DebugLogger.i(getClass().getSimpleName(), "buildGoogleApiClient:onConnected");

        getSetting(this, new ResponseListener() {
            @Override
            public void responseDone(boolean isSuccess) {
               if(isSuccess){
                   addGeofences();
                   LoginUtils.clearLoginIfAgreeRegAgreementOutdated(SplashActivity.this);
               }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {
        DebugLogger.i(getClass().getSimpleName(), "buildGoogleApiClient:onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        DebugLogger.i(getClass().getSimpleName(), "buildGoogleApiClient:onConnectionFailed");
    }


    /**
     * Called from onCreate only when the isRevive flag is unset; the service intent is built with
     * the base context.
     */
    public void startScanService() {
        Intent intent = new Intent(getBaseContext(), BeaconService.class);
        startService(intent);

        // Registers for the beacon service's "com.norvinia" broadcasts.
        if (!receiver.isInitialStickyBroadcast()) {
            IntentFilter filter = new IntentFilter("com.norvinia");
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Handles the broadcasts registered in startScanService by comparing the action extra with
     * heartbeat, inzone and outzone. For heartbeat it joins the beaconlist entries, each followed
     * by a newline; for example, [a, b] gives "a\nb\n".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if ((bundle.getString("action")).equals("heartbeat")) {
                    ArrayList<String> beacons = bundle.getStringArrayList("beaconlist");
                    String str = "";
                    for (int i = 0; i < beacons.size(); i++) {
                        str = str + beacons.get(i) + "\n";
                    }
                }

                if ((bundle.getString("action")).equals("inzone")) {
                }

                if ((bundle.getString("action")).equals("outzone")) {
                }
            }
        }
    };
}
