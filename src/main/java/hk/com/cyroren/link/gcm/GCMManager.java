/*
 * Registers the device with Google Cloud Messaging on a background thread, stores the returned id
 * together with the current app version code in a private SharedPreferences file, and posts the id
 * to the server. getRegistrationId reads the stored id back but returns "" when the stored version
 * code differs from the current one, so callers can tell when to register again. The preference
 * accessors are synchronized on the class and read GeneralUtils.applicationContext, which must be
 * set before any of them runs. The GoogleCloudMessaging instance is created on the first
 * registration and then reused.
 */
package hk.com.cyroren.link.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.custom.ResponseListener;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.VolleyUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description
 * GCMManager.java manages GCM and save the GCM ID in SharedPreferences.
 * **/

public class GCMManager {

    /**
     * Passed to gcm.register to name the sender the registration is made for.
     */
    public final static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Name of the private preference file that getGCMId, setGCMId and getGCMRegVersion all read or
     * write.
     */
    private static final String GCM_DATA = "GCM_DATA";
    private static final String GCM_ID = "GCM_ID";
    //keep GCM ID reg version
    public final static String GCM_REG_VERSION = "GCM_REG_VERSION";

    /**
     * Created on the first registerGCMId call and kept for later calls.
     */
    private static GoogleCloudMessaging gcm = null;

    //check if device supports GCM.
    public static boolean checkPlayServices(Context context) {
        // True only for ConnectionResult.SUCCESS. A user-recoverable error returns false without
        // logging, and no dialog is shown here.
        boolean ret = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                DebugLogger.i("GCM not support for this device.");
            }
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * If nothing was ever stored, the version read is Integer.MIN_VALUE, so the result is ""
     * rather than null unless the current version code happens to equal that value. Example:
     * stored version 5 and current version 6 gives "", so the caller must register again.
     */
    public static String getRegistrationId(){
        String ret = getGCMId();
        int registeredVersion = getGCMRegVersion();
        int currentVersion = GeneralUtils.getAppVersionCode();
        if (registeredVersion != currentVersion) {
            DebugLogger.i("GCM app version changed.");
            ret = "";
        }

        return ret;
    }


    public static void registerInBackground(Context context){
    }

    /**
     * Runs on an AsyncTask because gcm.register makes a blocking network call. A non-empty id is
     * saved locally before it is sent, so the local copy exists even if the upload fails. The
     * upload passes a null listener, so its outcome is not reported here. An IOException is only
     * printed, and nothing is stored.
     */
    public static void registerGCMId(final Context context) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    String regid = gcm.register(SENDER_ID);
                    DebugLogger.d(GcmIntentService.class.getSimpleName(), "gcm id"+regid);
                    if( !TextUtils.isEmpty(regid) ) {
                        setGCMId(regid);
                        sendGCMIdToServer(context, regid, null);
                    }

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String s) {

            }
        }.execute(null, null, null);
    }

    public synchronized static String getGCMId() {
        SharedPreferences gcmInfo = GeneralUtils.applicationContext.getSharedPreferences(GCM_DATA,
                Activity.MODE_PRIVATE);
        return gcmInfo.getString(GCM_ID, null);
    }

    /**
     * Writes the current version code next to the id so that getRegistrationId can detect a later
     * app update. commit writes synchronously before returning.
     */
    public synchronized static void setGCMId(String gcmId) {
        SharedPreferences gcmInfo = GeneralUtils.applicationContext.getSharedPreferences(GCM_DATA,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = gcmInfo.edit();
        editor.putString(GCM_ID, gcmId);
        editor.putInt(GCM_REG_VERSION, GeneralUtils.getAppVersionCode());
        editor.commit();
    }

    public synchronized static int getGCMRegVersion() {
        SharedPreferences gcmInfo = GeneralUtils.applicationContext.getSharedPreferences(GCM_DATA,
                Activity.MODE_PRIVATE);
        // Integer.MIN_VALUE marks "never registered" for the comparison in getRegistrationId.
        return gcmInfo.getInt(GCM_REG_VERSION, Integer.MIN_VALUE);

    }

    /**
     * The request goes on the app's shared queue. responseListener may be null. Success is
     * reported only when the body parses as JSON; an unparsable body calls no listener at all.
     */
    public static void sendGCMIdToServer(final Context context, final String gcmId, final ResponseListener responseListener) {
        RequestQueue requestQueue = VolleyUtil.getQueue();
        String postfix = "/api/user/pushToken";
        // The full URL is API_DOMAIN with the fixed path appended.
        String API = TheLinkApiConfig.API_DOMAIN + postfix;
        DebugLogger.i(GCMManager.class.getSimpleName(), "API push token:" + API);
        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if( json != null ) {
                            json.optJSONObject("data");
                            DebugLogger.i(getClass().getSimpleName(), "push token success");
                            if( responseListener != null ) {
                                responseListener.responseDone(true);
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures report false, but only when a listener was
                        // supplied.
                        if( responseListener != null ) {
                            responseListener.responseDone(false);
                        }
                    }
                }) {

            @Override
            protected Map<String,String> getParams(){
                // Volley calls getParams when it builds the request body, so the base parameters
                // are fetched then, and the captured gcmId is added as pushToken.
                Map<String,String> params = TheLinkApiConfig.getBaseParams(context);
                params.put("pushToken", gcmId);
                DebugLogger.i(getClass().getSimpleName(), "push token success gcmid:" + gcmId);
                DebugLogger.d("call api pushToken", "pushToken API params : " + params.toString());
                return params;
            }
        };
        requestQueue.add(request);
    }

}
