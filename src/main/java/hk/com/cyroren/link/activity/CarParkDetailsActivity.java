/*
 * Opens the car park details fragment for an ID and title passed in the intent extras. An ID of
 * -1, whether missing or passed explicitly, closes the screen after logging an error. The title
 * drives both the action bar and the fragment.
 */
package hk.com.cyroren.link.activity;

import android.os.Bundle;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.other.carpark_details.CarParkDetailsFragment;
import hk.com.cyroren.link.utils.DebugLogger;

public class CarParkDetailsActivity extends BaseActivity {

    public static final String EXTRA_CARPARK_ID = "EXTRA_CARPARK_ID";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    /**
     * -1 marks "no car park". readExtras keeps -1 when there are no extras or the key is absent.
     */
    private int carParkID = -1;
    private String title = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        readExtras();

        // A null title, which happens when extras are missing, makes the bar show the logo.
        setActionBarConfig(getSupportActionBar(), this, title);

        if(carParkID != -1){
            goFragment(CarParkDetailsFragment.newInstance(title, carParkID));
        } else{
            DebugLogger.d("Error", "The paramaters should not be empty.");
            finish();
        }
    }

    private void readExtras(){
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            carParkID = mBundle.getInt(EXTRA_CARPARK_ID, -1);
            title = mBundle.getString(EXTRA_TITLE);
        }
    }


}
