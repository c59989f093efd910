/*
 * Runs a background beacon scan and turns each scan update into broadcasts and, at most once per
 * refresh, a server callback. onCreate builds the BeaconManager and installs the listener,
 * onStartCommand restarts the scan on every start, and onDestroy or onUnbind stop it. Each refresh
 * broadcasts all visible beacons and picks the nearest one. If that beacon's UUID matches a fixed
 * mall UUID, it is posted through a Volley queue that is created on first use and released on
 * destroy. Add and remove events become zone broadcasts only for the MACs in interestedBeacon.
 */
package hk.com.cyroren.link.service.beacon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.NorviNia.NorviNia;
import com.NorviNia.BeaconManager;
import com.NorviNia.BeaconManagerListener;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.LoginUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans for beacons in the background and broadcasts "com.norvinia" intents: a heartbeat with
 * every beacon seen, plus enter and leave events for the MACs in interestedBeacon.
 */
public class BeaconService extends Service {

	/**
	 * Created in onCreate, which Android runs before onStartCommand, onUnbind or onDestroy, all of
	 * which use it without a null check.
	 */
	private BeaconManager mgr;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Created by the first mall-beacon report and set to null in onDestroy, so a later report
	 * builds a fresh queue.
	 */
	private RequestQueue mRequestQueue;

	private boolean isScreenEnabled;
	private boolean isVibratedEnabled;

	private Button btn_scan;
	private TextView txt_debug;

	/**
	 * MACs are written as upper-case hex with no separators, and isBeaconValid compares them
	 * exactly, so a MAC reported in another case or format never triggers zone broadcasts.
	 */
	private String[] interestedBeacon = { "F413BF9C65BD", "E9B0E9BD0208",
			"E4A0311AFEE5", "C82ADE191284", "F7620C7DA9BE", "CCF614F1039E" };

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		SharedPreferences settings = getSharedPreferences("beaconcubeScanner", 0);
		this.isScreenEnabled = settings.getBoolean("isScreenOn", false);
		this.isVibratedEnabled = settings.getBoolean("isVibrate", false);
		// The scan is stopped before it is started, so each start command begins a new scan with
		// the BEACON_SCAN_TIMEOUT period.
		this.mgr.stopScan();
		this.mgr.startScan(TheLinkConstant.BEACON_SCAN_TIMEOUT);
		// START_STICKY asks Android to recreate the service after its process is killed and call
		// onStartCommand again, possibly with a null intent; this method never reads the intent.
		return START_STICKY;
	}

	public void onRebind(Intent intent) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.mgr.stopScan();
		// The queue is null when no mall beacon was ever reported, so there is nothing to stop.
		if (this.mRequestQueue != null) {
			this.mRequestQueue.stop();
			this.mRequestQueue = null;
		}
	}

	public boolean onUnbind(Intent intent) {
		this.mgr.stopScan();
		return true;
	}

	public void onCreate() {

		SharedPreferences settings = getSharedPreferences("beaconcubeScanner", 0);
		this.isScreenEnabled = settings.getBoolean("isScreenOn", false);
		this.isVibratedEnabled = settings.getBoolean("isVibrate", false);

		this.mgr = new BeaconManager(this);
		// SERVICE_BEACON_UPDATE_TIME is 30000 ms, which is 30 seconds.
		this.mgr.changeBeaconUpdateInterval(TheLinkConstant.SERVICE_BEACON_UPDATE_TIME);

		this.mgr.mListener = new BeaconManagerListener() {

			@Override
			public void onScanStart() {

			}

			@Override
			public void onScanEnd() {

			}

			@Override
			public void onRefresh() {

				ArrayList<String> maclist = new ArrayList<String>();
				// An empty list leaves closestBeaconIndex at -1, so nothing is reported, but the
				// heartbeat is still sent with an empty list.
				ArrayList<NorviNia> beaconlist = mgr.getBeacons();
				// The 0 here is never compared, because the first beacon overwrites it when i is
				// 0.
				float minDistance = 0.0f;
				int closestBeaconIndex = -1;

				for (int i = 0; i < beaconlist.size(); i++) {
					DebugLogger.i(getClass().getSimpleName(), "beacon test macid:"
							+ beaconlist.get(i).mac_address);
					DebugLogger.i(getClass().getSimpleName(), "beacon test uuid:"
							+ beaconlist.get(i).uuid);
					DebugLogger.i(getClass().getSimpleName(), "beacon test connectable:"
							+ beaconlist.get(i).connectable);
					DebugLogger.i(getClass().getSimpleName(), "beacon test RSSI:"
							+ beaconlist.get(i).RSSI);
					DebugLogger.i(getClass().getSimpleName(), "beacon test distance:"
							+ beaconlist.get(i).distance + " mac:"
							+ beaconlist.get(i).mac_address);

					// Only a strictly smaller distance replaces the minimum, so on ties the
					// earlier beacon wins; distances 3.2, 1.5, 1.5 give index 1.
					if (i == 0) {
						minDistance = beaconlist.get(0).distance;
						closestBeaconIndex = 0;
					} else {
						if (minDistance > beaconlist.get(i).distance) {
							minDistance = beaconlist.get(i).distance;
							closestBeaconIndex = i;
						}
					}

					// Each heartbeat entry is mac,uuid, one per beacon in list order, including
					// beacons outside interestedBeacon.
					String data = beaconlist.get(i).mac_address + ","
							+ beaconlist.get(i).uuid;
					maclist.add(data);
				}

				// Report the closest beacon if it belongs to the mall
				if (closestBeaconIndex >= 0) {
					NorviNia closestBeacon = beaconlist.get(closestBeaconIndex);
					// Only the nearest beacon is checked on each refresh, so a mall beacon that is
					// not the nearest is not reported.
					checkBeaconIsMallBeacon(closestBeacon);
				}

				// HeartBeat Broadcast
				Intent intent = new Intent("com.norvinia");
				intent.putExtra("action", "heartbeat");
				intent.putExtra("beaconlist", maclist);
				sendBroadcast(intent);
			}

			@Override
			public void onDeviceAdd(NorviNia beacon) {

				// The MAC must be in the allow list, but the broadcast carries the beacon's minor
				// value, not its MAC.
				if (isBeaconValid(beacon.mac_address)) {
					// Entering interested zone Broadcast
					Intent intent = new Intent("com.norvinia");
					intent.putExtra("action", "inzone");
					intent.putExtra("beaconid", beacon.minor);
					sendBroadcast(intent);
				}
			}

			@Override
			public void onDeviceRemoved(NorviNia beacon) {

				if (isBeaconValid(beacon.mac_address)) {
					// Leaving interested zone Broadcast
					Intent intent = new Intent("com.norvinia");
					intent.putExtra("action", "outzone");
					intent.putExtra("beaconid", beacon.minor);
					sendBroadcast(intent);
				}
			}
		};
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void checkBeaconIsMallBeacon(NorviNia beacon) {
		String strUUId = beacon.uuid;
		String strMallUUId = "53684D616C6C4C696E6B686B484B4754";

		// beacon.uuid must not be null, because toLowerCase is called on it. Lowercasing removes
		// only case differences, so a UUID with dashes or other formatting still fails to match.
		String lowerCaseUUid = strUUId.toLowerCase();
		String lowerCaseMallUUid = strMallUUId.toLowerCase();

		DebugLogger.i(getClass().getSimpleName(),
				"sendBeaconData:onResponse lowerCaseUUid" + lowerCaseUUid);
		DebugLogger.i(getClass().getSimpleName(),
				"sendBeaconData:onResponse lowerCaseMallUUid"
						+ lowerCaseMallUUid);

		// The beacon UUID must equal the mall UUID, ignoring case.
		if (lowerCaseMallUUid.equals(lowerCaseUUid)) {
			// The service itself is passed as the Context for creating the Volley queue.
			sendBeaconData(beacon.uuid, beacon.mac_address, this);
		}
	}

	/**
	 * Only queues the request and returns; the response or error arrives later through the
	 * listeners below, which just parse and log.
	 */
	public void sendBeaconData(final String uuid, final String macAddress, final Context context) {
		DebugLogger.i(getClass().getSimpleName(), "sendBeaconData:onResponse uuid"
				+ uuid);
		// Without a MAC address no request is built. One Volley queue is created and reused.
		if (!TextUtils.isEmpty(macAddress)) {
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(context);
			}
			RequestQueue requestQueue = mRequestQueue;
			String postfix = "/api/user/geoOrBeaconCallback";
			// The path is appended directly to API_DOMAIN, so the domain must not end with a
			// slash.
			String API = TheLinkApiConfig.API_DOMAIN + postfix;

			DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);
			StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					JSONObject jsonObject = null;
					try {
						// A body that is not valid JSON is only printed, and the raw response is
						// still logged afterwards.
						jsonObject = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonObject != null) {
						JSONObject dataJO = jsonObject.optJSONObject("data");
					}
					DebugLogger.i(getClass().getSimpleName(), "sendBeaconData:onResponse response" + response);
					DebugLogger.i(getClass().getSimpleName(), "sendBeaconData:onResponse");

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					DebugLogger.i(getClass().getSimpleName(), "sendBeaconData:onErrorResponse");
				}
			}) {

				@Override
				protected Map<String, String> getParams() {
					// Volley calls getParams when it builds the request body. Empty uuid or
					// macAddress values are left out instead of being sent as blank fields.
					HashMap<String, String> params = TheLinkApiConfig.getBaseParams(context);
					if (!TextUtils.isEmpty(uuid)) {
						params.put("udid",uuid);
					}
					if (!TextUtils.isEmpty(macAddress)) {
						params.put("beaconCubeCode",macAddress);
					}

					String accessToken = LoginUtils.getAccessToken(context);
					// When LoginUtils gives no token, the request goes with only the base params
					// and beacon fields.
					if (accessToken != null)
						params.put("accessToken",accessToken);
					return params;
				}
			};
			requestQueue.add(request);

		}
	}

	/**
	 * Linear, case-sensitive scan of interestedBeacon; a null macid returns false because
	 * String.equals(null) is false.
	 */
	private boolean isBeaconValid(String macid) {
		for (int i = 0; i < this.interestedBeacon.length; i++) {
			if (this.interestedBeacon[i].equals(macid)) {
				return true;
			}
		}
		return false;
	}
}
