/*
 * Tests the event detail screen as IntentUtils.goPromotionDetail opens it, either by id or by
 * filename. open() waits for EventDetailActivity and for a fragment in its container, and shown()
 * waits for the root layout to become visible before any content is checked. The tests cover the
 * texts and description, image paging with the arrow buttons, the chooser for an event held by two
 * malls, the video link, and the retry layout shown after a failed answer.
 */
package hk.com.cyroren.link.fragment.other.event_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyroren.R;

import org.junit.Test;

import java.util.Arrays;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.EventDetailActivity;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.utils.IntentUtils;
import standin.host.Host;
import standin.server.StandInServer;

public class EventDetailTest extends AppTest {

    /** Opens the event as the carousel (by id) or the pop-up advert (by filename) does; answers its view. */
    private static View open(MainActivity main, String id, String filename) {
        IntentUtils.goPromotionDetail(main, id, filename);
        Host.runUntilShowing(EventDetailActivity.class, WAIT);
        // The fragment is added after the activity shows, so its view is only read once the
        // container holds one.
        Host.runUntil(() -> Host.fragment(R.id.fragment_container) != null, WAIT);
        return Host.fragment(R.id.fragment_container).getView();
    }

    private static void shown(View v) {
        Host.runUntil(() -> v.findViewById(R.id.root_layout).getVisibility() == View.VISIBLE, WAIT);
    }

    @Test
    public void anEventByIdPagesItsImagesAndItsMallLinkOffersAChoiceOfMalls() {
        View v = open(startToMain(), "101", "");
        shown(v);
        assertEquals(Arrays.asList("Summer Fest", "Harbour Point Plaza", "1 Jul - 31 Aug 2025", "11:00 - 21:00"),
                Host.texts(v.findViewById(R.id.root_layout)));
        assertEquals("<p>Live music, games and prizes all summer.</p>", shadowOf((WebView) v.findViewById(
                R.id.event_description_webview)).getLastLoadDataWithBaseURL().data);
        // Opened by id, the detail request sends that id.
        assertEquals("101", StandInServer.received("/api/promotion/detail").get(0).get("id"));
        // This event has no video, so the video button is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.youtube_button).getVisibility());

        // two images: the arrows page between them
        ViewPager pager = (ViewPager) v.findViewById(R.id.image_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager's adapter creates one EventDetailImageFragment per image.
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof EventDetailImageFragment);
        View left = v.findViewById(R.id.left_button), right = v.findViewById(R.id.right_button);
        // On the first image only the right arrow shows.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), Arrays.asList(left.getVisibility(), right.getVisibility()));
        right.performClick();
        // One right click moves to image 1, the last one, so the arrows swap.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(left.getVisibility(), right.getVisibility()));

        // held by two malls: a chooser, and the one picked opens
        v.findViewById(R.id.mall_name_layout).performClick();
        ListView malls = (ListView) runUntilDialog(Host.top(), "GeneralListDialogFragment").getDialog().findViewById(R.id.general_list_view);
        assertEquals(2, malls.getAdapter().getCount());
        // Picking position 1 in the chooser must open the second mall, id 3.
        malls.performItemClick(malls.getAdapter().getView(1, null, malls), 1, 1);
        ShoppingMallActivity mall = Host.runUntilShowing(ShoppingMallActivity.class, WAIT);
        assertEquals(3, mall.getIntent().getIntExtra(ShoppingMallActivity.SHOPPING_MALL_ID, -1));
    }

    @Test
    public void anEventByFilenameOpensItsVideoAndAnUnknownOneShowsTheRetryLayout() {
        MainActivity main = startToMain();
        View v = open(main, "", "lunar-new-year");
        shown(v);
        // Opened by filename with an empty id, the request carries the filename and no id key.
        assertEquals("lunar-new-year", StandInServer.received("/api/promotion/detail").get(0).get("filename"));
        assertFalse(StandInServer.received("/api/promotion/detail").get(0).containsKey("id"));
        v.findViewById(R.id.youtube_button).performClick();
        Intent youtube = shadowOf(Host.top()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        // The vnd.youtube scheme hands the video id straight to a video app.
        assertEquals("vnd.youtube:AbCdEfGhIj0", youtube.getDataString());
        // The event screen is closed so the next event opens from the main activity.
        Host.top().finish();
        Host.runUntilShowing(MainActivity.class, WAIT);

        // a non-0000 answer: the retry layout, whose button asks again
        StandInServer.clearRequests();
        View unknown = open(main, "999", "");
        View retry = unknown.findViewById(R.id.no_network_layout);
        Host.runUntil(() -> retry.getVisibility() == View.VISIBLE, WAIT);
        assertTrue(unknown.findViewById(R.id.root_layout).getVisibility() != View.VISIBLE);
        unknown.findViewById(R.id.again_view).performClick();
        // Pressing again sends a second request. Because that one fails too, the retry layout must
        // still be visible.
        Host.runUntil(() -> StandInServer.received("/api/promotion/detail").size() == 2 && retry.getVisibility() == View.VISIBLE, WAIT);
    }
}
