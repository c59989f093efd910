/*
 * Checks how tapping a shop name in a category list resolves to one branch. Before start it
 * appends a copy of the first shop with id 13 and shop number G09 to StandInServer's data, so that
 * name has two branches in one mall besides its branch in another mall. From the shopping
 * directory's Fashion category it checks three cases. A name with one branch opens the shop at
 * once, a name in two malls shows SelectShopActivity's mall list, and a mall holding two branches
 * shows a GeneralListDialogFragment picker.
 */
package hk.com.cyroren.link.fragment.other.select_shop;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.cyroren.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.CategoryShopListActivity;
import hk.com.cyroren.link.activity.SelectShopActivity;
import hk.com.cyroren.link.fragment.menu.shopping_directory.ShoppingDirectoryFragment;
import standin.host.Host;
import standin.server.StandInServer;

public class SelectShopTest extends AppTest {

    /** One branch opens the shop at once; branches in two malls give the mall list; two in one mall the picker. */
    @Test
    public void aShopResolvesToItsBranch() {
        // deepCopy leaves the original shop entry unchanged while the copy gets its own id and
        // shop number.
        JsonObject third = StandInServer.data().getAsJsonArray("shops").get(0).getAsJsonObject().deepCopy();
        third.addProperty("id", 13);
        third.addProperty("shopNo", "G09");
        // The copy is added before startToMain, ahead of every request the app makes.
        StandInServer.data().getAsJsonArray("shops").add(third); // a second Urban Threads in Harbour Point Plaza
        startToMain();
        menuRow(R.string.shopping_directory);
        final View grid = runUntilFragment(ShoppingDirectoryFragment.class).getView();
        Host.runUntil(() -> Host.texts(grid).contains("Fashion"), WAIT);
        clickText(grid, "Fashion");
        final ListView shops = (ListView) Host.runUntilShowing(CategoryShopListActivity.class, WAIT).findViewById(R.id.shop_list_view);
        // Four shops are listed under Fashion; index 2 is the one with a single branch.
        Host.runUntil(() -> shops.getAdapter().getCount() == 4, WAIT);
        assertEquals("Little Steps Kids", rows(shops).get(2));

        clickItem(shops, 2);
        assertEquals(5, shopOpened());
        // The single-branch case asks /api/shop/byName with shopId 5 and opens shop 5 directly,
        // with no chooser.
        assertEquals("5", StandInServer.received("/api/shop/byName").get(0).get("shopId"));
        backTo(CategoryShopListActivity.class);

        clickItem(shops, 0);
        SelectShopActivity select = Host.runUntilShowing(SelectShopActivity.class, WAIT);
        final ListView malls = (ListView) select.findViewById(R.id.shopping_mall_list_view);
        // The original and the copy share a mall, so three branches give only two malls.
        Host.runUntil(() -> malls.getAdapter().getCount() == 2, WAIT);
        assertEquals(Arrays.asList("Harbour Point Plaza", "Mongkok Central Mall"), rows(malls));
        clickItem(malls, 1);
        assertEquals(2, shopOpened());
        backTo(SelectShopActivity.class);

        clickItem(malls, 0);
        // The first mall holds both the original and the copy, so a picker dialog lists them; row
        // 1 is the copy G09, which opens shop 13.
        ListView branches = (ListView) runUntilDialog(select, "GeneralListDialogFragment").getDialog().findViewById(R.id.general_list_view);
        assertEquals("Harbour Point Plaza | Shop No.: G09", rows(branches).get(1));
        clickItem(branches, 1);
        assertEquals(13, shopOpened());
    }
}
