/*
 * Tests a mall's shop list with paging and category filtering. Like SearchTest, it saves
 * ShopDineDirectoryFragment's static page size before each test and restores it after, since the
 * test sets it to one. With one row per page the two shops take two requests, the second at offset
 * 1. A category picked from the drop-down then narrows the list and sends its id, and a row opens
 * ShopActivity with the shop's id.
 */
package hk.com.cyroren.link.fragment.other.shop_dine_directory;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.cyroren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.ShopActivity;
import hk.com.cyroren.link.activity.ShopDineDirectoryActivity;
import standin.host.Host;
import standin.server.StandInServer;

public class ShopDineDirectoryTest extends AppTest {

    private int pageSize;

    @Before
    public void keepPageSize() {
        pageSize = ShopDineDirectoryFragment.GET_SEARCHING_RESULT_SIZE;
    }

    @After
    public void pageSizeBack() {
        ShopDineDirectoryFragment.GET_SEARCHING_RESULT_SIZE = pageSize;
    }

    /** A mall's shops, a page of one at a time, narrowed by a category of that mall; a row opens the shop. */
    @Test
    public void theMallsShopsArePagedAndFilteredByCategory() {
        // One row per page makes the second shop arrive only through a second request.
        ShopDineDirectoryFragment.GET_SEARCHING_RESULT_SIZE = 1;
        startToMain();
        clickText(openMall(0), "Shop");
        ShopDineDirectoryActivity act = Host.runUntilShowing(ShopDineDirectoryActivity.class, WAIT);
        final ListView shops = (ListView) act.findViewById(R.id.shop_list_view);
        Host.runUntil(() -> rows(shops).equals(Arrays.asList("Urban Threads", "Pixel Gadgets")), WAIT);
        // Running 500 ms more, then counting exactly two requests, shows the list stops asking
        // once the second page has arrived.
        Host.run(500);
        assertEquals(2, StandInServer.received("/api/shopCentre/shopListByCategory").size());
        assertEquals("1", last("/api/shopCentre/shopListByCategory").get("offset"));
        // The "Shop" tab sends shopTypeId "1", and the category list is requested for mall 1.
        assertEquals("1", last("/api/shopCentre/shopListByCategory").get("shopTypeId"));
        assertEquals("1", last("/api/shopCentre/shopCategoryList").get("shopCentreId"));

        click(R.id.drop_down_bar);
        final ListView categories = (ListView) act.findViewById(R.id.drop_down_list_view).findViewById(R.id.list_view);
        // The list starts with "All Categories", so index 2 is the second real category, sent as
        // categoryId "102".
        Host.runUntil(() -> rows(categories).equals(Arrays.asList("All Categories", "Fashion", "Electronics")), WAIT);
        clickItem(categories, 2);
        Host.runUntil(() -> rows(shops).equals(Arrays.asList("Pixel Gadgets")), WAIT);
        assertEquals("102", last("/api/shopCentre/shopListByCategory").get("categoryId"));

        clickItem(shops, 0);
        // The remaining row opens ShopActivity with SHOP_ID 3.
        assertEquals(3, Host.runUntilShowing(ShopActivity.class, WAIT).getIntent().getIntExtra(ShopActivity.SHOP_ID, 0));
    }
}
