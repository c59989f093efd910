/*
 * Opens one restaurant's page from the first mall's dine directory and checks what it shows and
 * which intents its controls start. Before start it edits one entry of StandInServer's shops array
 * in place, adding a second phone and a website, so those optional views appear. Each intent is
 * read with Robolectric's getNextStartedActivity, which takes the oldest intent the shop activity
 * asked to start. So every click is followed by exactly one read, in the same order.
 */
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
import standin.host.Host;
import standin.server.StandInServer;

public class ShopDetailTest extends AppTest {

    /** Golden Dragon (given a second phone and a website) from its mall's dine directory. */
    @Test
    public void theShopPageShowsTheShopAndOpensWhatItOffers() {
        // getAsJsonObject returns the stored object, so these properties change the data
        // StandInServer serves for the shop whose detail request later carries shopId 7.
        JsonObject dragon = StandInServer.data().getAsJsonArray("shops").get(6).getAsJsonObject();
        dragon.addProperty("telephone2", "2200 0702");
        dragon.addProperty("websiteUrl", "https://goldendragon.example");
        startToMain();
        clickText(openMall(0), "Restaurant");
        final ListView shops = (ListView) Host.runUntilShowing(ShopDineDirectoryActivity.class, WAIT).findViewById(R.id.shop_list_view);
        Host.runUntil(() -> shops.getAdapter().getCount() == 1, WAIT);
        clickItem(shops, 0);
        ShopActivity shop = Host.runUntilShowing(ShopActivity.class, WAIT);
        final View page = shop.findViewById(R.id.fragment_container);
        // The floor plan layout showing is taken as the sign that the detail response has filled
        // the page.
        Host.runUntil(() -> page.findViewById(R.id.floor_plan_layout).isShown(), WAIT);

        assertEquals("7", last("/api/shop/detail").get("shopId"));
        // The second phone is shown as its own text with a " / " prefix after the first number.
        assertTrue(Host.texts(page).containsAll(Arrays.asList("Golden Dragon Restaurant", "Chinese", "3/F, Harbour Point Plaza",
                "2200 0701", " / 2200 0702", "Seats:", "180", "Dim sum:", "Until 15:00", "Free dessert at Golden Dragon")));
        assertEquals(View.GONE, page.findViewById(R.id.shop_ex_row03).getVisibility());
        // The shop's images feed a pager with two pages.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.shop_img_viewpager)).getAdapter().getCount());
        assertTrue(page.findViewById(R.id.fragment_shop_equeuing_button).isShown());

        // what the page asks to open, taken before the host starts it
        clickText(page, " / 2200 0702");
        // The space in the clicked number is percent-encoded in the dial URI, giving
        // "tel:2200%200702".
        assertEquals("tel:2200%200702", shadowOf(shop).getNextStartedActivity().getDataString());
        clickText(page, "https://goldendragon.example");
        // The website travels as the WEB_LINK_PATH extra, not as the intent's data.
        assertEquals("https://goldendragon.example", shadowOf(shop).getNextStartedActivity().getStringExtra("WEB_LINK_PATH"));
        page.findViewById(R.id.floor_plan_imageview).performClick();
        assertEquals("cp1_b1.svg", shadowOf(shop).getNextStartedActivity().getStringExtra(ImagePreviewActivity.IMAGE_PATH));
        shop.findViewById(R.id.menu_item_action_layout).performClick();
        Intent map = shadowOf(shop).getNextStartedActivity();
        // The map intent carries the marker latitude, compared with a delta of 0 so it must match
        // exactly, and the shop number as its second text line.
        assertEquals(22.283, map.getDoubleExtra("EXTRA_MARKER_LAT", 0), 0);
        assertEquals("Shop No.: 3F-02", map.getStringExtra("EXTRA_TEXT_LINE2"));
    }
}
