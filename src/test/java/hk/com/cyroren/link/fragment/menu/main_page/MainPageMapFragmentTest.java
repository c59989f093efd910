package hk.com.cyroren.link.fragment.menu.main_page;

import static hk.com.cyroren.link.fragment.menu.main_page.CarParkRun.MONG_KOK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyroren.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.CarParkDetailsActivity;
import hk.com.cyroren.link.activity.DirectionMapActivity;
import hk.com.cyroren.link.main.MainActivity;
import standin.host.Host;

public class MainPageMapFragmentTest extends AppTest {

    @Test
    public void markersOpenDetailsAndDirectionsFromTheCurrentPosition() {
        CarParkRun.locate(MONG_KOK, true);
        MainActivity main = startToMain();
        MainPageFragment page = runUntilFragment(MainPageFragment.class);
        GoogleMap map = CarParkRun.map(page);
        assertEquals(6, map.getMarkers().size());
        for (int id = 1; id <= 6; id++) {
            assertTrue(CarParkRun.marker(map, id) != null);
        }
        assertEquals(22.2843, CarParkRun.marker(map, 2).getPosition().latitude, 1e-9);

        // "show map" closes the info layer and opens the hero car park's window
        click(R.id.home_display_map_btn);
        assertEquals("3", map.getInfoWindowMarker().getTitle());
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertTrue(Host.texts(map.getInfoWindowView()).contains("N/A")); // no space count

        Marker one = CarParkRun.marker(map, 1);
        map.clickMarker(one);
        assertTrue(Host.texts(map.getInfoWindowView()).contains("99+")); // 120 free spaces
        final android.view.View strip = page.getView().findViewById(R.id.mall_dinner_recycle);
        Host.runUntil(() -> Host.texts(strip).contains("Harbour Point Plaza"), WAIT); // the chosen one's mall
        map.clickInfoWindow(one);
        CarParkDetailsActivity details = Host.runUntilShowing(CarParkDetailsActivity.class, WAIT);
        assertEquals(1, details.getIntent().getIntExtra(CarParkDetailsActivity.EXTRA_CARPARK_ID, -1));
        assertEquals("Harbour Point Plaza Car Park", details.getIntent().getStringExtra(CarParkDetailsActivity.EXTRA_TITLE));
        details.finish();
        Host.runUntilShowing(MainActivity.class, WAIT);

        click(R.id.direction_btn);
        Intent route = Host.runUntilShowing(DirectionMapActivity.class, WAIT).getIntent();
        assertEquals(MONG_KOK[0], route.getDoubleExtra(DirectionMapActivity.EXTRA_CURRENT_POSITION_LAT, 0), 1e-9);
        assertEquals(MONG_KOK[1], route.getDoubleExtra(DirectionMapActivity.EXTRA_CURRENT_POSITION_LNG, 0), 1e-9);
        assertTrue(route.getStringExtra(DirectionMapActivity.EXTRA_DESTINATION_CARPARK).startsWith("{\"id\":1,"));
        Host.top().finish();
        Host.runUntilShowing(MainActivity.class, WAIT);

        CarParkRun.providersOff();
        click(R.id.direction_btn);
        assertEquals(main.getString(R.string.alert_gps), CarParkRun.dialog(main));
        assertTrue(Host.top() == main);
    }
}
