/*
 * Shows one map location. readExtras copies the marker coordinates, the title and text lines, a
 * from-shop flag and a serialized data-collection string from the intent into fields. onCreate
 * then passes all of them to SingleLocationMapFragment.newInstance, and a non-null title also
 * becomes the action bar title. Coordinates of exactly 0.0, 0.0 are treated as missing and close
 * the activity.
 */
package hk.com.cyroren.link.activity;

import android.os.Bundle;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.other.single_location_map.SingleLocationMapFragment;
import hk.com.cyroren.link.utils.DebugLogger;

public class SingleLocationMapActivity extends BaseActivity {

	public static final String EXTRA_MARKER_LAT = "EXTRA_MARKER_LAT";
	public static final String EXTRA_MARKER_LNG = "EXTRA_MARKER_LNG";
	public static final String EXTRA_TEXT_TITLE = "EXTRA_TEXT_TITLE";
	public static final String EXTRA_TEXT_LINE1 = "EXTRA_TEXT_LINE1";
	public static final String EXTRA_TEXT_LINE2 = "EXTRA_TEXT_LINE2";
	public static final String EXTRA_IS_OPEN_FROM_SHOP = "EXTRA_IS_OPEN_FROM_SHOP";
	public static final String EXTRA_GSON_GA_DATA_COLLECTION = "EXTRA_GSON_GA_DATA_COLLECTION";

	private double markerLat;
	private double markerLng;
	private String title;
	private String line1Str;
	private String line2Str;
	private boolean isOpenFromShop;
	private String gsonGADataCollection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		readExtras();

		if (title != null) {
			this.setActionBarConfig(getSupportActionBar(), this, title);
		}

		// getDouble returns 0.0 for an absent key, and the fields default to 0.0 when there are no
		// extras, so both being zero means no location was supplied; a real point at latitude 0
		// and longitude 0 takes the same path. The else branch ensures no fragment is shown after
		// finish.
		if (markerLat == 0.0 && markerLng ==0.0  ) {
			DebugLogger.d("Error", "The paramaters should not be empty.");
			finish();
		}  else{
			goFragment(SingleLocationMapFragment.newInstance(title, line1Str, line2Str,
										markerLat, markerLng, isOpenFromShop, gsonGADataCollection) );
		}
	}

	/**
	 * Fills the fields only when extras exist; otherwise all stay at their defaults (0.0, null,
	 * false), which sends onCreate down the finish path.
	 */
	private void readExtras() {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			this.markerLat = mBundle.getDouble(EXTRA_MARKER_LAT);
			this.markerLng = mBundle.getDouble(EXTRA_MARKER_LNG);

			this.title = mBundle.getString(EXTRA_TEXT_TITLE);
			this.line1Str = mBundle.getString(EXTRA_TEXT_LINE1);
			this.line2Str = mBundle.getString(EXTRA_TEXT_LINE2);

			this.isOpenFromShop = mBundle.getBoolean(EXTRA_IS_OPEN_FROM_SHOP, false);
			// Null when absent, and the fragment then receives null.
			this.gsonGADataCollection = mBundle.getString(EXTRA_GSON_GA_DATA_COLLECTION, null);
		}
	}
}
