/*
 * Shows directions from the current position to a car park passed as a JSON string. Latitude,
 * longitude and the car park JSON come from the intent extras. The screen closes when the JSON is
 * missing or both coordinates are 0; otherwise all three go to DirectionMapFragment.
 */
package hk.com.cyroren.link.activity;

import android.os.Bundle;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.other.direction.DirectionMapFragment;
import hk.com.cyroren.link.utils.DebugLogger;

public class DirectionMapActivity extends BaseActivity {

    public static final String EXTRA_CURRENT_POSITION_LAT = "EXTRA_CURRENT_POSITION_LAT";
    public static final String EXTRA_CURRENT_POSITION_LNG = "EXTRA_CURRENT_POSITION_LNG";
    public static final String EXTRA_DESTINATION_CARPARK = "EXTRA_DESTINATION_CARPARK";

    private double currentPosLat = 0;
    private double currentPosLng = 0;
    private String gsonCarPark;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        setActionBarConfig(getSupportActionBar(), this, getString(R.string.direction_map_title));

        readExtras();

        // Both coordinates equal to 0 is treated as "no position", e.g. absent extras give 0.0 and
        // 0.0. The fragment is loaded only in the else branch, so finish() needs no return.
        if((currentPosLat == 0 && currentPosLng == 0) || gsonCarPark == null){
            DebugLogger.d("Error", "The paramaters should not be empty.");
            finish();
        }else{
            goFragment(DirectionMapFragment.newInstance(getString(R.string.parking_perk), currentPosLat, currentPosLng, gsonCarPark));
        }
    }

    private void readExtras(){
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // getDouble returns 0.0 for an absent key, which the check in onCreate treats as
            // missing.
            currentPosLat = mBundle.getDouble(EXTRA_CURRENT_POSITION_LAT);
            currentPosLng = mBundle.getDouble(EXTRA_CURRENT_POSITION_LNG);
            gsonCarPark = mBundle.getString(EXTRA_DESTINATION_CARPARK);
        }
    }
}
