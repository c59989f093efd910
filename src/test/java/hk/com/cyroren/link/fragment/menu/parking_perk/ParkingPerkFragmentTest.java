package hk.com.cyroren.link.fragment.menu.parking_perk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyroren.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.ParkingPerkMapActivity;
import hk.com.cyroren.link.fragment.menu.main_page.CarParkRun;
import hk.com.cyroren.link.pojo.CarPark;
import standin.host.Host;
import standin.server.StandInServer;

public class ParkingPerkFragmentTest extends AppTest {

    private View root;
    private ListView list;

    private void open() {
        CarParkRun.menu(startToMain(), R.string.parking_perk);
        root = runUntilFragment(ParkingPerkFragment.class).getView();
        list = (ListView) root.findViewById(R.id.shop_list_view);
        Host.runUntil(() -> list.getAdapter().getCount() > 0, WAIT);
    }

    private ParkingPerkAdapter adapter() {
        return (ParkingPerkAdapter) list.getAdapter();
    }

    private String listed() {
        StringBuilder ids = new StringBuilder();
        for (CarPark c : adapter().getCarParkList()) {
            ids.append(c.getId());
        }
        return ids.toString();
    }

    private Map<String, String> lastList() {
        List<Map<String, String>> r = StandInServer.received("/api/carPark/list");
        return r.get(r.size() - 1);
    }

    /** Opens the region bar, taps the area, then the row of the district (or the area's "All Regions"). */
    private void region(String area, String district) {
        root.findViewById(R.id.district_drop_down_bar).performClick();
        ViewGroup areas = (ViewGroup) root.findViewById(R.id.area_layout);
        for (int i = 0; i < areas.getChildCount(); i++) {
            if (Host.texts(areas.getChildAt(i)).contains(area)) {
                areas.getChildAt(i).findViewById(R.id.item_name).performClick();
            }
        }
        pick((ListView) root.findViewById(R.id.district_list_view), district);
    }

    private void privilege(String name) {
        root.findViewById(R.id.service_drop_down_bar).performClick();
        pick((ListView) root.findViewById(R.id.list_view), name);
    }

    private void pick(ListView rows, String name) {
        StandInServer.clearRequests();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (Host.texts(rows.getAdapter().getView(i, null, rows)).contains(name)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                final List<CarPark> cleared = adapter().getCarParkList(); // until the answer replaces it
                Host.runUntil(() -> adapter().getCarParkList() != cleared, WAIT);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void regionsAndPrivilegesFilterTheListAndARowOpensThePerkMap() {
        open();
        assertEquals("123456", listed());
        assertNull(lastList().get("districtId"));

        region("Kowloon", "All Regions");
        assertEquals("KLN", lastList().get("areaCode"));
        assertEquals("346", listed());
        region("Hong Kong Island", "Wan Chai");
        assertEquals("12", lastList().get("districtId"));
        assertEquals("5", listed());
        region("Kowloon", "Yau Tsim Mong");
        assertEquals("36", listed());

        privilege("Member discount");
        assertEquals("2", lastList().get("privilegeTypeId"));
        assertEquals("21", lastList().get("districtId"));
        assertEquals("3", listed());
        privilege("Free parking with spending");
        assertEquals("", listed());
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_result_text).getVisibility());
        privilege("Parking Services"); // the title row clears the privilege filter
        assertNull(lastList().get("privilegeTypeId"));
        assertEquals("36", listed());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ParkingPerkMapActivity map = Host.runUntilShowing(ParkingPerkMapActivity.class, WAIT);
        assertEquals(6, map.getIntent().getIntExtra(ParkingPerkMapActivity.EXTRA_CARPARK_ID, -1));
        assertEquals("Yau Tsim Mong", map.getIntent().getStringExtra(ParkingPerkMapActivity.EXTRA_REGION_NAME));
    }

    @Test
    public void theListPagesInAsItScrollsToTheEnd() {
        JsonArray carParks = StandInServer.data().getAsJsonArray("carParks");
        JsonObject model = carParks.get(1).getAsJsonObject();
        for (int id = 101; id <= 125; id++) { // 31 car parks in all: pages of 20 and 11
            JsonObject c = model.deepCopy();
            c.addProperty("id", id);
            carParks.add(c);
        }
        open();
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("0", lastList().get("offset"));

        StandInServer.clearRequests();
        list.setSelection(19);
        Host.runUntil(() -> list.getAdapter().getCount() == 31, WAIT);
        assertEquals("20", lastList().get("offset"));
        assertEquals("20", lastList().get("size"));

        list.setSelection(30);
        Host.run(500);
        assertEquals(1, StandInServer.received("/api/carPark/list").size()); // no page past the end
    }
}
