/*
 * Tests the first mall's detail page, reached with openMall(0). dialog waits on the top activity
 * for a dialog fragment with the given tag and returns its window's decor view, so its texts can
 * be searched. The first test follows the hotline, the address map, the car park button, the tab
 * caption and the action-bar info dialog. The second moves the fifth car park to mall 1 before
 * start, so the car park button offers a chooser between two car parks.
 */
package hk.com.cyroren.link.fragment.other.shopping_mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroren.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.ParkingPerkMapActivity;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.activity.SingleLocationMapActivity;
import standin.host.Host;
import standin.server.StandInServer;

public class MallDetailTest extends AppTest {

    private static View dialog(String tag) {
        return runUntilDialog(Host.top(), tag).getDialog().getWindow().getDecorView();
    }

    /** The detail page, its map, hotline, car park, tabs and info dialog. */
    @Test
    public void theMallPageShowsTheDetailAndOpensWhatItOffers() {
        startToMain();
        View page = openMall(0);
        Activity mall = Host.top();
        assertEquals("1", last("/api/shopCentre/detail").get("shopCentreId"));

        clickText(page, "2111 0001");
        // Unlike the shop page, the mall hotline's dial URI keeps the space as it is.
        assertEquals("tel:2111 0001", shadowOf(mall).getNextStartedActivity().getDataString());

        clickText(page, "8 Harbour Road, Central");
        Host.runUntilShowing(SingleLocationMapActivity.class, WAIT);
        // A one-element array lets the lambda store the map, since a lambda may only capture
        // effectively final locals.
        final GoogleMap[] map = new GoogleMap[1];
        // The container fragment must exist before its child map fragment can be asked for the
        // map.
        Host.runUntil(() -> Host.fragment(R.id.fragment_container) != null, WAIT);
        ((SupportMapFragment) Host.fragment(R.id.fragment_container).getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        // The wait covers both the async callback and the marker the activity places.
        Host.runUntil(() -> map[0] != null && !map[0].getMarkers().isEmpty(), WAIT);
        LatLng at = map[0].getMarkers().get(0).getPosition();
        // Joining the two doubles with a comma gives their Java text forms, so "22.283,114.158"
        // needs both values exact.
        assertEquals("22.283,114.158", at.latitude + "," + at.longitude);
        backTo(ShoppingMallActivity.class);

        clickText(page, "Car Park");
        // With one car park for the mall, the button opens the car park map at once with id 1.
        assertEquals(1, Host.runUntilShowing(ParkingPerkMapActivity.class, WAIT).getIntent().getIntExtra("EXTRA_CARPARK_ID", 0));
        backTo(ShoppingMallActivity.class);

        TextView caption = (TextView) page.findViewById(R.id.event_text);
        // The caption follows the selected tab: the default shows an event, and the e-Coupons tab
        // replaces it with a coupon's text.
        assertEquals("Summer Fest", caption.getText().toString());
        clickText(page, "e-Coupons");
        assertEquals("10% off at Urban Threads", caption.getText().toString());

        mall.findViewById(R.id.menu_item_action_layout).performClick();
        assertTrue(Host.texts(dialog("ServiceTypeDialogFragment")).containsAll(
                Arrays.asList("Free Wi-Fi", "Baby care room", "Customer service counter")));
    }

    /** With several car parks the button offers a chooser, and the hotline shows each number. */
    @Test
    public void severalCarParksGiveAChooser() {
        // Index 4 is given shopCentreId 1 before start, so mall 1 has two car parks; the chooser's
        // row 1 is this one, with id 5 and its region name.
        StandInServer.data().getAsJsonArray("carParks").get(4).getAsJsonObject().addProperty("shopCentreId", 1);
        startToMain();
        View page = openMall(0);
        // The page shows both numbers joined by " / " with a trailing line break.
        assertTrue(Host.texts(page).contains("2300 0001 / 2300 0005\n"));

        clickText(page, "Car Park");
        View chooser = dialog("GeneralListDialogFragment");
        assertTrue(Host.texts(chooser).containsAll(Arrays.asList("Harbour Point Plaza Car Park", "Wan Chai Waterfront Car Park")));
        clickItem((ListView) chooser.findViewById(R.id.general_list_view), 1);
        ParkingPerkMapActivity perk = Host.runUntilShowing(ParkingPerkMapActivity.class, WAIT);
        assertEquals(5, perk.getIntent().getIntExtra("EXTRA_CARPARK_ID", 0));
        assertEquals("Wan Chai", perk.getIntent().getStringExtra("EXTRA_REGION_NAME"));
    }
}
