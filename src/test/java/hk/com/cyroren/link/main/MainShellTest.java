/*
 * Drives the main screen's navigation. The action bar's home button toggles the sliding menu, and
 * each menu row or header button opens its fragment with a title and a set of visible action
 * items. Back from each of those screens returns to the main page. The public static helpers
 * tapMenuButton, menuRow and title can be used by other tests. assertScreen waits for a fragment
 * and then checks the title, the visible actions, and that the menu is closed.
 */
package hk.com.cyroren.link.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroren.R;

import org.junit.Test;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.fragment.menu.dining_directory.DiningDirectoryFragment;
import hk.com.cyroren.link.fragment.menu.dining_varieties.DiningVarietiesFragment;
import hk.com.cyroren.link.fragment.menu.e_coupon.EcouponFragment;
import hk.com.cyroren.link.fragment.menu.e_queuing.EqueuingListFragment;
import hk.com.cyroren.link.fragment.menu.event_promotion.EventPromotionFragment;
import hk.com.cyroren.link.fragment.menu.incentive_program.IncentiveProgramFragment;
import hk.com.cyroren.link.fragment.menu.main_page.MainPageFragment;
import hk.com.cyroren.link.fragment.menu.member_login.MemberLoginFragment;
import hk.com.cyroren.link.fragment.menu.park_mycar.ParkMyCarHomeFragment;
import hk.com.cyroren.link.fragment.menu.parking_perk.ParkingPerkFragment;
import hk.com.cyroren.link.fragment.menu.shopping_directory.ShoppingDirectoryFragment;
import hk.com.cyroren.link.fragment.menu.shopping_point.ShoppingPointFragment;
import standin.host.Host;

public class MainShellTest extends AppTest {

    /** Taps the action bar's menu button (home), runs until the sliding menu shows or hides in turn, and answers whether it shows. */
    public static boolean tapMenuButton(MainActivity main) {
        // The wait is on the shown state flipping rather than on a fixed time, so the answer is
        // read only after the menu has opened or closed; if it never flips, runUntil fails after
        // WAIT.
        View menu = main.findViewById(R.id.sliding_list_view);
        boolean before = menu.isShown();
        shadowOf(main).clickMenuItem(android.R.id.home);
        Host.runUntil(() -> menu.isShown() != before, WAIT);
        return menu.isShown();
    }

    /** Opens the menu and answers its row at the given position (the last one holds the setting icons), once laid out. */
    public static View menuRow(MainActivity main, int position) {
        // Asserting the result guards against the menu having been open already, in which case
        // this tap would have closed it.
        assertTrue(tapMenuButton(main));
        ListView list = (ListView) main.findViewById(R.id.sliding_list_view);
        // Rows exist only once the list lays them out, so getChildAt would answer null too early;
        // for example, position 5 waits for six children.
        Host.runUntil(() -> list.getChildCount() > position, WAIT);
        return list.getChildAt(position);
    }

    /** The action bar title, or "" while the logo shows. */
    public static String title(Activity activity) {
        TextView title = (TextView) ((AppCompatActivity) activity).getSupportActionBar().getCustomView()
                .findViewById(R.id.actionBarTextView);
        // A title view that is hidden or gone counts as the logo showing and yields the empty
        // string.
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : "";
    }

    /**
     * Joins the entry names of the visible action items, in the fixed order scan, search, event,
     * info, with no separator; for example, only search visible gives "menu_item_search" and none
     * visible gives "".
     */
    private static String actions(MainActivity main) {
        String shown = "";
        for (int id : new int[] {R.id.menu_item_scan, R.id.menu_item_search, R.id.menu_item_event, R.id.menu_item_info}) {
            shown += main.findViewById(id).getVisibility() == View.VISIBLE ? main.getResources().getResourceEntryName(id) : "";
        }
        return shown;
    }

    private void assertScreen(MainActivity main, Class<? extends Fragment> cls, String title, String actions) {
        runUntilFragment(cls);
        assertEquals(title, title(main));
        assertEquals(actions, actions(main));
        // Every screen is expected to come up with the menu closed.
        assertFalse(main.findViewById(R.id.sliding_list_view).isShown());
    }

    @Test
    public void theMenuButtonTogglesTheMenuAndEachEntryOpensItsScreenThatBackLeavesForTheMainPage() {
        final MainActivity main = startToMain();
        assertScreen(main, MainPageFragment.class, "", "menu_item_scan");
        assertTrue(tapMenuButton(main));
        assertFalse(tapMenuButton(main));

        // Each entry holds where to tap, the fragment class, the title and the action names; a
        // value below 10 is a menu row position, and any other value is the view id of a header
        // button.
        Object[][] entries = {
                {0, ParkingPerkFragment.class, "Parking Perks", ""},
                {1, DiningDirectoryFragment.class, "Dining Directory", "menu_item_search"},
                {2, DiningVarietiesFragment.class, "Dining Varieties", "menu_item_search"},
                {3, ShoppingPointFragment.class, "Mall Directory", "menu_item_search"},
                {4, ShoppingDirectoryFragment.class, "Shopping Directory", "menu_item_search"},
                {5, EventPromotionFragment.class, "Events and Promotions", "menu_item_event"},
                {R.id.menu_header_1_account_btn, MemberLoginFragment.class, "Member Login", ""},
                {R.id.menu_header2_equeueing_radio_btn, EqueuingListFragment.class, "e-Queuing", ""},
                {R.id.menu_header2_ecoupon_radio_btn, EcouponFragment.class, "e-Coupons", ""},
                {R.id.menu_header2_car_park_radio_btn, ParkMyCarHomeFragment.class, "Park My Car", ""},
        };
        for (Object[] entry : entries) {
            int where = (Integer) entry[0];
            // Generated view ids are far above 10, so the two kinds of entry cannot be confused.
            if (where < 10) {
                menuRow(main, where).performClick();
            } else {
                // The header buttons sit inside the menu, so it is opened first.
                assertTrue(tapMenuButton(main));
                main.findViewById(where).performClick();
            }
            assertScreen(main, (Class<? extends Fragment>) entry[1], (String) entry[2], (String) entry[3]);
            // Half-second pauses give the looper time between the screen change, the back press
            // and the next tap.
            Host.run(500);
            main.onBackPressed();
            assertScreen(main, MainPageFragment.class, "", "menu_item_scan");
            Host.run(500);
        }

        // home from the menu: the main page as an entry of the back stack, and back from it ends the activity
        assertTrue(tapMenuButton(main));
        main.findViewById(R.id.menu_header_1_home_btn).performClick();
        Host.run(1000);
        assertScreen(main, MainPageFragment.class, "", "menu_item_scan");
        main.onBackPressed();
        Host.runUntil(() -> Host.top() == null, WAIT);
    }

    @Test
    public void theIncentiveProgrammeOpensWhenCalledAndBackPopsToTheMainPage() {
        MainActivity main = startToMain();
        assertScreen(main, MainPageFragment.class, "", "menu_item_scan");

        // goFragment is called directly with the string resource id, not through the menu.
        main.goFragment(R.string.incentive_program);
        assertScreen(main, IncentiveProgramFragment.class, "Incentive Program", "");
        // Host.texts collects the non-empty texts of visible text views, so the fragment shows
        // exactly one text.
        assertEquals("[Incentive Program]", Host.texts(Host.fragment(R.id.fragment_container).getView()).toString());

        // Back pops to the main page and, unlike the home-button case, leaves the activity
        // running.
        main.onBackPressed();
        assertScreen(main, MainPageFragment.class, "", "menu_item_scan");
        assertFalse(main.isFinishing());
    }
}
