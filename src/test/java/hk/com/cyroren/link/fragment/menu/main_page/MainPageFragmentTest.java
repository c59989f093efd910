/*
 * Checks the main page's car parks against the device's location, using CarParkRun to set the
 * location and read dialogs. A fix first asks for the single nearest car park, then for 11 around
 * that car park. The region drop-down lists car parks, and choosing one puts it first. The mall
 * strip opens the mall, a shop or the dining directory. Without a location, a default place is
 * used and the position button explains why.
 */
package hk.com.cyroren.link.fragment.menu.main_page;

import static hk.com.cyroren.link.fragment.menu.main_page.CarParkRun.CENTRAL;
import static hk.com.cyroren.link.fragment.menu.main_page.CarParkRun.MONG_KOK;
import static hk.com.cyroren.link.fragment.menu.main_page.CarParkRun.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.cyroren.R;

import org.junit.Test;

import java.util.List;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.ShopActivity;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.fragment.menu.dining_directory.DiningDirectoryFragment;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.pojo.CarPark;
import standin.host.Host;
import standin.server.StandInServer;

public class MainPageFragmentTest extends AppTest {

    /**
     * The endpoint for car parks near a point, whose recorded requests carry size and latitude.
     */
    private static final String BY_GEO = "/api/carPark/byGeo";
    private MainActivity main;
    private View page;

    /**
     * Both the pager and the car park list request must be in before the drop-down or the hero can
     * be checked.
     */
    private void start() {
        main = startToMain();
        page = runUntilFragment(MainPageFragment.class).getView();
        Host.runUntil(() -> !pager().isEmpty() && StandInServer.received("/api/carPark/list").size() > 0, WAIT);
    }

    private List<CarPark> pager() {
        return ((MainPageCarParkAdapter) ((ViewPager) page.findViewById(R.id.car_park_view_pager)).getAdapter()).getCarParkList();
    }

    private int hero() {
        // The hero is the pager's first car park, the nearest one.
        return pager().get(0).getId();
    }

    private String carParksListed() {
        // Concatenates the ids of the car parks in the drop-down list, in list order.
        return ids(((DropDownCarParkListAdapter) ((ListView) page.findViewById(R.id.district_list_view)).getAdapter()).getCarParkList());
    }

    @Test
    public void theNearestCarParkFollowsTheLocation() {
        CarParkRun.locate(MONG_KOK, true);
        start();
        // the one nearest car park to the fix, then the page of 11 nearest to that car park
        assertEquals("1", StandInServer.received(BY_GEO).get(0).get("size"));
        assertEquals("22.319", StandInServer.received(BY_GEO).get(0).get("latitude"));
        // The second request asks for 11 car parks around the nearest car park's own latitude,
        // 22.3188, not around the fix.
        assertEquals("11", last(BY_GEO).get("size"));
        assertEquals("22.3188", last(BY_GEO).get("latitude"));
        // Six ids come back, ordered 3, 4, 6, 1, 5, 2 by distance.
        assertEquals("346152", ids(pager())); // nearest first
        assertTrue(Host.texts(page).contains("Mongkok Central Mall"));

        // Moving the fix to Central and tapping the position button reloads around car park 1, at
        // 22.2832.
        CarParkRun.locate(CENTRAL, true);
        click(R.id.position_image);
        Host.runUntil(() -> hero() == 1, WAIT);
        assertEquals("22.2832", last(BY_GEO).get("latitude"));
    }

    @Test
    public void aRegionListsItsCarParksAndAChosenOneLeadsThePage() {
        CarParkRun.locate(MONG_KOK, true);
        start();
        // The list starts on the hero's district, with car parks 3 and 6.
        Host.runUntil(() -> carParksListed().equals("36"), WAIT); // the hero's district, Yau Tsim Mong
        // Tapping the closed bar opens the drop-down.
        click(R.id.drop_down_close_layout);
        View open = page.findViewById(R.id.location_drop_down_open_layout);
        assertEquals(View.VISIBLE, open.getVisibility());
        CarParkRun.area(page, "Eastern");
        assertEquals("2", carParksListed());
        CarParkRun.area(page, "All Regions");
        // All Regions lists every car park, 1 to 6, in id order.
        assertEquals("123456", carParksListed());
        CarParkRun.area(page, "Yau Tsim Mong");
        // Choosing car park 6 reloads around its latitude of 22.296 and closes the drop-down.
        CarParkRun.pick((ListView) page.findViewById(R.id.district_list_view), "Tsim Sha Tsui Harbour Car Park");
        Host.runUntil(() -> hero() == 6, WAIT);
        assertEquals("22.296", last(BY_GEO).get("latitude"));
        assertEquals(View.GONE, open.getVisibility());
        // car park 6 has no mall: two dining tiles stand in for the strip
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_mall_dinner_layout).getVisibility());
        click(R.id.dinner_directory_layout);
        runUntilFragment(DiningDirectoryFragment.class);
    }

    @Test
    public void theMallStripOpensTheMallAShopAndTheDiningDirectory() {
        CarParkRun.locate(MONG_KOK, true);
        start();
        RecyclerView strip = (RecyclerView) page.findViewById(R.id.mall_dinner_recycle);
        // At least two items are needed: item 0 opens mall 3, and item 1's item_layout opens a
        // shop.
        Host.runUntil(() -> strip.getChildCount() > 1, WAIT);
        strip.getChildAt(0).performClick();
        ShoppingMallActivity mall = Host.runUntilShowing(ShoppingMallActivity.class, WAIT);
        assertEquals(3, mall.getIntent().getIntExtra(ShoppingMallActivity.SHOPPING_MALL_ID, -1));
        mall.finish();
        Host.runUntilShowing(MainActivity.class, WAIT);
        strip.getChildAt(1).findViewById(R.id.item_layout).performClick();
        Host.runUntilShowing(ShopActivity.class, WAIT).finish();
        Host.runUntilShowing(MainActivity.class, WAIT);

        // The last item is created only once it is scrolled into view, so the test waits for its
        // text.
        strip.scrollToPosition(strip.getAdapter().getItemCount() - 1);
        Host.runUntil(() -> Host.texts(strip.getChildAt(strip.getChildCount() - 1)).contains("More"), WAIT);
        View more = strip.getChildAt(strip.getChildCount() - 1);
        // The last item shows only the word More.
        assertEquals("[More]", Host.texts(more).toString());
        more.performClick();
        runUntilFragment(DiningDirectoryFragment.class);
    }

    @Test
    public void withoutALocationTheDefaultPlaceIsUsedAndThePositionButtonSaysWhy() {
        // With both providers off, the first request skips the single nearest lookup and asks for
        // 11 car parks at initLatitude.
        CarParkRun.providersOff();
        start();
        assertEquals("11", StandInServer.received(BY_GEO).get(0).get("size"));
        assertEquals(String.valueOf(MainPageFragment.initLatitude), StandInServer.received(BY_GEO).get(0).get("latitude"));
        click(R.id.position_image);
        // CarParkRun.dialog closes the alert and returns its text. With GPS off, the text is
        // alert_gps.
        assertEquals(main.getString(R.string.alert_gps), CarParkRun.dialog(main));
        // With GPS on but no fix, the position button reports no signal instead.
        CarParkRun.locate(null, false); // GPS on, still no fix
        click(R.id.position_image);
        assertEquals(main.getString(R.string.main_map_no_signal), CarParkRun.dialog(main));
    }
}
