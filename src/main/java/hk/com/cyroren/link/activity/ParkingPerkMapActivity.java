/*
 * Shows a map fragment for one car park, chosen by an ID from the launch intent, and supplies
 * location services to it through the LocationAwareInterface methods. onCreate builds the
 * fragment, creates and connects a Google API client, and prepares a location request. Updates
 * start once the client connects, stop on pause and start again on resume.
 * doSomethingRequireLocation checks that the providers are on and reads the last known fix. It
 * then passes that fix to the caller's event, shows a no-signal dialog, or asks the user to enable
 * location. Without a valid car park ID the activity closes at once.
 */
package hk.com.cyroren.link.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.cyroren.R;

import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.fragment.menu.parking_perk.ParkingPerkMapFragment;
import hk.com.cyroren.link.locale.LocaleManager;
import hk.com.cyroren.link.main.LocationAvailableEvent;
import hk.com.cyroren.link.main.LocationAwareInterface;
import hk.com.cyroren.link.utils.DebugLogger;

public class ParkingPerkMapActivity extends BaseActivity implements LocationAwareInterface {

	public static final String EXTRA_CARPARK_ID = "EXTRA_CARPARK_ID";
	public static final String EXTRA_REGION_NAME = "EXTRA_REGION_NAME";

	/**
	 * -1 means no car park was given; onCreate only goes on when readExtras has replaced it.
	 */
	private int carParkID = -1;
	private String regionName = null;

	private LocationManager mLocationManager;

	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;
	private boolean isLocationAvailable = false;
	private Location mLastLocation;
	private boolean mRequestingLocationUpdates = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		readExtras();

		setActionBarConfig(getSupportActionBar(), this, getString(R.string.car_park_location));
		// The fragment, the API client and the location request are only created in this branch,
		// so on the finish() path they all stay null.
		if (carParkID != -1) {
			ParkingPerkMapFragment frag = (ParkingPerkMapFragment) ParkingPerkMapFragment.newInstance(ParkingPerkMapFragment.class.getName());
			frag.setCarParkId(carParkID);
			// A null or empty name stops at TextUtils.isEmpty, so trim() never runs on null; a
			// name of only spaces, such as "  ", trims to length 0 and is not passed on.
			if (!TextUtils.isEmpty(regionName) && regionName.trim().length() > 0) {
				frag.setRegionName(regionName);
			}
			goFragment(frag);
			buildGoogleApiClient();
			createLocationRequest();
		}
		else {
			DebugLogger.d("Error", "The paramaters should not be empty.");
			finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		LocaleManager.checkDeviceIsUpdate(this);
		// Updates restart here only when the client is already connected; a client that is still
		// connecting starts them from onConnected instead.
		if (mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {
			startLocationUpdates();
		}
		DebugLogger.i(getClass().getSimpleName(), "ParkingPerkMapActivity:onResume");
	}

	@Override
	protected void onDestroy() {
		// This null check covers the path where onCreate called finish() before any client was
		// built.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		super.onDestroy();
	}

	protected synchronized void buildGoogleApiClient() {
		// The registered callbacks decide what happens after connect(): success starts location
		// updates, and failure or suspension is only logged.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(mGoogleConnectionCallbacks).addOnConnectionFailedListener(mGoogleOnConnectionFailedListener).addApi(LocationServices.API).build();
		mGoogleApiClient.connect();
	}

	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		// Set the desired interval for active location updates, in milliseconds.
		mLocationRequest.setInterval(10000);
		// Set the fastest rate for active location updates. Updates will never be more frequent than this value, in milliseconds
		mLocationRequest.setFastestInterval(5000);
		// Sets the priority of the request.
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	@Override
	public void onPause() {
		DebugLogger.i(getClass().getSimpleName(), "Main:onPause");
		// Removal uses the same callback object that startLocationUpdates registered, and it runs
		// only while the client is connected.
		if (mGoogleApiClient != null && mLocationCallback != null) {
			if (mGoogleApiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationCallback);
			}
		}
		super.onPause();
	}

	private void readExtras() {
		Bundle mBundle = getIntent().getExtras();

		if (mBundle != null) {
			// A bundle without this key gives -1, so the -1 check in onCreate rejects it as well.
			carParkID = mBundle.getInt(EXTRA_CARPARK_ID, -1);
			regionName = mBundle.getString(EXTRA_REGION_NAME);
		}
	}

	@Override
	public void startLocationUpdates() {
		// A null looper makes the fused API deliver results on the calling thread's looper. Those
		// results go to mLocationCallback, which keeps nothing, so fixes are read back through
		// getLastLocation.
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationCallback, null);
	}

	@Override
	public boolean isLocationAvailable() {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		// Both the GPS and the network provider must be enabled; either one alone counts as
		// unavailable.
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public Location getLastLocation() {
		// If this call throws, the field keeps the fix from the last successful call, which may
		// still be null.
		try {
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mLastLocation != null) {
			DebugLogger.d(GoogleApiClient.class.getSimpleName(), "getLastLocation: " + mLastLocation.toString());
		}

		return mLastLocation;
	}

	@Override
	public void requestLocationEnable() {
		String msg = getResources().getString(R.string.alert_gps);
		String leftBtnStr = getResources().getString(R.string.cancel);
		String rightBtnStr = getResources().getString(R.string.setting);

		// The cancel button has no listener and only closes the dialog; the settings button opens
		// the system location settings screen.
		AlertDialogFragment.showTwoBtnDialog(msg, leftBtnStr, null, rightBtnStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		}).show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
	}

	@Override
	public void onNoPositionFound() {
		String msg2 = getResources().getString(R.string.main_map_no_signal);
		String btnStr = getResources().getString(R.string.ok);

		// The single OK button has no listener, so tapping it only closes the dialog.
		AlertDialogFragment.showOneBtnDialog(msg2, btnStr, null).show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
	}

	@Override
	public void doSomethingRequireLocation(LocationAvailableEvent todoEvent) {
		if (!isLocationAvailable()) {
			requestLocationEnable();
		}
		else {
			// Updates are requested, once the client is connected, before the cached fix is read.
			// When no fix exists yet, the user sees the no-signal dialog rather than waiting for a callback.
			if (mGoogleApiClient.isConnected()) {
				startLocationUpdates();
			}
			// This local variable hides the field of the same name, but getLastLocation has
			// already stored the same value in the field.
			Location mLastLocation = getLastLocation();
			if (mLastLocation == null) {
				onNoPositionFound();
			}
			else {
				todoEvent.doIfLocationAvailable(mLastLocation);
			}
		}
	}

	/**
	 * onConnected is where updates first start after connect() in buildGoogleApiClient succeeds;
	 * it relies on mLocationRequest having been created by then.
	 */
	private GoogleApiClient.ConnectionCallbacks mGoogleConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
		@Override
		public void onConnected(Bundle bundle) {
			DebugLogger.d(GoogleApiClient.class.getSimpleName(), "onConnected");
			startLocationUpdates();
		}

		@Override
		public void onConnectionSuspended(int i) {
			DebugLogger.d(GoogleApiClient.class.getSimpleName(), "onConnectionSuspended");
		}
	};

	private GoogleApiClient.OnConnectionFailedListener mGoogleOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			DebugLogger.d(GoogleApiClient.class.getSimpleName(), "onConnectionFailed");
		}
	};

	/**
	 * Both overrides only defer to the superclass, so location results delivered here are not
	 * stored or forwarded.
	 */
	private LocationCallback mLocationCallback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult locationResult) {
			super.onLocationResult(locationResult);
		}

		@Override
		public void onLocationAvailability(LocationAvailability locationAvailability) {
			super.onLocationAvailability(locationAvailability);
		}
	};
}
