package hk.com.cyroren.link.fragment.other.shop_dine_directory;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.cyroren.R;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.ShopActivity;
import hk.com.cyroren.link.activity.ShopDineDirectoryActivity;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.fragment.menu.shopping_point.ShoppingPointFragment;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import standin.host.Host;
import standin.server.StandInServer;

public class ShopDineDirectoryTest extends AppTest {

    @After
    public void pageSizeBack() {
        ShopDineDirectoryFragment.GET_SEARCHING_RESULT_SIZE = 20;
    }

    /** J13: a mall's shops, a page of one at a time, narrowed by a category of that mall; a row opens the shop. */
    @Test
    public void theMallsShopsArePagedAndFilteredByCategory() {
        ShopDineDirectoryFragment.GET_SEARCHING_RESULT_SIZE = 1;
        startToMain();
        menuRow(R.string.mail_directory);
        final View grid = runUntilFragment(ShoppingPointFragment.class).getView();
        Host.runUntil(() -> Host.texts(grid).contains("Harbour Point Plaza"), WAIT);
        clickItem((GridViewWithHeaderAndFooter) grid.findViewById(R.id.shopping_grid_view), 0);
        final View mall = Host.runUntilShowing(ShoppingMallActivity.class, WAIT).findViewById(R.id.fragment_container);
        Host.runUntil(() -> Host.texts(mall).contains("Shop"), WAIT);
        clickText(mall, "Shop");
        ShopDineDirectoryActivity act = Host.runUntilShowing(ShopDineDirectoryActivity.class, WAIT);
        final ListView shops = (ListView) act.findViewById(R.id.shop_list_view);
        Host.runUntil(() -> shops.getAdapter().getCount() == 2, WAIT);
        Host.run(500);
        List<Map<String, String>> asked = StandInServer.received("/api/shopCentre/shopListByCategory");
        assertEquals(2, asked.size());
        assertEquals("1", asked.get(1).get("offset"));
        assertEquals("1", asked.get(1).get("shopTypeId"));
        assertEquals("1", StandInServer.received("/api/shopCentre/shopCategoryList").get(0).get("shopCentreId"));

        click(R.id.drop_down_bar);
        final ListView categories = (ListView) act.findViewById(R.id.drop_down_list_view).findViewById(R.id.list_view);
        Host.runUntil(() -> Host.texts(categories).equals(Arrays.asList("All Categories", "Fashion", "Electronics")), WAIT);
        clickItem(categories, 2);
        Host.runUntil(() -> Host.texts(shops).equals(Arrays.asList("Pixel Gadgets")), WAIT);
        assertEquals("102", StandInServer.received("/api/shopCentre/shopListByCategory").get(2).get("categoryId"));

        clickItem(shops, 0);
        assertEquals(3, Host.runUntilShowing(ShopActivity.class, WAIT).getIntent().getIntExtra(ShopActivity.SHOP_ID, 0));
    }
}
