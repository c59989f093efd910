/*
 * Tests the parking perk list. open reaches ParkingPerkFragment from the menu and waits for rows.
 * pick opens a drop-down bar, chooses a row and waits for the adapter to swap in a new list;
 * region and privilege build on it. The first test follows the request parameters and the listed
 * ids as filters change, then opens ParkingPerkMapActivity from a row. The second checks that the
 * list pages in 20 at a time.
 */
package hk.com.cyroren.link.fragment.menu.parking_perk;

import static hk.com.cyroren.link.fragment.menu.main_page.CarParkRun.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.cyroren.R;

import org.junit.Test;

import java.util.List;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.ParkingPerkMapActivity;
import hk.com.cyroren.link.fragment.menu.main_page.CarParkRun;
import hk.com.cyroren.link.pojo.CarPark;
import standin.host.Host;
import standin.server.StandInServer;

public class ParkingPerkFragmentTest extends AppTest {

    /**
     * The last request to this path shows which filters were sent.
     */
    private static final String LIST = "/api/carPark/list";
    private View root;
    private ListView list;

    private void open() {
        CarParkRun.menu(startToMain(), R.string.parking_perk);
        root = runUntilFragment(ParkingPerkFragment.class).getView();
        list = (ListView) root.findViewById(R.id.shop_list_view);
        // Waits for the first page before any test step reads the list.
        Host.runUntil(() -> list.getAdapter().getCount() > 0, WAIT);
    }

    private List<CarPark> listed() {
        return ((ParkingPerkAdapter) list.getAdapter()).getCarParkList();
    }

    /** Picks a row of a drop-down, then waits until the answer replaces the list it cleared. */
    private void pick(int bar, int rows, String row) {
        root.findViewById(bar).performClick();
        CarParkRun.pick((ListView) root.findViewById(rows), row);
        // Compared by identity, so the wait ends only when a different list object is installed,
        // even if it holds the same car parks.
        List<CarPark> cleared = listed();
        Host.runUntil(() -> listed() != cleared, WAIT);
    }

    private void region(String area, String district) {
        // The area is picked first, then the district within it.
        CarParkRun.area(root, area);
        pick(R.id.district_drop_down_bar, R.id.district_list_view, district);
    }

    private void privilege(String name) {
        pick(R.id.service_drop_down_bar, R.id.list_view, name);
    }

    @Test
    public void regionsAndPrivilegesFilterTheListAndARowOpensThePerkMap() {
        open();
        // All six car parks appear unfiltered; ids joins their ids in list order.
        assertEquals("123456", ids(listed()));
        // "All Regions" sends only the area code, leaving car parks 3, 4 and 6.
        region("Kowloon", "All Regions");
        assertEquals("KLN", last(LIST).get("areaCode"));
        assertEquals("346", ids(listed()));
        region("Hong Kong Island", "Wan Chai");
        // Wan Chai is sent as district 12.
        assertEquals("12", last(LIST).get("districtId"));
        assertEquals("5", ids(listed()));
        region("Kowloon", "Yau Tsim Mong");
        assertEquals("36", ids(listed()));

        privilege("Member discount");
        assertEquals("2", last(LIST).get("privilegeTypeId"));
        // The privilege filter keeps the last district: Yau Tsim Mong is sent as district 21.
        assertEquals("21", last(LIST).get("districtId"));
        assertEquals("3", ids(listed()));
        privilege("Free parking with spending");
        assertEquals("", ids(listed()));
        // An empty result shows the no-result text.
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_result_text).getVisibility());
        privilege("Parking Services"); // the title row drops the privilege filter
        assertNull(last(LIST).get("privilegeTypeId"));
        assertEquals("36", ids(listed()));

        // Row 1 of "36" is car park 6; the map gets its id and the current region name.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ParkingPerkMapActivity map = Host.runUntilShowing(ParkingPerkMapActivity.class, WAIT);
        assertEquals(6, map.getIntent().getIntExtra(ParkingPerkMapActivity.EXTRA_CARPARK_ID, -1));
        assertEquals("Yau Tsim Mong", map.getIntent().getStringExtra(ParkingPerkMapActivity.EXTRA_REGION_NAME));
    }

    @Test
    public void theListPagesInAsItScrollsToTheEnd() {
        // The six seeded car parks plus 25 give 31, so a second page is needed.
        CarParkRun.addCarParks(25); // 31 in all: pages of 20 and 11
        open();
        assertEquals(20, listed().size());
        // Requests are cleared so the count below covers only paging.
        StandInServer.clearRequests();
        // Reaching index 19, the last loaded row, fetches the next page from offset 20.
        list.setSelection(19);
        Host.runUntil(() -> listed().size() == 31, WAIT);
        assertEquals("20", last(LIST).get("offset"));
        list.setSelection(30);
        Host.run(500);
        // All 31 are loaded, so reaching the end again sends no further request.
        assertEquals(1, StandInServer.received(LIST).size()); // none past the end
    }
}
