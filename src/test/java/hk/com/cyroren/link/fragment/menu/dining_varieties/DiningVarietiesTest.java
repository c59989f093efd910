/*
 * Checks that the dining varieties page lists its three cuisines, and that tapping one opens
 * CategoryShopListActivity for that category as a dining list, not a shopping one.
 */
package hk.com.cyroren.link.fragment.menu.dining_varieties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.cyroren.R;

import org.junit.Test;

import java.util.Arrays;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.CategoryShopListActivity;
import standin.host.Host;

public class DiningVarietiesTest extends AppTest {

    /** The three cuisines, the odd last one in the footer, which opens its category's restaurants. */
    @Test
    public void theCuisinesOpenTheirRestaurantList() {
        startToMain();
        menuRow(R.string.dining_varieties);
        final View page = runUntilFragment(DiningVarietiesFragment.class).getView();
        // Waits for exactly three texts, so a page that has only partly loaded does not pass.
        Host.runUntil(() -> Host.texts(page).size() == 3, WAIT);
        assertEquals(Arrays.asList("Chinese", "Japanese", "Cafe"), Host.texts(page));

        clickText(page, "Cafe");
        Intent opened = Host.runUntilShowing(CategoryShopListActivity.class, WAIT).getIntent();
        assertEquals(203, opened.getIntExtra(CategoryShopListActivity.CATEGORY_ID, 0));
        // The default here is true, so the check passes only if the intent carries false.
        assertFalse(opened.getBooleanExtra(CategoryShopListActivity.IS_SHOPPING_DIRECTORY, true));
    }
}
