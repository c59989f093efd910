/*
 * Checks that the member's e-coupon pages follow the mall and category filters, and that each
 * change sends the matching list request. shows flips the pager through every page and reads the
 * shared name and status views, until the sequence matches and a list request has arrived. pick
 * opens a drop-down, may switch the shop type, clears the server's recorded requests and clicks
 * the matching row. After pick, last(LIST) is therefore the request that pick caused.
 */
package hk.com.cyroren.link.fragment.menu.e_coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

import hk.com.cyroren.link.AppTest;
import standin.host.Host;
import standin.server.StandInServer;

public class EcouponTest extends AppTest {

    private static final String LIST = "/api/shopPromotion/list";

    @Test
    public void theMembersCouponsFollowTheMallAndTheCategory() {
        startToMain();
        logIn();
        // The expected states are read from resources, so they match the texts the app shows.
        String scan = Host.top().getString(R.string.please_scan_qr_code_and_get_ecoupon);
        String redeemed = Host.top().getString(R.string.already_activated);
        String present = Host.top().getString(R.string.present_barcode_to_staff);
        // Clearing first means the recorded list request is the one sent by opening the coupons.
        StandInServer.clearRequests();
        click(R.id.menu_header2_ecoupon_radio_btn);
        View root = runUntilFragment(EcouponFragment.class).getView();

        // every coupon, with this member's states: 4 got and redeemed, 5 got, 3 out of stock
        shows(root, "10% off at Urban Threads", scan, "Free dessert at Golden Dragon", scan,
                "Sushi set for $88", scan, "Free coffee upgrade", redeemed, "$50 off gadgets", present);
        // Once logged in, the list request carries an access token.
        assertNotNull(last(LIST).get("accessToken"));

        // a shop category, then a dining one under the dining type
        pick(root, false, -1, "Electronics");
        shows(root, "$50 off gadgets", present);
        assertEquals("102", last(LIST).get("shopCategoryId"));
        // Child 2 of the type row is tapped before Chinese is picked, and category 201 is sent.
        pick(root, false, 2, "Chinese");
        shows(root, "Free dessert at Golden Dragon", scan);
        assertEquals("201", last(LIST).get("shopCategoryId"));

        // one mall: its categories are fetched and its coupons listed; then all its dining coupons
        pick(root, true, -1, "Mongkok Central Mall");
        shows(root, "10% off at Urban Threads", scan, "Free dessert at Golden Dragon", scan, "Free coffee upgrade", redeemed);
        assertEquals("3", StandInServer.received("/api/shopCentre/diningCategoryList").get(0).get("shopCentreId"));
        // After a mall is picked, shopCategoryId is absent from the request, so get returns null.
        assertEquals(Arrays.asList("3", null), Arrays.asList(last(LIST).get("shopCentreId"), last(LIST).get("shopCategoryId")));
        pick(root, false, 2, "All Categories");
        shows(root, "Free dessert at Golden Dragon", scan, "Free coffee upgrade", redeemed);
        // All Categories under the dining type sends mall 3 and type 2 with no category.
        assertEquals(Arrays.asList("3", "2", null), Arrays.asList(last(LIST).get("shopCentreId"), last(LIST).get("shopTypeId"),
                last(LIST).get("shopCategoryId")));
    }

    /** Opens the mall or category drop-down, taps the shop type of that row (-1: keeps it), then the row. */
    private static void pick(View root, boolean mall, int type, String row) {
        root.findViewById(mall ? R.id.mall_drop_down_bar : R.id.category_drop_down_bar).performClick();
        View drop = root.findViewById(mall ? R.id.mall_drop_down_list_view : R.id.category_down_list_view);
        // A negative type skips the shop-type tap.
        if (type >= 0) {
            ((ViewGroup) drop.findViewById(R.id.area_layout)).getChildAt(type).findViewById(R.id.item_name).performClick();
        }
        ListView rows = (ListView) drop.findViewById(mall ? R.id.list_view : R.id.district_list_view);
        // Cleared after the drop-down and type taps, so requests they sent are not counted against
        // the row's click.
        StandInServer.clearRequests();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Builds each row's view from the adapter instead of reading the list's children, so
            // rows not yet laid out are found too. Every row holding the text is clicked.
            View v = rows.getAdapter().getView(i, null, rows);
            if (Host.texts(v).contains(row)) {
                rows.performItemClick(v, i, i);
            }
        }
    }

    /** Waits until the pages show these coupon titles and states, in order. */
    private static void shows(View root, String... titlesAndStates) {
        ViewPager pager = (ViewPager) root.findViewById(R.id.view_pager);
        TextView name = (TextView) root.findViewById(R.id.coupon_name);
        TextView state = (TextView) root.findViewById(R.id.coupon_status);
        Host.runUntil(() -> {
            List<String> shown = new ArrayList<>();
            // The adapter check in the loop condition makes a pager with no adapter read as having
            // no pages.
            for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                shown.add(name.getText().toString());
                shown.add(state.getText().toString());
            }
            // Goes back to page 0 so the next check starts from the first page.
            pager.setCurrentItem(0, false);
            // A list request must also have arrived, so a list shown before the request was sent
            // does not pass.
            return shown.equals(Arrays.asList(titlesAndStates))
                    && !StandInServer.received(LIST).isEmpty();
        }, WAIT);
    }
}
