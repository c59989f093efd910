/*
 * Drives the QR scanner against StandInServer from start to end. Logged out, a code leads to a
 * login prompt. Logged in, codes lead to an invalid-code alert, a single coupon pop-up, a coupon
 * list, and a no-network alert. The same scanner handles every logged-in code, and each alert or
 * pop-up is dismissed before the next code is decoded.
 */
package hk.com.cyroren.link.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyroren.R;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.fragment.dialog.shop_coupon_image.ShopCouponListPopUpDialogFragment;
import hk.com.cyroren.link.fragment.dialog.shop_coupon_image.ShopCouponPopUpDialogFragment;
import hk.com.cyroren.link.fragment.menu.main_page.MainPageFragment;
import hk.com.cyroren.link.main.MainActivity;
import standin.host.Host;
import standin.server.StandInServer;

public class QRScanTest extends AppTest {

    /**
     * The main page fragment must be showing, because the scan item belongs to it.
     */
    private QRScanActivity openScanner() {
        runUntilFragment(MainPageFragment.class);
        click(R.id.menu_item_scan);
        return Host.runUntilShowing(QRScanActivity.class, WAIT);
    }

    private static <T extends Fragment> T shown(QRScanActivity qr, Class<T> cls) {
        Fragment[] f = new Fragment[1];
        Host.runUntil(() -> (f[0] = qr.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName())) != null
                && f[0].getView() != null && !f[0].isRemoving(), WAIT);
        return cls.cast(f[0]);
    }

    @Test
    public void loggedOutACodeAsksForLoginAndLoggedInItShowsTheCouponsGotOrTheError() throws Exception {
        startToMain();
        QRScanActivity qr = openScanner();
        decode(qr, "QR-SUMMER-2025");
        decode(qr, "QR-SUSHI-88"); // read while the first is answered: dropped
        AlertDialogFragment ask = (AlertDialogFragment) runUntilDialog(qr, "AlertDialogFragment");
        assertEquals(qr.getString(R.string.scan_request_login), ask.getContent());
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // cancel
        List<Map<String, String>> sent = StandInServer.received("/api/shopPromotion/scan");
        // Only one request reached the server, which shows the second code was not sent.
        assertEquals(1, sent.size());
        assertEquals("QR-SUMMER-2025", sent.get(0).get("qrcode"));
        // A request made while logged out carries no accessToken.
        assertFalse(sent.get(0).containsKey("accessToken"));
        // Finishing the scanner returns to the main screen so the member can log in.
        backTo(MainActivity.class);

        logIn();
        // The home button brings back MainPageFragment, which openScanner waits for.
        click(R.id.menu_header_1_home_btn);
        QRScanActivity scanner = openScanner();
        decode(scanner, "QR-UNKNOWN");
        assertEquals("This QR code is not valid.", pressAlert());
        // Index 1 is the first logged-in request; index 0 was sent while logged out.
        assertNotNull(StandInServer.received("/api/shopPromotion/scan").get(1).get("accessToken"));

        // one coupon: its pop-up (out of stock); closing it lets the next code through
        decode(scanner, "QR-SUSHI-88");
        // An alert comes before the coupon pop-up and has to be dismissed first.
        assertEquals(qr.getString(R.string.present_barcode_to_staff), pressAlert());
        ShopCouponPopUpDialogFragment p = shown(scanner, ShopCouponPopUpDialogFragment.class);
        assertEquals(3, p.getShopPromotion().getId());
        assertEquals(View.VISIBLE, p.getView().findViewById(R.id.out_of_stock_linearlayout).getVisibility());
        p.getView().findViewById(R.id.btn_close).performClick();

        // two coupons: a list, and the one tapped opens with this member's state (redeemed)
        decode(scanner, "QR-CAFE-GADGET");
        // Only the alert's dismissal matters here; its text is not checked.
        pressAlert();
        RecyclerView rows = (RecyclerView) shown(scanner, ShopCouponListPopUpDialogFragment.class).getView()
                .findViewById(R.id.dialog_fragment_shop_coupon_list_recyclerview);
        // The test waits until both rows are laid out before tapping the first one.
        Host.runUntil(() -> rows.getChildCount() == 2, WAIT);
        rows.getChildAt(0).findViewById(R.id.item_shop_coupon_list_row_imageview).performClick();
        p = shown(scanner, ShopCouponPopUpDialogFragment.class);
        assertEquals(4, p.getShopPromotion().getId());
        assertEquals(View.VISIBLE, p.getView().findViewById(R.id.redeemed_relativelayout).getVisibility());
        p.getView().findViewById(R.id.btn_close).performClick();

        // With the server stopped, the next code can only end in the no-network alert.
        StandInServer.stop();
        decode(scanner, "QR-SUMMER-2025");
        assertEquals(qr.getString(R.string.alert_no_network), pressAlert());
    }
}
