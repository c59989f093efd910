/*
 * Walks the dining directory through paging and its three filters, checking the shop list request
 * sent at each step. The page size is a static field of DiningDirectoryFragment. keepPageSize and
 * pageSizeBack save and restore it around each test, so the value 4 set here does not carry into
 * other tests.
 */
package hk.com.cyroren.link.fragment.menu.dining_directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.cyroren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.ShopActivity;
import standin.host.Host;

public class DiningDirectoryTest extends AppTest {

    private int pageSize;

    @Before
    public void keepPageSize() {
        pageSize = DiningDirectoryFragment.GET_SEARCHING_RESULT_SIZE;
    }

    @After
    public void pageSizeBack() {
        DiningDirectoryFragment.GET_SEARCHING_RESULT_SIZE = pageSize;
    }

    private static final String LIST = "/api/shopCentre/shopListByCategory";

    /** All restaurants paged by four, then one district, one of its malls and one cuisine; a row opens the shop. */
    @Test
    public void restaurantsFollowTheDistrictMallAndCuisineFilters() {
        // With four per page, the first request fills 4 rows. Selecting row 3, the last, loads the
        // next page from offset 4 and gives 6 rows in all.
        DiningDirectoryFragment.GET_SEARCHING_RESULT_SIZE = 4;
        startToMain();
        menuRow(R.string.dining_directory);
        View page = runUntilFragment(DiningDirectoryFragment.class).getView();
        final ListView shops = (ListView) page.findViewById(R.id.shop_list_view);
        Host.runUntil(() -> shops.getAdapter().getCount() == 4, WAIT);
        shops.setSelection(3); // scrolled to the bottom
        Host.runUntil(() -> shops.getAdapter().getCount() == 6, WAIT);
        assertEquals("4", last(LIST).get("offset"));
        // The list asks for shop type 2 and sends no districtId until a district is picked.
        assertEquals("2", last(LIST).get("shopTypeId"));
        assertFalse(last(LIST).containsKey("districtId"));

        click(R.id.district_drop_down_bar);
        // The picked district is sent as districtId 22, leaving two restaurants.
        clickItem((ListView) page.findViewById(R.id.district_list_view), 5); // Kowloon City
        Host.runUntil(() -> rows(shops).equals(Arrays.asList("Ramen Ichiban", "Morning Brew")), WAIT);
        assertEquals("22", last(LIST).get("districtId"));

        click(R.id.mall_drop_down_bar);
        ListView malls = (ListView) page.findViewById(R.id.mall_down_list_view).findViewById(R.id.list_view);
        // The mall list holds only All Malls and that district's one mall. Picking the mall sends
        // shopCentreId 4 and reloads the cuisines of that mall.
        assertEquals(Arrays.asList("All Malls", "Kowloon City Walk"), rows(malls));
        clickItem(malls, 1);
        final ListView cuisines = (ListView) page.findViewById(R.id.category_down_list_view).findViewById(R.id.list_view);
        Host.runUntil(() -> rows(cuisines).equals(Arrays.asList("All Cuisines", "Japanese", "Cafe")), WAIT);
        assertEquals("4", last(LIST).get("shopCentreId"));

        click(R.id.category_drop_down_bar);
        // Item 2 is Cafe, category 203, which leaves one restaurant; its row opens shop 12.
        clickItem(cuisines, 2);
        Host.runUntil(() -> rows(shops).equals(Arrays.asList("Morning Brew")), WAIT);
        assertEquals("203", last(LIST).get("categoryId"));

        clickItem(shops, 0);
        assertEquals(12, Host.runUntilShowing(ShopActivity.class, WAIT).getIntent().getIntExtra(ShopActivity.SHOP_ID, 0));
    }
}
