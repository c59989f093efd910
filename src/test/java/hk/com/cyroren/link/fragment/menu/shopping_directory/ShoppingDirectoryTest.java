/*
 * Checks the shopping directory opened from the main menu: the three category names load into the
 * page, and a tapped grid cell opens CategoryShopListActivity with that category's id, its name
 * and the directory flag.
 */
package hk.com.cyroren.link.fragment.menu.shopping_directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.cyroren.R;

import org.junit.Test;

import java.util.Arrays;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.CategoryShopListActivity;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import standin.host.Host;

public class ShoppingDirectoryTest extends AppTest {

    /** Three shopping categories, the odd first one in the header; a cell opens its category's shops. */
    @Test
    public void theShoppingCategoriesOpenTheirShopList() {
        startToMain();
        menuRow(R.string.shopping_directory);
        final View page = runUntilFragment(ShoppingDirectoryFragment.class).getView();
        // The categories arrive asynchronously, so the test waits for all three texts before
        // comparing their order.
        Host.runUntil(() -> Host.texts(page).size() == 3, WAIT);
        assertEquals(Arrays.asList("Fashion", "Electronics", "Beauty"), Host.texts(page));

        // Header cells count as adapter positions, so the header row takes positions 0 and 1.
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) page.findViewById(R.id.shopping_grid_view);
        clickItem(grid, 2 + 1); // past the header row of two columns: the second cell
        Intent opened = Host.runUntilShowing(CategoryShopListActivity.class, WAIT).getIntent();
        // Fashion sits in the header, which puts Electronics at position 2 and Beauty at 3. That
        // is why position 3 must carry id 103 and the name Beauty.
        assertEquals(103, opened.getIntExtra(CategoryShopListActivity.CATEGORY_ID, 0));
        assertEquals("Beauty", opened.getStringExtra(CategoryShopListActivity.CATEGORY_NAME));
        assertTrue(opened.getBooleanExtra(CategoryShopListActivity.IS_SHOPPING_DIRECTORY, false));
    }
}
