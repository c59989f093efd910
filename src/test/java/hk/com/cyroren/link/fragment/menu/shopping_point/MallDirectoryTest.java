/*
 * Covers the mall directory reached from the main menu: the highlighted malls spread over the grid
 * and the footer, each opening ShoppingMallActivity with its id, and the full mall list from the
 * location bar narrowed first by district and then by area. Results arrive asynchronously, so each
 * check first waits on Host.runUntil. Each filter is confirmed both in the rows shown and in the
 * last /api/shopCentre/list request.
 */
package hk.com.cyroren.link.fragment.menu.shopping_point;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.cyroren.R;

import org.junit.Test;

import java.util.Arrays;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.activity.ShoppingMallListActivity;
import hk.com.cyroren.link.main.MainActivity;
import standin.host.Host;

public class MallDirectoryTest extends AppTest {

    /** Three highlighted malls, two in the grid and the odd one in the footer; each opens its mall. */
    @Test
    public void highlightedMallsFillTheGridAndTheOddOneTheFooter() {
        startToMain();
        menuRow(R.string.mail_directory);
        final View page = runUntilFragment(ShoppingPointFragment.class).getView();
        // Waits for the footer mall's name before comparing the full list of texts.
        Host.runUntil(() -> Host.texts(page).contains("Mongkok Central Mall"), WAIT);
        assertEquals(Arrays.asList("All Malls", "Harbour Point Plaza", "Eastside Square", "Mongkok Central Mall"), Host.texts(page));

        // Grid position 1 is the second grid mall, Eastside Square, which must open mall id 2.
        clickItem((GridView) page.findViewById(R.id.shopping_grid_view), 1);
        assertEquals(2, Host.runUntilShowing(ShoppingMallActivity.class, WAIT).shoppingMallId);
        // Going back keeps the same page view attached, so the footer can be clicked on it
        // afterwards.
        backTo(MainActivity.class);
        clickText(page, "Mongkok Central Mall");
        assertEquals(3, Host.runUntilShowing(ShoppingMallActivity.class, WAIT).shoppingMallId);
    }

    /** The list from the location bar, filtered by a district and by an area. */
    @Test
    public void theMallListFiltersByDistrictAndArea() {
        startToMain();
        menuRow(R.string.mail_directory);
        runUntilFragment(ShoppingPointFragment.class);
        click(R.id.location_layout);
        ShoppingMallListActivity act = Host.runUntilShowing(ShoppingMallListActivity.class, WAIT);
        final ListView list = (ListView) act.findViewById(R.id.shopping_mall_list_view);
        // Waits for the unfiltered list of four malls before any filter is applied.
        Host.runUntil(() -> list.getAdapter().getCount() == 4, WAIT);

        // Picking the district at list position 3 must leave only Eastside Square. The request
        // must send that district as the string 13.
        clickItem((ListView) act.findViewById(R.id.district_list_view), 3); // Eastern
        Host.runUntil(() -> rows(list).equals(Arrays.asList("Eastside Square")), WAIT);
        assertEquals("13", last("/api/shopCentre/list").get("districtId"));

        click(R.id.select_region_layout);
        // Switching the area to Kowloon refills the district list, and its row 0 then selects the
        // whole area.
        clickText(act.findViewById(R.id.area_layout), "Kowloon");
        clickItem((ListView) act.findViewById(R.id.district_list_view), 0);
        Host.runUntil(() -> rows(list).equals(Arrays.asList("Mongkok Central Mall", "Kowloon City Walk")), WAIT);
        // The area filter is sent as areaCode KLN.
        assertEquals("KLN", last("/api/shopCentre/list").get("areaCode"));

        // Row 1 of the Kowloon list is Kowloon City Walk, which must open mall id 4.
        clickItem(list, 1);
        assertEquals(4, Host.runUntilShowing(ShoppingMallActivity.class, WAIT).shoppingMallId);
    }
}
