/*
 * Checks that tapping the position image near a geofence does two things: it reports the location
 * to the geoOrBeaconCallback path and raises an alert offering to turn Bluetooth on. It also
 * checks that a same-day tap, or a tap with Bluetooth on, does neither. Before the main screen
 * starts, the test sets up BLE support, a disabled adapter, a stored flag and a last known GPS
 * fix. After each tap it counts the requests StandInServer recorded for that path to see whether
 * the check ran again.
 */
package hk.com.cyroren.link.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.cyroren.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.cyroren.link.AppTest;
import standin.host.Host;
import standin.server.StandInServer;

import java.util.List;
import java.util.Map;

public class BluetoothAlertTest extends AppTest {

    /**
     * Answers the requests StandInServer has recorded for the callback path, so its size is the
     * number of reports made so far.
     */
    private static List<Map<String, String>> logs() {
        return StandInServer.received("/api/user/geoOrBeaconCallback");
    }

    @Test
    public void nearALaunchAppGeofenceTheAlertOffersBluetoothOnceADay() {
        Application app = RuntimeEnvironment.getApplication();
        // The alert path is run with BLE reported present and the adapter off; turning the adapter
        // on later is what stops the report.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Written with commit, which is synchronous, so the flag is stored before the main screen
        // starts.
        app.getSharedPreferences("beaconcubeScanner", Context.MODE_PRIVATE).edit().putBoolean("isRevive", true).commit();
        // 100 m from the launch-app geofence 3 (300 m around 22.2840, 114.2170)
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.2845);
        here.setLongitude(114.2160);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The shadow location manager answers this fix as the last known GPS location, which is
        // why the report below carries latitude 22.2845.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = startToMain();
        // One second of looper steps and real time lets start-up work settle before the first tap.
        Host.run(1000);

        main.findViewById(R.id.position_image).performClick();
        // Host.runUntil throws an AssertionError if no report arrives within WAIT.
        Host.runUntil(() -> logs().size() == 1, WAIT);
        assertEquals("3", logs().get(0).get("geofencingPushNotificationId"));
        assertEquals("22.2845", logs().get(0).get("latitude"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Turn on Bluetooth to record where you parked.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the button click on through the main looper, so the looper must idle
        // before the enable request shows up as the next started activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).peekNextStartedActivity().getAction());

        // not again on the same day, nor with Bluetooth on; again once a day has passed
        main.findViewById(R.id.position_image).performClick();
        // A second tap on the same day leaves the count at one.
        Host.run(1000);
        assertEquals(1, logs().size());
        // Moving the stored alert date back two days (2 × 86,400,000 ms) lifts the once-a-day
        // limit, so Bluetooth being on is the only reason left for the next tap to send nothing.
        app.getSharedPreferences("blueTooth", Context.MODE_PRIVATE).edit()
                .putLong("AlertBlueToothDate", System.currentTimeMillis() - 2 * 86400000L).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main.findViewById(R.id.position_image).performClick();
        Host.run(1000);
        assertEquals(1, logs().size());
        // With the adapter off again and the date already old, the next tap reports a second time.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main.findViewById(R.id.position_image).performClick();
        Host.runUntil(() -> logs().size() == 2, WAIT);
    }
}
