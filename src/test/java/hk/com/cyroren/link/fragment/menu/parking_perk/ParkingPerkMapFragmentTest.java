/*
 * Tests the perk map opened from the perk list's row for car park 3. With the device at MONG_KOK,
 * it shows all markers with car park 3's window open in Yau Tsim Mong. Picking another district
 * swaps in a new map fragment centred on that district's car park, whose window opens the details.
 * The position button adds a marker and circle for here, and directions go to the nearest car
 * park. Without location, directions show the GPS alert; without an id, the activity closes.
 */
package hk.com.cyroren.link.fragment.menu.parking_perk;

import static hk.com.cyroren.link.fragment.menu.main_page.CarParkRun.MONG_KOK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.cyroren.R;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.CarParkDetailsActivity;
import hk.com.cyroren.link.activity.DirectionMapActivity;
import hk.com.cyroren.link.activity.ParkingPerkMapActivity;
import hk.com.cyroren.link.fragment.menu.main_page.CarParkRun;
import standin.host.Host;
import standin.server.StandInServer;

public class ParkingPerkMapFragmentTest extends AppTest {

    /** The perk list's row of car park 3 (Mongkok Central). */
    private ParkingPerkMapActivity open() {
        CarParkRun.menu(startToMain(), R.string.parking_perk);
        ListView list = (ListView) runUntilFragment(ParkingPerkFragment.class).getView().findViewById(R.id.shop_list_view);
        // Waits for all six rows before clicking, so row 2 is car park 3 and not a partial list.
        Host.runUntil(() -> list.getAdapter().getCount() == 6, WAIT);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        return Host.runUntilShowing(ParkingPerkMapActivity.class, WAIT);
    }

    private static Fragment map(Fragment perk) {
        // The inner map fragment; it is replaced when the district changes, so its identity marks
        // a reload.
        return perk.getChildFragmentManager().findFragmentById(R.id.my_map_fragment_container);
    }

    @Test
    public void theMapShowsTheCarParkThenADistrictAndLeadsToDetailsAndDirections() {
        CarParkRun.locate(MONG_KOK, true);
        open();
        Fragment perk = Host.fragment(R.id.fragment_container);
        GoogleMap map = CarParkRun.map(perk);
        assertEquals(6, map.getMarkers().size());
        assertEquals("3", map.getInfoWindowMarker().getTitle());
        // Checked to 0.01 degrees, so the camera is near car park 3, not on an exact point.
        assertEquals(22.3188, map.getCameraPosition().target.latitude, 0.01);
        assertTrue(Host.texts(perk.getView()).contains("Yau Tsim Mong"));

        click(R.id.drop_down_close_layout);
        // The current map fragment is kept so the wait below ends when a new one replaces it.
        Fragment before = map(perk);
        CarParkRun.pick((ListView) perk.getView().findViewById(R.id.district_list_view), "Central and Western");
        Host.runUntil(() -> map(perk) != before, WAIT);
        // Central and Western is requested as district 11.
        assertEquals("11", StandInServer.received("/api/carPark/byDistrict").get(0).get("districtId"));
        // The map is fetched again because the old fragment was replaced.
        map = CarParkRun.map(perk);
        assertEquals("1", map.getInfoWindowMarker().getTitle());
        map.clickInfoWindow(map.getInfoWindowMarker());
        assertEquals(1, Host.runUntilShowing(CarParkDetailsActivity.class, WAIT).getIntent()
                .getIntExtra(CarParkDetailsActivity.EXTRA_CARPARK_ID, -1));
        // Finishing the details screen returns to the perk map for the position test.
        Host.top().finish();
        Host.runUntilShowing(ParkingPerkMapActivity.class, WAIT);

        // the position button marks here and picks the nearest car park, where directions lead
        click(R.id.position_btn);
        // Seven markers are the six car parks plus one for the current position, which also gets
        // one circle.
        assertEquals(7, map.getMarkers().size());
        assertEquals(1, map.getCircles().size());
        // The car park nearest MONG_KOK puts the region back to Yau Tsim Mong.
        assertTrue(Host.texts(perk.getView()).contains("Yau Tsim Mong"));
        click(R.id.direction_btn);
        Intent route = Host.runUntilShowing(DirectionMapActivity.class, WAIT).getIntent();
        assertEquals(MONG_KOK[0], route.getDoubleExtra(DirectionMapActivity.EXTRA_CURRENT_POSITION_LAT, 0), 1e-9);
        // The start latitude is MONG_KOK's to 1e-9, and the destination car park is passed as JSON
        // beginning with id 3.
        assertTrue(route.getStringExtra(DirectionMapActivity.EXTRA_DESTINATION_CARPARK).startsWith("{\"id\":3,"));
    }

    @Test
    public void withoutLocationDirectionsAskForItAndWithoutAnIdTheMapCloses() {
        CarParkRun.providersOff();
        ParkingPerkMapActivity activity = open();
        // The map is obtained before the direction press, so the press happens with the map in
        // place.
        CarParkRun.map(Host.fragment(R.id.fragment_container));
        click(R.id.direction_btn);
        assertEquals(activity.getString(R.string.alert_gps), CarParkRun.dialog(activity));
        // The GPS alert leaves the perk map on top rather than opening DirectionMapActivity.
        assertTrue(Host.top() == activity);
        // Started without a car park id, the activity finishes itself at once.
        assertTrue(Host.start(new Intent(RuntimeEnvironment.getApplication(), ParkingPerkMapActivity.class)).isFinishing());
    }
}
