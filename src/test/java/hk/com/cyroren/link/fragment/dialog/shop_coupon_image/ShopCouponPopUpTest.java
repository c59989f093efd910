package hk.com.cyroren.link.fragment.dialog.shop_coupon_image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyroren.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.LoginActivity;
import hk.com.cyroren.link.activity.QRScanActivity;
import hk.com.cyroren.link.fragment.menu.e_coupon.EcouponFragment;
import hk.com.cyroren.link.fragment.menu.e_coupon.EcouponViewPageFragment;
import hk.com.cyroren.link.main.MainActivity;
import standin.host.Host;
import standin.server.StandInServer;

public class ShopCouponPopUpTest extends AppTest {

    private static final int[] PANELS = {R.id.out_of_stock_linearlayout, R.id.scan_relativelayout,
            R.id.redeem_linearlayout, R.id.redeemed_relativelayout};

    /** Logs in and opens the e-coupons, with a shop QR code for coupon 1 alone added to the server's. */
    private ViewPager openCoupons() {
        JsonObject qr = new JsonObject();
        qr.addProperty("code", "QR-THREADS");
        qr.add("shopPromotionIds", new JsonParser().parse("[1]"));
        StandInServer.data().getAsJsonArray("qrCodes").add(qr);
        startToMain();
        logIn();
        click(R.id.menu_header2_ecoupon_radio_btn);
        final ViewPager pager = (ViewPager) runUntilFragment(EcouponFragment.class).getView().findViewById(R.id.view_pager);
        Host.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5, WAIT);
        return pager;
    }

    /** Taps the coupon page and answers its pop-up once shown. */
    private static ShopCouponPopUpDialogFragment tap(final ViewPager pager, final int page) {
        final View[] image = new View[1];
        Host.runUntil(() -> {
            if (shown() != null) {
                return false;
            }
            pager.setCurrentItem(page, false);
            for (Fragment f : ((FragmentActivity) Host.top()).getSupportFragmentManager().getFragments()) {
                if (f instanceof EcouponViewPageFragment && ((EcouponViewPageFragment) f).getPosiition() == page
                        && f.getView() != null && f.getView().getParent() == pager) {
                    image[0] = f.getView().findViewById(R.id.ad_image_view);
                }
            }
            return image[0] != null && image[0].hasOnClickListeners();
        }, WAIT);
        image[0].performClick();
        return popUp(null);
    }

    /** The pop-up shown once it has its view, other than the one given. */
    private static ShopCouponPopUpDialogFragment popUp(final ShopCouponPopUpDialogFragment previous) {
        final ShopCouponPopUpDialogFragment[] p = new ShopCouponPopUpDialogFragment[1];
        Host.runUntil(() -> (p[0] = shown()) != null && p[0] != previous && p[0].getView() != null, WAIT);
        return p[0];
    }

    private static ShopCouponPopUpDialogFragment shown() {
        Fragment f = ((FragmentActivity) Host.top()).getSupportFragmentManager().findFragmentByTag("ShopCouponPopUpDialogFragment");
        return f != null && f.isAdded() && !f.isRemoving() ? (ShopCouponPopUpDialogFragment) f : null;
    }

    /** The panel the pop-up shows, as an index of PANELS. */
    private static int panel(ShopCouponPopUpDialogFragment p) {
        int shown = -1;
        for (int i = 0; i < PANELS.length; i++) {
            if (p.getView().findViewById(PANELS[i]).getVisibility() == View.VISIBLE) {
                assertEquals(-1, shown);
                shown = i;
            }
        }
        return shown;
    }

    private static void slide(final View bar) {
        Host.runUntil(() -> bar.getWidth() > 0, WAIT);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
    }

    @Test
    public void eachStateShowsItsPanelAndSlidingToTheEndRedeemsTheCoupon() {
        ViewPager pager = openCoupons();
        // coupons 3 (out of stock), 1 (not got), 4 (got and redeemed), 5 (got)
        List<Integer> panels = new ArrayList<>();
        for (int page : new int[] {2, 0, 3}) {
            ShopCouponPopUpDialogFragment p = tap(pager, page);
            panels.add(panel(p));
            p.getView().findViewById(R.id.btn_close).performClick();
        }
        ShopCouponPopUpDialogFragment p = tap(pager, 4);
        panels.add(panel(p));
        assertEquals(Arrays.asList(0, 1, 3, 2), panels);
        assertEquals(View.VISIBLE, p.getView().findViewById(R.id.lock_image).getVisibility());

        slide(p.getView().findViewById(R.id.slide_to_unlock));
        final ShopCouponRedeemDialogFragment[] redeem = new ShopCouponRedeemDialogFragment[1];
        Host.runUntil(() -> (redeem[0] = (ShopCouponRedeemDialogFragment) ((FragmentActivity) Host.top())
                .getSupportFragmentManager().findFragmentByTag("ShopCouponRedeemDialogFragment")) != null
                && redeem[0].getView() != null, WAIT);
        assertTrue(redeem[0].getView().findViewById(R.id.dialog_coupon_with_qrcode_imageview) != null);
        redeem[0].getView().findViewById(R.id.dialog_fragment_redeem_redeem_button).performClick();

        // the answer comes back as the coupon redeemed
        assertEquals(3, panel(popUp(p)));
        Map<String, String> sent = StandInServer.received("/api/shopPromotion/redeem").get(0);
        assertEquals("5", sent.get("id"));
        assertTrue(sent.get("accessToken") != null);
    }

    @Test
    public void theGetButtonScansAndTheCouponOrTheCouponsGotComeBackToThePopUp() throws Exception {
        ViewPager pager = openCoupons();

        // one coupon got: the pop-up that asked turns to slide to redeem
        ShopCouponPopUpDialogFragment p = tap(pager, 0);
        p.getView().findViewById(R.id.get_coupon).performClick();
        QRScanActivity scanner = Host.runUntilShowing(QRScanActivity.class, WAIT);
        assertTrue(scanner.getIntent().getStringExtra(QRScanActivity.EXTRA_LAST_PAGE_SHOP_PROMOTION).contains("Urban Threads"));
        decode(scanner, "QR-THREADS");
        pressAlert();
        Host.runUntilShowing(MainActivity.class, WAIT);
        final View redeem = p.getView().findViewById(R.id.redeem_linearlayout);
        Host.runUntil(() -> redeem.getVisibility() == View.VISIBLE, WAIT);
        assertEquals("1", StandInServer.received("/api/shopPromotion/detail").get(0).get("id"));
        p.getView().findViewById(R.id.btn_close).performClick();

        // two coupons got: a list of them, and the one tapped opens
        p = tap(pager, 1);
        p.getView().findViewById(R.id.get_coupon).performClick();
        decode(Host.runUntilShowing(QRScanActivity.class, WAIT), "QR-SUMMER-2025");
        pressAlert();
        Host.runUntilShowing(MainActivity.class, WAIT);
        final ShopCouponListPopUpDialogFragment[] list = new ShopCouponListPopUpDialogFragment[1];
        Host.runUntil(() -> (list[0] = (ShopCouponListPopUpDialogFragment) ((FragmentActivity) Host.top())
                .getSupportFragmentManager().findFragmentByTag("ShopCouponListPopUpDialogFragment")) != null
                && list[0].getView() != null, WAIT);
        final RecyclerView rows = (RecyclerView) list[0].getView().findViewById(R.id.dialog_fragment_shop_coupon_list_recyclerview);
        Host.runUntil(() -> rows.getChildCount() == 2, WAIT);
        assertEquals(Arrays.asList("10% off at Urban Threads", "01/07/2025 - 31/12/2025", "Free dessert at Golden Dragon",
                "01/07/2025 - 31/12/2025"), Host.texts(rows));
        rows.getChildAt(1).findViewById(R.id.item_shop_coupon_list_row_imageview).performClick();
        p = popUp(p);
        assertEquals("Free dessert at Golden Dragon", ((TextView) p.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(2, panel(p));
    }

    @Test
    public void whenTheSessionHasEndedTheDetailAnswerOffersLogin() throws Exception {
        ViewPager pager = openCoupons();
        tap(pager, 0).getView().findViewById(R.id.get_coupon).performClick();
        decode(Host.runUntilShowing(QRScanActivity.class, WAIT), "QR-THREADS");
        Host.runUntil(() -> Host.top().getFragmentManager().findFragmentByTag("AlertDialogFragment") != null, WAIT);
        StandInServer.reset(); // the server forgets its sessions
        pressAlert();
        Host.runUntilShowing(MainActivity.class, WAIT);
        assertEquals("Please log in to see this coupon.", pressAlert()); // the left button: log in
        Host.runUntilShowing(LoginActivity.class, WAIT);
    }
}
