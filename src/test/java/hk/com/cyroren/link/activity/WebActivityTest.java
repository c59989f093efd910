/*
 * Drives the app from the main screen into WebActivity by two routes and checks, for each, the
 * address loaded, the title shown and whether the page can be shared. The helper webView takes the
 * WebView as the first child of the web container and replays the page-finished callback on its
 * client. The title checks read what that callback sets, so each test calls webView before it
 * reads the title.
 */
package hk.com.cyroren.link.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyroren.R;

import org.junit.Test;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.fragment.menu.event_promotion.EventPromotionFragment;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.main.MainShellTest;
import standin.host.Host;

public class WebActivityTest extends AppTest {

    /** The page's web view, once the page has loaded (as the engine tells its client). */
    private static WebView webView(WebActivity web) {
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.web_container)).getChildAt(0);
        // Calls onPageFinished on the registered client with the view's own URL, so code that runs
        // on that callback has run before the test checks anything.
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
        return view;
    }

    @Test
    public void thePastEventsPageLoadsTakesItsTitleSharesAndOpensTheShopOfALinkWithAnId() {
        MainActivity main = startToMain();
        // Row 5 of the side menu opens the event and promotion fragment, and its event item then
        // opens the past events page.
        MainShellTest.menuRow(main, 5).performClick();
        runUntilFragment(EventPromotionFragment.class);
        main.findViewById(R.id.menu_item_event).performClick();

        WebActivity web = Host.runUntilShowing(WebActivity.class, WAIT);
        WebView view = webView(web);
        assertEquals("https://www.mallapp.example/past-events", shadowOf(view).getLastLoadedUrl());
        assertEquals(view.getTitle(), MainShellTest.title(web));

        // The action button starts an activity whose data is a share address with the page's
        // address appended as its u parameter.
        web.findViewById(R.id.menu_item_action_layout).performClick();
        Intent share = shadowOf(web).peekNextStartedActivity();
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https://www.mallapp.example/past-events", share.getDataString());

        Host.run(100);
        // Both shop links are taken over by the client, so the WebView does not load them. Without
        // an id no shop opens; with id=12 ShopActivity opens and gets 12 as SHOP_ID.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "linkmobile://shop"));
        assertNull(shadowOf(web).peekNextStartedActivity());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "linkmobile://shop?id=12"));
        ShopActivity shop = Host.runUntilShowing(ShopActivity.class, WAIT);
        assertEquals(12, shop.getIntent().getIntExtra(ShopActivity.SHOP_ID, 0));
    }

    @Test
    public void theMenuPromotionPageKeepsItsTitleAndHasNoShareButton() {
        MainActivity main = startToMain();
        MainShellTest.menuRow(main, 0);
        // The popup button of the sliding menu opens the promotion page; no menu row is clicked.
        main.findViewById(R.id.sliding_menu_popup_btn).performClick();

        WebActivity web = Host.runUntilShowing(WebActivity.class, WAIT);
        WebView view = webView(web);
        assertEquals("https://www.mallapp.example/special", shadowOf(view).getLastLoadedUrl());
        // This page keeps an empty title rather than the page's title, and hides its share action.
        assertEquals("", MainShellTest.title(web));
        assertFalse(web.findViewById(R.id.menu_item_action).isShown());
        assertNull(shadowOf(web).peekNextStartedActivity());
    }
}
