package hk.com.cyroren.link.fragment.other.shop_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.cyroren.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.ImagePreviewActivity;
import hk.com.cyroren.link.activity.ShopActivity;
import hk.com.cyroren.link.activity.ShopDineDirectoryActivity;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.activity.SingleLocationMapActivity;
import hk.com.cyroren.link.activity.WebActivity;
import hk.com.cyroren.link.fragment.menu.shopping_point.ShoppingPointFragment;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import standin.host.Host;
import standin.server.StandInServer;

public class ShopDetailTest extends AppTest {

    /** What the shop page asked to open, taken before the host starts it. */
    private static Intent opened(ShopActivity shop) {
        return shadowOf(shop).getNextStartedActivity();
    }

    /** J19: Golden Dragon (given a second phone and a website) from its mall's dine directory. */
    @Test
    public void theShopPageShowsTheShopAndOpensWhatItOffers() {
        JsonObject dragon = StandInServer.data().getAsJsonArray("shops").get(6).getAsJsonObject();
        dragon.addProperty("telephone2", "2200 0702");
        dragon.addProperty("websiteUrl", "https://goldendragon.example");
        startToMain();
        menuRow(R.string.mail_directory);
        final View grid = runUntilFragment(ShoppingPointFragment.class).getView();
        Host.runUntil(() -> Host.texts(grid).contains("Harbour Point Plaza"), WAIT);
        clickItem((GridViewWithHeaderAndFooter) grid.findViewById(R.id.shopping_grid_view), 0);
        final View mall = Host.runUntilShowing(ShoppingMallActivity.class, WAIT).findViewById(R.id.fragment_container);
        Host.runUntil(() -> Host.texts(mall).contains("Restaurant"), WAIT);
        clickText(mall, "Restaurant");
        final ListView shops = (ListView) Host.runUntilShowing(ShopDineDirectoryActivity.class, WAIT).findViewById(R.id.shop_list_view);
        Host.runUntil(() -> shops.getAdapter().getCount() == 1, WAIT);
        clickItem(shops, 0);
        ShopActivity shop = Host.runUntilShowing(ShopActivity.class, WAIT);
        final View page = shop.findViewById(R.id.fragment_container);
        Host.runUntil(() -> page.findViewById(R.id.floor_plan_layout).isShown(), WAIT);

        assertEquals("7", StandInServer.received("/api/shop/detail").get(0).get("shopId"));
        assertTrue(Host.texts(page).containsAll(Arrays.asList("Golden Dragon Restaurant", "Chinese", "3/F, Harbour Point Plaza",
                "2200 0701", " / 2200 0702", "Seats:", "180", "Dim sum:", "Until 15:00", "Free dessert at Golden Dragon")));
        assertEquals(View.GONE, page.findViewById(R.id.shop_ex_row03).getVisibility());
        assertEquals(2, ((ViewPager) page.findViewById(R.id.shop_img_viewpager)).getAdapter().getCount());
        assertTrue(page.findViewById(R.id.fragment_shop_equeuing_button).isShown());

        clickText(page, " / 2200 0702");
        assertEquals("tel:2200%200702", opened(shop).getDataString());
        clickText(page, "https://goldendragon.example");
        Intent web = opened(shop);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://goldendragon.example", web.getStringExtra("WEB_LINK_PATH"));
        page.findViewById(R.id.floor_plan_imageview).performClick();
        assertEquals("cp1_b1.svg", opened(shop).getStringExtra(ImagePreviewActivity.IMAGE_PATH));

        shop.findViewById(R.id.menu_item_action_layout).performClick();
        Intent map = opened(shop);
        assertEquals(SingleLocationMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(22.283, map.getDoubleExtra("EXTRA_MARKER_LAT", 0), 0);
        assertEquals("Shop No.: 3F-02", map.getStringExtra("EXTRA_TEXT_LINE2"));
        assertTrue(map.getBooleanExtra("EXTRA_IS_OPEN_FROM_SHOP", false));
    }
}
