package hk.com.cyroren.link.fragment.menu.main_page;

import static hk.com.cyroren.link.AppTest.WAIT;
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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.pojo.CarPark;
import standin.host.Host;
import standin.server.StandInServer;

/** What the car park tests share: the device's location, a screen's map stand-in, the menu, dialogs. */
public final class CarParkRun {

    /** Mong Kok (nearest: car park 3) and Central (nearest: car park 1), 4 km apart. */
    public static final double[] MONG_KOK = {22.3190, 114.1690}, CENTRAL = {22.2830, 114.1580};

    private CarParkRun() {
    }

    private static LocationManager lm() { // Robolectric's, set through its shadow
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** GPS on, network as given, and a fix there (null: none) as an update and the last known location. */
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

    /** The map stand-in of the MainPageMapFragment a screen holds, once it has markers. */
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

    /** Opens the side menu with the home button and taps the row of the menu item. */
    public static void menu(MainActivity main, int nameResId) {
        shadowOf(main).clickMenuItem(android.R.id.home);
        ListView list = (ListView) main.findViewById(R.id.sliding_list_view);
        Host.runUntil(() -> list.getAdapter() != null, WAIT);
        pick(list, main.getString(nameResId));
    }

    public static void pick(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (Host.texts(row).contains(text)) {
                if (!row.performClick()) {
                    list.performItemClick(row, i, i);
                }
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the row of the drop-down's left column (R.id.area_layout) that shows the text. */
    public static void area(android.view.View root, String text) {
        android.view.ViewGroup rows = (android.view.ViewGroup) root.findViewById(R.id.area_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Host.texts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).findViewById(R.id.item_name).performClick();
            }
        }
    }

    /** Runs until the activity shows its alert dialog; closes it and answers its text. */
    public static String dialog(Activity activity) {
        AlertDialogFragment d = (AlertDialogFragment) AppTest.runUntilDialog(activity, AlertDialogFragment.class.getSimpleName());
        d.dismiss();
        return d.getContent();
    }

    public static String ids(List<CarPark> carParks) {
        StringBuilder ids = new StringBuilder();
        for (CarPark c : carParks) {
            ids.append(c.getId());
        }
        return ids.toString();
    }

    /** Adds n copies of car park 5 to the server's data, with ids from 101. */
    public static void addCarParks(int n) {
        JsonArray carParks = StandInServer.data().getAsJsonArray("carParks");
        for (int i = 1; i <= n; i++) {
            JsonObject c = carParks.get(4).getAsJsonObject().deepCopy();
            c.addProperty("id", 100 + i);
            carParks.add(c);
        }
    }
}
