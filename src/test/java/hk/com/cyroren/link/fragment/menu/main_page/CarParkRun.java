package hk.com.cyroren.link.fragment.menu.main_page;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.cyroren.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.RuntimeEnvironment;

import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.main.MainActivity;
import standin.host.Host;

/** What the car park tests share: the device's location, the map stand-in of a screen, the menu, dialogs. */
public final class CarParkRun {

    public static final long WAIT = 30000;
    /** Mong Kok (nearest: car park 3) and Central (nearest: car park 1), about 4 km apart. */
    public static final double[] MONG_KOK = {22.3190, 114.1690}, CENTRAL = {22.2830, 114.1580};

    private CarParkRun() {
    }

    private static LocationManager lm() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** GPS on, network as given, and a fix there (as last known location and as an update); null: no fix. */
    public static void locate(double[] at, boolean network) {
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        if (at != null) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(at[0]);
            l.setLongitude(at[1]);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm()).simulateLocation(l);
        }
    }

    public static void providersOff() {
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /** The map stand-in of the MainPageMapFragment that a screen holds, once it has markers. */
    public static GoogleMap map(final Fragment host) {
        final GoogleMap[] map = new GoogleMap[1];
        Host.runUntil(() -> {
            Fragment f = host.getChildFragmentManager().findFragmentById(R.id.my_map_fragment_container);
            Fragment m = f == null ? null : f.getChildFragmentManager().findFragmentById(R.id.google_map_fragment_container);
            if (m != null) {
                ((SupportMapFragment) m).getMapAsync(g -> map[0] = g);
            }
            return map[0] != null && !map[0].getMarkers().isEmpty();
        }, WAIT);
        return map[0];
    }

    public static Marker marker(GoogleMap map, int carParkId) {
        for (Marker m : map.getMarkers()) {
            if (String.valueOf(carParkId).equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    /** Opens the side menu with the home button and taps the row of the given menu item. */
    public static void menu(MainActivity main, int nameResId) {
        shadowOf(main).clickMenuItem(android.R.id.home);
        final ListView list = (ListView) main.findViewById(R.id.sliding_list_view);
        Host.runUntil(() -> list.getAdapter() != null, WAIT);
        String name = main.getString(nameResId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Host.texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                list.getAdapter().getView(i, null, list).performClick();
                return;
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    /** The text of the alert dialog the activity shows (which is then closed), or null. */
    public static String dialog(Activity activity) {
        Host.run(100);
        AlertDialogFragment d = (AlertDialogFragment) activity.getFragmentManager()
                .findFragmentByTag(AlertDialogFragment.class.getSimpleName());
        if (d == null) {
            return null;
        }
        d.dismiss();
        Host.run(100);
        return d.getContent();
    }
}
