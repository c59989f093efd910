/*
 * Checks the event and promotion carousel. Picking a region or a mall in the drop-downs reloads
 * the events, and the test reads the filter parameters each request sent. Tapping the first page
 * opens its event. When the server settings hold an empty promotion URL, the event menu item is
 * hidden. The shows helper pages through the carousel to read every title, and pick clears the
 * recorded requests before each choice so that it waits only for the reload that choice causes.
 */
package hk.com.cyroren.link.fragment.menu.event_promotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroren.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.EventDetailActivity;
import hk.com.cyroren.link.main.MainActivity;
import standin.host.Host;
import standin.server.StandInServer;

public class EventPromotionTest extends AppTest {

    private View openEvents() {
        // The home item opens the sliding menu, whose adapter may not be set yet, hence the wait
        // before looking for the row.
        shadowOf(Host.top()).clickMenuItem(android.R.id.home);
        ListView menu = (ListView) Host.top().findViewById(R.id.sliding_list_view);
        Host.runUntil(() -> menu.getAdapter() != null, WAIT);
        tapRow(menu, Host.top().getString(R.string.event_and_promotion)).performClick();
        return runUntilFragment(EventPromotionFragment.class).getView();
    }

    @Test
    public void theCarouselFollowsTheRegionAndMallAndATapOpensTheEvent() {
        startToMain();
        View root = openEvents();
        // With no filter, all three events show in this order.
        shows(root, "Summer Fest", "Lunar New Year Fair", "Kids Week");

        // the whole of Kowloon (its malls 3 and 4, by area code), then one district of the island
        pick(root, R.id.district_drop_down_bar, "Kowloon", "All Regions");
        shows(root, "Summer Fest", "Kids Week");
        Map<String, String> sent = last("/api/promotion/list");
        // All Regions of an area sends only the area code, with no district or mall id.
        assertEquals(Arrays.asList("KLN", null, null), Arrays.asList(sent.get("areaCode"), sent.get("districtId"), sent.get("shopCentreId")));
        pick(root, R.id.district_drop_down_bar, "Hong Kong Island", "Eastern");
        shows(root, "Lunar New Year Fair");
        // A district choice also reloads the mall list with that district's id.
        assertEquals("13", last("/api/shopCentre/list").get("districtId"));

        // each of the two malls of the island
        pick(root, R.id.district_drop_down_bar, "Hong Kong Island", "All Regions");
        shows(root, "Summer Fest", "Lunar New Year Fair");
        pick(root, R.id.mall_drop_down_bar, null, "Eastside Square");
        shows(root, "Lunar New Year Fair");
        // A mall choice sends its id as shopCentreId.
        assertEquals("2", last("/api/promotion/list").get("shopCentreId"));
        pick(root, R.id.mall_drop_down_bar, null, "Harbour Point Plaza");
        shows(root, "Summer Fest");

        // shows() leaves the pager on page 0, so this taps the first event, id 101.
        root.findViewById(R.id.view_pager).findViewById(R.id.ad_image_view).performClick();
        EventDetailActivity detail = Host.runUntilShowing(EventDetailActivity.class, WAIT);
        assertEquals("101", detail.getIntent().getStringExtra(EventDetailActivity.EVENT_ID));
        // Finishing the detail screen brings the main screen back.
        detail.finish();
        Host.runUntilShowing(MainActivity.class, WAIT);
    }

    @Test
    public void withoutAPromotionUrlTheEventButtonIsHidden() {
        // The empty URL is set before the app starts, so the first settings load already has it.
        StandInServer.settings().addProperty("promotionUrl", "");
        MainActivity main = startToMain();
        openEvents();
        // The check is on the main activity's own view, not on the events fragment.
        assertEquals(View.GONE, main.findViewById(R.id.menu_item_event).getVisibility());
    }

    /** Waits until the carousel pages show these event titles, in order. */
    private static void shows(View root, String... titles) {
        ViewPager pager = (ViewPager) root.findViewById(R.id.view_pager);
        TextView name = (TextView) root.findViewById(R.id.event_name);
        // Each pass jumps to every page without animation and reads the one shared event_name
        // view. Until the adapter is set, the list stays empty and the wait goes on.
        Host.runUntil(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                shown.add(name.getText().toString());
            }
            // Going back to page 0 lets later taps land on the first event.
            pager.setCurrentItem(0, false);
            return shown.equals(Arrays.asList(titles));
        }, WAIT);
    }

    /** Opens a drop-down, taps the area (if any) and then the row, and waits for the events asked. */
    private static void pick(View root, int bar, String area, String row) {
        // Clearing first means the wait at the end sees only the reload this pick causes.
        StandInServer.clearRequests();
        root.findViewById(bar).performClick();
        ViewGroup areas = (ViewGroup) root.findViewById(R.id.area_layout);
        // With a null area the loop does not run. Otherwise every area row showing the text gets
        // its name clicked.
        for (int i = 0; area != null && i < areas.getChildCount(); i++) {
            if (Host.texts(areas.getChildAt(i)).contains(area)) {
                areas.getChildAt(i).findViewById(R.id.item_name).performClick();
            }
        }
        // After an area tap the rows are in the district list; the mall bar uses the plain list
        // view.
        ListView list = (ListView) root.findViewById(area != null ? R.id.district_list_view : R.id.list_view);
        tapRow(list, row);
        Host.runUntil(() -> !StandInServer.received("/api/promotion/list").isEmpty(), WAIT);
    }

    private static View tapRow(ListView list, String text) {
        // Each row is built by the adapter with no recycled view, so rows that are not laid out
        // can still be read. An AssertionError is thrown when no row shows the text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Host.texts(row).contains(text)) {
                list.performItemClick(row, i, i);
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

}
