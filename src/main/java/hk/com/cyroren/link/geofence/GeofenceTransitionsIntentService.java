/*
 * Handles geofencing events delivered by Location Services. An enter or exit transition sends the
 * triggering latitude, longitude and the state "enter" or "exit" to the server through the shared
 * Volley queue. Error events and other transition types are only logged. The HTTP response is
 * logged and never affects the service.
 */
package hk.com.cyroren.link.geofence;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.LoginUtils;
import hk.com.cyroren.link.utils.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class receives transition events from Location Services, in the
 * form of an Intent containing the transition type and geofence id(s) that triggered
 * the transition. The IntentService then sends the triggering location to the server.
 *
 */
public class GeofenceTransitionsIntentService extends IntentService {
    /**
     * The string names the IntentService worker thread.
     */
    public GeofenceTransitionsIntentService() {
        super("geofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // An error event sends no request.
        if (geofencingEvent.hasError()) {
            DebugLogger.i(this.getClass().getSimpleName(), "onHandleIntent:geofencingEvent.hasError()");
        } else {
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            // Other transitions, such as dwell, fall through to the log-only branch.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                getGeofenceTransitionDetails(this, geofenceTransition, triggeringGeofences);
                String geofenceTransitionString = getTransitionString(geofenceTransition);
                DebugLogger.i(this.getClass().getSimpleName(), "onHandleIntent:geofenceTransitionString:" + geofenceTransitionString);
                DebugLogger.i(this.getClass().getSimpleName(), "onHandleIntent:triggeringGeofences size:"+ triggeringGeofences.size());
                DebugLogger.i(this.getClass().getSimpleName(), "onHandleIntent:getLongitude:"+ geofencingEvent.getTriggeringLocation().getLongitude());
                DebugLogger.i(this.getClass().getSimpleName(), "onHandleIntent:getLatitude:"+ geofencingEvent.getTriggeringLocation().getLatitude());

                DebugLogger.i(this.getClass().getSimpleName(), "onHandleIntent:enter and exit");
                // The coordinates come from getTriggeringLocation, not from the geofence centres,
                // so they report where the device was when the transition fired.
                sendGeoOrBeaconData(geofencingEvent.getTriggeringLocation().getLatitude(), geofencingEvent.getTriggeringLocation().getLongitude(), geofenceTransitionString,this);

            } else {
                DebugLogger.i(this.getClass().getSimpleName(), "onHandleIntent:no Transition");
            }
        }
    }

    /**
     * Example: an ENTER transition triggered by ids "A" and "B" gives "enter: A, B".
     */
    private String getGeofenceTransitionDetails(Context context, int geofenceTransition, List<Geofence> triggeringGeofences) {
        String geofenceTransitionString = getTransitionString(geofenceTransition);

        // Get the Ids of each geofence that was triggered.
        ArrayList triggeringGeofencesIdsList = new ArrayList();
        for (Geofence geofence : triggeringGeofences) {
            triggeringGeofencesIdsList.add(geofence.getRequestId());
        }
        String triggeringGeofencesIdsString = TextUtils.join(", ", triggeringGeofencesIdsList);
        return geofenceTransitionString + ": " + triggeringGeofencesIdsString;
    }

    /**
     * Any type other than enter or exit maps to "", and sendGeoOrBeaconData then omits the state
     * parameter.
     */
    private String getTransitionString(int transitionType) {
        String value = "";
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                value = "enter";
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                value = "exit";
                break;
        }
        return value;
    }

    /**
     * @param enterOrExit : enter / exit
     */
    public void sendGeoOrBeaconData(final double lat, final double lng, final String enterOrExit, final Context context) {
        // The request goes on the app's shared queue and is sent
        // asynchronously, so this method returns before any response, which is only logged.
        RequestQueue requestQueue = VolleyUtil.getQueue();
        String postfix = "/api/user/geoOrBeaconCallback";
        String API = TheLinkApiConfig.API_DOMAIN + postfix;
        DebugLogger.i(this.getClass().getSimpleName(), "Api=:" + API);
        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is parsed only as a check. A parse failure is printed, and the
                        // response is still logged below.
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (json != null) {
                            json.optJSONObject("data");
                        }
                        // Inside the anonymous listener, this.getClass() is the listener's own
                        // class, so the log tag is the anonymous class name, not the service's.
                        DebugLogger.i(this.getClass().getSimpleName(), "onHandleIntent:onResponse response"+ response);
                        DebugLogger.i(this.getClass().getSimpleName(), "onHandleIntent:onResponse");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLogger.i(this.getClass().getSimpleName(), "onHandleIntent:onErrorResponse");
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = TheLinkApiConfig.getBaseParams(context);
                // String concatenation turns the doubles into text, so 22.3 is sent as "22.3".
                params.put("latitude", "" + lat);
                params.put("longitude", "" + lng);
                // An empty transition string leaves out the state key entirely instead of sending
                // an empty value.
                if (!TextUtils.isEmpty(enterOrExit)) {
                    params.put("state", enterOrExit);
                }
                // The token is added only when non-null. An empty string would still be sent.
                String accessToken = LoginUtils.getAccessToken(context);
                if( accessToken != null)
                    params.put("accessToken", accessToken);
                return params;
            }
        };
        requestQueue.add(request);
    }
}
