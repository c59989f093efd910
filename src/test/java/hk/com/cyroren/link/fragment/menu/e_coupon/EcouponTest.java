package hk.com.cyroren.link.fragment.menu.e_coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.Map;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.main.MainActivity;
import standin.host.Host;
import standin.server.StandInServer;

public class EcouponTest extends AppTest {

    private String scan, redeemed, present;

    @Test
    public void theMembersCouponsFollowTheMallAndTheCategory() {
        MainActivity main = startToMain();
        logIn();
        scan = main.getString(R.string.please_scan_qr_code_and_get_ecoupon);
        redeemed = main.getString(R.string.already_activated);
        present = main.getString(R.string.present_barcode_to_staff);
        StandInServer.clearRequests();
        click(R.id.menu_header2_ecoupon_radio_btn);
        View root = runUntilFragment(EcouponFragment.class).getView();

        // every coupon, with this member's states: 4 got and redeemed, 5 got, 3 out of stock
        shows(root, "10% off at Urban Threads", scan, "Free dessert at Golden Dragon", scan,
                "Sushi set for $88", scan, "Free coffee upgrade", redeemed, "$50 off gadgets", present);
        assertNotNull(last("/api/shopPromotion/list").get("accessToken"));

        // a shop category, then a dining one under the dining type
        pick(root, -1, "Electronics");
        shows(root, "$50 off gadgets", present);
        assertEquals("102", last("/api/shopPromotion/list").get("shopCategoryId"));
        pick(root, 2, "Chinese");
        shows(root, "Free dessert at Golden Dragon", scan);
        assertEquals("201", last("/api/shopPromotion/list").get("shopCategoryId"));

        // one mall: its categories are fetched and its coupons listed; then all its dining coupons
        root.findViewById(R.id.mall_drop_down_bar).performClick();
        ListView malls = (ListView) root.findViewById(R.id.mall_drop_down_list_view).findViewById(R.id.list_view);
        StandInServer.clearRequests();
        malls.performItemClick(malls.getAdapter().getView(3, null, malls), 3, 3);
        shows(root, "10% off at Urban Threads", scan, "Free dessert at Golden Dragon", scan,
                "Free coffee upgrade", redeemed);
        assertEquals("3", last("/api/shopCentre/diningCategoryList").get("shopCentreId"));
        Map<String, String> sent = last("/api/shopPromotion/list");
        assertEquals("3", sent.get("shopCentreId"));
        assertFalse(sent.containsKey("shopCategoryId"));
        pick(root, 2, root.getContext().getString(R.string.all_categories));
        shows(root, "Free dessert at Golden Dragon", scan, "Free coffee upgrade", redeemed);
        sent = last("/api/shopPromotion/list");
        assertEquals(Arrays.asList("3", "2", null), Arrays.asList(sent.get("shopCentreId"), sent.get("shopTypeId"),
                sent.get("shopCategoryId")));
    }

    /** Picks a category from the category drop-down, after the shop type of that row (-1 keeps it). */
    private static void pick(View root, int type, String category) {
        root.findViewById(R.id.category_drop_down_bar).performClick();
        View list = root.findViewById(R.id.category_down_list_view);
        if (type >= 0) {
            ((ViewGroup) list.findViewById(R.id.area_layout)).getChildAt(type).findViewById(R.id.item_name).performClick();
        }
        ListView categories = (ListView) list.findViewById(R.id.district_list_view);
        StandInServer.clearRequests();
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            View row = categories.getAdapter().getView(i, null, categories);
            if (Host.texts(row).contains(category)) {
                categories.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no category " + category);
    }

    /** Waits until the pages show these coupon titles and states, in order. */
    private static void shows(View root, String... titlesAndStates) {
        final List<String> expected = Arrays.asList(titlesAndStates);
        final ViewPager pager = (ViewPager) root.findViewById(R.id.view_pager);
        final TextView name = (TextView) root.findViewById(R.id.coupon_name);
        final TextView state = (TextView) root.findViewById(R.id.coupon_status);
        Host.runUntil(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                shown.add(name.getText().toString());
                shown.add(state.getText().toString());
            }
            pager.setCurrentItem(0, false);
            return shown.equals(expected) && !StandInServer.received("/api/shopPromotion/list").isEmpty();
        }, WAIT);
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> l = StandInServer.received(path);
        return l.get(l.size() - 1);
    }
}
