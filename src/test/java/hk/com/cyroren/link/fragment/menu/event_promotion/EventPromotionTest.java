package hk.com.cyroren.link.fragment.menu.event_promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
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
import hk.com.cyroren.link.activity.WebActivity;
import hk.com.cyroren.link.main.MainActivity;
import standin.host.Host;
import standin.server.StandInServer;

public class EventPromotionTest extends AppTest {

    @Test
    public void theCarouselFollowsTheRegionAndMallAndATapOpensTheEvent() {
        MainActivity main = startToMain();
        menuRow(R.string.event_and_promotion);
        View root = runUntilFragment(EventPromotionFragment.class).getView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.view_pager);
        showsEvents(pager, "Summer Fest", "Lunar New Year Fair", "Kids Week");

        // the whole of Kowloon: its malls 3 and 4 by area code
        pickRegion(root, "Kowloon", 0);
        showsEvents(pager, "Summer Fest", "Kids Week");
        Map<String, String> sent = last("/api/promotion/list");
        assertEquals("KLN", sent.get("areaCode"));
        assertFalse(sent.containsKey("districtId") || sent.containsKey("shopCentreId"));

        // one district of Hong Kong Island, then each of the two malls the mall drop-down lists
        pickRegion(root, "Hong Kong Island", 3);
        showsEvents(pager, "Lunar New Year Fair");
        assertEquals("13", last("/api/shopCentre/list").get("districtId"));
        pickRegion(root, "Hong Kong Island", 0);
        showsEvents(pager, "Summer Fest", "Lunar New Year Fair");
        pickMall(root, "Eastside Square");
        showsEvents(pager, "Lunar New Year Fair");
        assertEquals("2", last("/api/promotion/list").get("shopCentreId"));
        pickMall(root, "Harbour Point Plaza");
        showsEvents(pager, "Summer Fest");

        pager.findViewById(R.id.ad_image_view).performClick();
        EventDetailActivity detail = Host.runUntilShowing(EventDetailActivity.class, WAIT);
        assertEquals("101", detail.getIntent().getStringExtra(EventDetailActivity.EVENT_ID));
        detail.finish();
        Host.runUntilShowing(MainActivity.class, WAIT);

        // the action bar's event button: the past events page of the settings
        View eventButton = main.findViewById(R.id.menu_item_event);
        assertEquals(View.VISIBLE, eventButton.getVisibility());
        eventButton.performClick();
        WebActivity web = Host.runUntilShowing(WebActivity.class, WAIT);
        assertEquals("https://www.mallapp.example/past-events", web.getIntent().getStringExtra(WebActivity.WEB_LINK_PATH));
    }

    @Test
    public void withoutAPromotionUrlTheEventButtonIsHidden() {
        StandInServer.settings().addProperty("promotionUrl", "");
        MainActivity main = startToMain();
        menuRow(R.string.event_and_promotion);
        runUntilFragment(EventPromotionFragment.class);
        assertEquals(View.GONE, main.findViewById(R.id.menu_item_event).getVisibility());
    }

    /** Waits until the carousel pages hold these event titles, in order. */
    private static void showsEvents(final ViewPager pager, String... titles) {
        final List<String> expected = Arrays.asList(titles);
        final TextView name = (TextView) ((View) pager.getParent()).findViewById(R.id.event_name);
        Host.runUntil(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                shown.add(name.getText().toString());
            }
            pager.setCurrentItem(0, false);
            return shown.equals(expected);
        }, WAIT);
    }

    private static void pickRegion(View root, String area, int row) {
        StandInServer.clearRequests();
        root.findViewById(R.id.district_drop_down_bar).performClick();
        ViewGroup areas = (ViewGroup) root.findViewById(R.id.area_layout);
        for (int i = 0; i < areas.getChildCount(); i++) {
            TextView t = (TextView) areas.getChildAt(i).findViewById(R.id.item_name);
            if (t.getText().toString().equals(area)) {
                t.performClick();
            }
        }
        ListView districts = (ListView) root.findViewById(R.id.district_list_view);
        districts.performItemClick(districts.getAdapter().getView(row, null, districts), row, row);
        Host.runUntil(() -> !StandInServer.received("/api/promotion/list").isEmpty(), WAIT);
    }

    private static void pickMall(View root, String mall) {
        StandInServer.clearRequests();
        root.findViewById(R.id.mall_drop_down_bar).performClick();
        ListView malls = (ListView) root.findViewById(R.id.mall_down_list_view).findViewById(R.id.list_view);
        for (int i = 0; i < malls.getAdapter().getCount(); i++) {
            View row = malls.getAdapter().getView(i, null, malls);
            if (Host.texts(row).contains(mall)) {
                malls.performItemClick(row, i, i);
            }
        }
        Host.runUntil(() -> !StandInServer.received("/api/promotion/list").isEmpty(), WAIT);
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> l = StandInServer.received(path);
        return l.get(l.size() - 1);
    }

    private static void menuRow(int nameResId) {
        shadowOf(Host.top()).clickMenuItem(android.R.id.home);
        final ListView list = (ListView) Host.top().findViewById(R.id.sliding_list_view);
        Host.runUntil(() -> list.getAdapter() != null, WAIT);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (Host.texts(row).contains(Host.top().getString(nameResId))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no menu row");
    }
}
