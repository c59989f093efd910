/*
 * Tests the shop coupon pop-up, reached from the e-coupon pages and from the QR scanner. It covers
 * the panel shown for each coupon state, redeeming by sliding, getting coupons by scan, dropping
 * replies that arrive after their dialog closed, closing on recreation, and asking for login once
 * the session is gone. openCoupons seeds a QR code on the server, logs in and waits for five
 * coupon pages. tap waits until a page's image takes clicks, then returns the pop-up's view; panel
 * names the one visible panel, and slideToRedeem drags the slider and returns the redeem dialog.
 * Dialogs are found by tag in the top activity's support fragment manager.
 */
package hk.com.cyroren.link.fragment.dialog.shop_coupon_image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.cyroren.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.LoginActivity;
import hk.com.cyroren.link.activity.QRScanActivity;
import hk.com.cyroren.link.fragment.menu.e_coupon.EcouponFragment;
import hk.com.cyroren.link.fragment.menu.e_coupon.EcouponViewPageFragment;
import hk.com.cyroren.link.fragment.menu.main_page.MainPageFragment;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.utils.VolleyUtil;
import standin.host.Host;
import standin.server.StandInServer;

public class ShopCouponPopUpTest extends AppTest {

    /**
     * Tag used to look up the coupon pop-up dialog fragment.
     */
    private static final String POP_UP = "ShopCouponPopUpDialogFragment";
    /**
     * Index order, as the first test maps it: 0 out of stock, 1 scan to get, 2 slide to redeem, 3
     * redeemed.
     */
    private static final int[] PANELS = {R.id.out_of_stock_linearlayout, R.id.scan_relativelayout,
            R.id.redeem_linearlayout, R.id.redeemed_relativelayout};

    /** Logs in and opens the e-coupons; the server gets a shop QR code for coupon 1 alone. */
    private ViewPager openCoupons() {
        JsonObject qr = new JsonObject();
        qr.addProperty("code", "QR-THREADS");
        // QR-THREADS lists only promotion 1, so scanning it gets one coupon. In these tests
        // QR-SUMMER-2025 yields a list of two.
        qr.add("shopPromotionIds", JsonParser.parseString("[1]"));
        StandInServer.data().getAsJsonArray("qrCodes").add(qr);
        startToMain();
        logIn();
        click(R.id.menu_header2_ecoupon_radio_btn);
        ViewPager pager = (ViewPager) runUntilFragment(EcouponFragment.class).getView().findViewById(R.id.view_pager);
        // Waits until the adapter is set and holds five pages; the tests below use pages 0 to 4.
        Host.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5, WAIT);
        return pager;
    }

    /** The view of the dialog fragment of that tag when shown, unless it is the view given; else null. */
    private static View dialog(String tag, View not) {
        Fragment f = ((FragmentActivity) Host.top()).getSupportFragmentManager().findFragmentByTag(tag);
        // The not argument lets a caller wait for a new pop-up while it still holds the old one's
        // view. A fragment that is being removed does not count as shown.
        return f != null && f.isAdded() && !f.isRemoving() && f.getView() != not ? f.getView() : null;
    }

    /**
     * Waits until dialog finds a view, then looks it up again to return it, since the waiting
     * lambda can only answer true or false.
     */
    private static View await(String tag, View not) {
        Host.runUntil(() -> dialog(tag, not) != null, WAIT);
        return dialog(tag, not);
    }

    /** Taps the coupon page once its image takes taps, and answers the pop-up then shown. */
    private static View tap(ViewPager pager, int page) {
        // A one-element array, so the lambda can hand the found image out to the code after the
        // wait.
        View[] image = new View[1];
        Host.runUntil(() -> {
            // The page is set again on every try. Only the fragment at that position whose view is
            // attached to the pager counts, since the pager also keeps fragments for neighbouring
            // pages.
            pager.setCurrentItem(page, false);
            for (Fragment f : ((FragmentActivity) Host.top()).getSupportFragmentManager().getFragments()) {
                if (f instanceof EcouponViewPageFragment && ((EcouponViewPageFragment) f).getPosition() == page
                        && f.getView() != null && f.getView().getParent() == pager) {
                    image[0] = f.getView().findViewById(R.id.ad_image_view);
                }
            }
            // Tapping waits until any earlier pop-up is gone and the image has a click listener,
            // which the page may set after its view appears.
            return dialog(POP_UP, null) == null && image[0] != null && image[0].hasOnClickListeners();
        }, WAIT);
        image[0].performClick();
        return await(POP_UP, null);
    }

    /** The panel the pop-up shows, as an index of PANELS; one only. */
    private static int panel(View popUp) {
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < PANELS.length; i++) {
            if (popUp.findViewById(PANELS[i]).getVisibility() == View.VISIBLE) {
                shown.add(i);
            }
        }
        // Exactly one panel must be visible; if none or several are visible the test fails here.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** Drags the pop-up's slider from its thumb to the end; answers the redeem dialog then shown. */
    private static View slideToRedeem(View popUp) {
        View bar = popUp.findViewById(R.id.slide_to_unlock);
        // The bar's width is zero until layout, and every drag coordinate depends on it.
        Host.runUntil(() -> bar.getWidth() > 0, WAIT);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Sends down just inside the left padding, a move to the middle and up at the full width,
        // all at half height. On a bar 400 px wide with 10 px padding, the x values are 11, 200
        // and 400.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        return await("ShopCouponRedeemDialogFragment", null);
    }

    @Test
    public void eachStateShowsItsPanelAndSlidingToTheEndRedeemsTheCoupon() {
        ViewPager pager = openCoupons();
        // coupons 3 (out of stock), 1 (not got), 4 (got and redeemed), 5 (got)
        List<Integer> panels = new ArrayList<>();
        // Pages 2, 0, 3 and 4 cover one coupon per state. The last pop-up stays open so a redeem
        // can be tried on it next.
        for (int page : new int[] {2, 0, 3, 4}) {
            View p = tap(pager, page);
            panels.add(panel(p));
            if (page != 4) {
                p.findViewById(R.id.btn_close).performClick();
            }
        }
        // Out of stock maps to panel 0, not got to 1, got and redeemed to 3, and got to 2.
        assertEquals(Arrays.asList(0, 1, 3, 2), panels);
        View got = dialog(POP_UP, null);

        // a redeem refused (the last one went meanwhile) shows the no-network message
        JsonObject coupon5 = StandInServer.data().getAsJsonArray("shopPromotions").get(4).getAsJsonObject();
        // Setting inventory to 0 on coupon 5, index 4 of the server's list, makes the redeem fail.
        // After the alert is pressed the redeem dialog must close, and the same pop-up can be slid
        // again.
        coupon5.addProperty("inventory", 0);
        slideToRedeem(got).findViewById(R.id.dialog_fragment_redeem_redeem_button).performClick();
        assertEquals(got.getContext().getString(R.string.alert_no_network), pressAlert());
        Host.runUntil(() -> dialog("ShopCouponRedeemDialogFragment", null) == null, WAIT);

        // With stock back the redeem succeeds, and a new pop-up replaces got and shows panel 3.
        // The second redeem request, index 1, carries id 5 and an access token.
        coupon5.addProperty("inventory", 10);
        slideToRedeem(got).findViewById(R.id.dialog_fragment_redeem_redeem_button).performClick();
        assertEquals(3, panel(await(POP_UP, got)));
        assertEquals("5", StandInServer.received("/api/shopPromotion/redeem").get(1).get("id"));
        assertNotNull(StandInServer.received("/api/shopPromotion/redeem").get(1).get("accessToken"));
    }

    @Test
    public void theGetButtonScansAndTheCouponOrTheCouponsGotComeBackToThePopUp() throws Exception {
        ViewPager pager = openCoupons();

        // one coupon got: the pop-up that asked turns to slide to redeem
        View p = tap(pager, 0);
        // Get opens the scanner, and decoding QR-THREADS gets coupon 1. After the alert the main
        // screen comes back.
        p.findViewById(R.id.get_coupon).performClick();
        decode(Host.runUntilShowing(QRScanActivity.class, WAIT), "QR-THREADS");
        pressAlert();
        Host.runUntilShowing(MainActivity.class, WAIT);
        // The pop-up that asked keeps its view and turns to the redeem panel once coupon 1's
        // detail comes back.
        Host.runUntil(() -> p.findViewById(R.id.redeem_linearlayout).getVisibility() == View.VISIBLE, WAIT);
        assertEquals("1", StandInServer.received("/api/shopPromotion/detail").get(0).get("id"));
        p.findViewById(R.id.btn_close).performClick();

        // two coupons got: a list of them, and the one tapped opens
        View asking = tap(pager, 1);
        asking.findViewById(R.id.get_coupon).performClick();
        decode(Host.runUntilShowing(QRScanActivity.class, WAIT), "QR-SUMMER-2025");
        pressAlert();
        Host.runUntilShowing(MainActivity.class, WAIT);
        // Two coupons open a list dialog instead. The image on its second row opens a new pop-up,
        // different from asking, for the dessert coupon on the redeem panel.
        RecyclerView rows = (RecyclerView) await("ShopCouponListPopUpDialogFragment", null)
                .findViewById(R.id.dialog_fragment_shop_coupon_list_recyclerview);
        Host.runUntil(() -> rows.getChildCount() == 2, WAIT);
        rows.getChildAt(1).findViewById(R.id.item_shop_coupon_list_row_imageview).performClick();
        View dessert = await(POP_UP, asking);
        assertEquals("Free dessert at Golden Dragon", Host.texts(dessert.findViewById(R.id.title)).get(0));
        assertEquals(2, panel(dessert));
    }

    @Test
    public void aReplyThatComesAfterItsDialogClosedIsDropped() throws Exception {
        ViewPager pager = openCoupons();
        // The app's Volley queue is stopped to hold requests while a dialog closes. The finally
        // block starts it again even when an assertion fails.
        RequestQueue queue = VolleyUtil.getQueue();
        try {
            // the pop-up closed while its coupon's detail is on the way
            View p = tap(pager, 0);
            p.findViewById(R.id.get_coupon).performClick();
            decode(Host.runUntilShowing(QRScanActivity.class, WAIT), "QR-THREADS");
            // Stopped before the alert is pressed, so the detail request that follows waits until
            // the pop-up has closed.
            queue.stop();
            pressAlert();
            Host.runUntilShowing(MainActivity.class, WAIT);
            closeThenSend(p.findViewById(R.id.btn_close), queue);

            // the coupon list closed after a coupon in it was tapped
            tap(pager, 1).findViewById(R.id.get_coupon).performClick();
            decode(Host.runUntilShowing(QRScanActivity.class, WAIT), "QR-SUMMER-2025");
            pressAlert();
            Host.runUntilShowing(MainActivity.class, WAIT);
            View list = await("ShopCouponListPopUpDialogFragment", null);
            RecyclerView rows = (RecyclerView) list.findViewById(R.id.dialog_fragment_shop_coupon_list_recyclerview);
            Host.runUntil(() -> rows.getChildCount() == 2, WAIT);
            // Stopped before the row is tapped, so that coupon's detail is held until the list has
            // closed; after that no pop-up may appear.
            queue.stop();
            rows.getChildAt(1).findViewById(R.id.item_shop_coupon_list_row_imageview).performClick();
            closeThenSend(list.findViewById(R.id.btn_close), queue);
            assertNull(dialog(POP_UP, null));

            // the redeem dialog cancelled after the redeem was sent
            View redeem = slideToRedeem(tap(pager, 4));
            // Stopped before redeem is pressed, so the redeem reply arrives only after the dialog
            // is cancelled.
            queue.stop();
            redeem.findViewById(R.id.dialog_fragment_redeem_redeem_button).performClick();
            closeThenSend(redeem.findViewById(R.id.dialog_fragment_redeem_cancel_button), queue);
            // Alerts are looked up in the platform fragment manager, not the support one; none may
            // appear for the late reply.
            assertNull(Host.top().getFragmentManager().findFragmentByTag("AlertDialogFragment"));
        } finally {
            queue.start();
        }
    }

    /** Closes the dialog with its button while the app's queue holds the request, then lets the request go. */
    private static void closeThenSend(View close, RequestQueue queue) {
        close.performClick();
        ((FragmentActivity) Host.top()).getSupportFragmentManager().executePendingTransactions();
        queue.start();
        Host.run(1000);
    }

    @Test
    public void aCouponDialogTheSystemRecreatesCloses() throws Exception {
        // on the scanner's screen: a list of coupons got, the one not yet redeemed, then its redeem dialog
        startToMain();
        logIn();
        click(R.id.menu_header_1_home_btn);
        runUntilFragment(MainPageFragment.class);
        click(R.id.menu_item_scan);
        decode(Host.runUntilShowing(QRScanActivity.class, WAIT), "QR-SUMMER-2025");
        pressAlert();
        RecyclerView rows = (RecyclerView) await("ShopCouponListPopUpDialogFragment", null)
                .findViewById(R.id.dialog_fragment_shop_coupon_list_recyclerview);
        Host.runUntil(() -> rows.getChildCount() == 2, WAIT);
        rows.getChildAt(1).findViewById(R.id.item_shop_coupon_list_row_imageview).performClick();
        slideToRedeem(await(POP_UP, null));
        Activity before = Host.top();
        // Recreation replaces the activity. The wait ends only once the new top activity holds
        // neither the pop-up nor the redeem dialog under their tags.
        before.recreate();
        Host.runUntil(() -> Host.top() != before && shown(POP_UP) == null && shown("ShopCouponRedeemDialogFragment") == null, WAIT);
    }

    /**
     * Unlike dialog, finds the fragment by tag without checking whether it is added, being removed
     * or has a view.
     */
    private static Fragment shown(String tag) {
        return ((FragmentActivity) Host.top()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void whenTheSessionHasEndedTheDetailAnswerOffersLogin() throws Exception {
        tap(openCoupons(), 0).findViewById(R.id.get_coupon).performClick();
        decode(Host.runUntilShowing(QRScanActivity.class, WAIT), "QR-THREADS");
        // Waits for the scan's alert before the reset, so the requests that follow pressing it
        // meet a server that no longer knows the session.
        Host.runUntil(() -> Host.top().getFragmentManager().findFragmentByTag("AlertDialogFragment") != null, WAIT);
        StandInServer.reset(); // the server forgets its sessions
        pressAlert();
        Host.runUntilShowing(MainActivity.class, WAIT);
        // The detail answer is a login alert instead of the coupon, and pressing it opens
        // LoginActivity.
        assertEquals("Please log in to see this coupon.", pressAlert()); // the left button: log in
        Host.runUntilShowing(LoginActivity.class, WAIT);
    }
}
