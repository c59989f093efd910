/*
 * Checks the main page's car park map with the device placed at MONG_KOK. The page shows one
 * marker per car park. The "show map" button opens car park 3's info window at zoom 16. Tapping
 * another marker and then its window opens CarParkDetailsActivity for that car park.
 */
package hk.com.cyroren.link.fragment.menu.main_page;

import static hk.com.cyroren.link.fragment.menu.main_page.CarParkRun.MONG_KOK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyroren.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.CarParkDetailsActivity;
import standin.host.Host;

public class MainPageMapFragmentTest extends AppTest {

    @Test
    public void oneMarkerPerCarParkAndItsInfoWindowOpensTheDetails() {
        // The position is set before startToMain, so it is already in place when the main page
        // first loads.
        CarParkRun.locate(MONG_KOK, true);
        startToMain();
        MainPageFragment page = runUntilFragment(MainPageFragment.class);
        GoogleMap map = CarParkRun.map(page);
        assertEquals(6, map.getMarkers().size()); // one per car park
        // The marker at index 2 is checked by latitude to 1e-9, so any shift in where markers are
        // placed fails here.
        assertEquals(22.2843, CarParkRun.marker(map, 2).getPosition().latitude, 1e-9);

        // "show map" closes the info layer and opens the hero car park's window
        click(R.id.home_display_map_btn);
        assertEquals("3", map.getInfoWindowMarker().getTitle());
        // The tolerance is zero, so the camera must land exactly on level 16.
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertTrue(Host.texts(map.getInfoWindowView()).contains("N/A")); // no space count

        Marker one = CarParkRun.marker(map, 1);
        map.clickMarker(one);
        // Counts above 99 are shown as "99+", so 120 free spaces shows that text rather than the
        // number.
        assertTrue(Host.texts(map.getInfoWindowView()).contains("99+")); // 120 free spaces
        android.view.View strip = page.getView().findViewById(R.id.mall_dinner_recycle);
        Host.runUntil(() -> Host.texts(strip).contains("Harbour Point Plaza"), WAIT); // the chosen one's mall
        // Clicking the same marker's window passes its id and title on as intent extras.
        map.clickInfoWindow(one);
        CarParkDetailsActivity details = Host.runUntilShowing(CarParkDetailsActivity.class, WAIT);
        assertEquals(1, details.getIntent().getIntExtra(CarParkDetailsActivity.EXTRA_CARPARK_ID, -1));
        assertEquals("Harbour Point Plaza Car Park", details.getIntent().getStringExtra(CarParkDetailsActivity.EXTRA_TITLE));
        // the direction button's route from here: DirectionMapFragmentTest
    }
}
