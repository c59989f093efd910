/*
 * Follows a category's shop list from the shopping directory through its mall and region filters.
 * The page size is shrunk to two so that three shops need two pages. The page size is a static
 * field shared by every test in the JVM, so keepPageSize saves it before each test and
 * pageSizeBack puts it back afterwards. Each filter is checked in the rows shown and in the last
 * /api/shopCentre/shopListByCategory request.
 */
package hk.com.cyroren.link.fragment.other.category_shop_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.cyroren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.CategoryShopListActivity;
import hk.com.cyroren.link.fragment.menu.shopping_directory.ShoppingDirectoryFragment;
import standin.host.Host;

public class CategoryShopListTest extends AppTest {

    /**
     * The page size saved before each test, so it can be restored whatever the test sets.
     */
    private int pageSize;

    @Before
    public void keepPageSize() {
        pageSize = CategoryShopListFragment.GET_SEARCHING_RESULT_SIZE;
    }

    @After
    public void pageSizeBack() {
        CategoryShopListFragment.GET_SEARCHING_RESULT_SIZE = pageSize;
    }

    /** A category's shops everywhere (paged by two), then in one mall, then in one area. */
    @Test
    public void theCategorysShopsFollowTheMallAndRegionFilters() {
        // Set before the app starts so the fragment pages by two from its first request.
        CategoryShopListFragment.GET_SEARCHING_RESULT_SIZE = 2;
        startToMain();
        menuRow(R.string.shopping_directory);
        final View grid = runUntilFragment(ShoppingDirectoryFragment.class).getView();
        Host.runUntil(() -> Host.texts(grid).contains("Fashion"), WAIT);
        clickText(grid, "Fashion");
        CategoryShopListActivity act = Host.runUntilShowing(CategoryShopListActivity.class, WAIT);
        final ListView shops = (ListView) act.findViewById(R.id.shop_list_view);
        // Three rows with a page size of two means the second page was fetched as well.
        Host.runUntil(() -> shops.getAdapter().getCount() == 3, WAIT);
        assertEquals(Arrays.asList("Urban Threads", "Urban Threads", "Little Steps Kids"), rows(shops));
        Map<String, String> asked = last("/api/shopCentre/shopListByCategory");
        // The last request starts at offset 2: page one held items 0 and 1.
        assertEquals("2", asked.get("offset"));
        assertEquals("101", asked.get("categoryId"));
        // No region has been picked yet, so districtId must be absent from the request.
        assertFalse(asked.containsKey("districtId"));

        click(R.id.mall_drop_down_bar);
        ListView malls = (ListView) act.findViewById(R.id.mall_down_list_view).findViewById(R.id.list_view);
        assertEquals(Arrays.asList("All Malls", "Harbour Point Plaza", "Mongkok Central Mall", "Kowloon City Walk"), rows(malls));
        // Mall row 2 is Mongkok Central Mall, which is sent as shopCentreId 3.
        clickItem(malls, 2);
        Host.runUntil(() -> rows(shops).equals(Arrays.asList("Urban Threads")), WAIT);
        assertEquals("3", last("/api/shopCentre/shopListByCategory").get("shopCentreId"));

        click(R.id.district_drop_down_bar);
        clickText(act.findViewById(R.id.district_drop_down_list_view), "Kowloon");
        clickItem((ListView) act.findViewById(R.id.district_list_view), 0);
        Host.runUntil(() -> rows(shops).equals(Arrays.asList("Urban Threads", "Little Steps Kids")), WAIT);
        // Picking the Kowloon area also narrows the mall list to Kowloon malls, with All Malls
        // kept first.
        assertEquals(Arrays.asList("All Malls", "Mongkok Central Mall", "Kowloon City Walk"), rows(malls));
        assertEquals("KLN", last("/api/shopCentre/shopListByCategory").get("areaCode"));
    }
}
