package hk.com.cyroren.link.fragment.menu.main_page;

import static hk.com.cyroren.link.fragment.menu.main_page.CarParkRun.CENTRAL;
import static hk.com.cyroren.link.fragment.menu.main_page.CarParkRun.MONG_KOK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.cyroren.R;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.ShopActivity;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.fragment.menu.dining_directory.DiningDirectoryFragment;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.pojo.CarPark;
import standin.host.Host;
import standin.server.StandInServer;

public class MainPageFragmentTest extends AppTest {

    private MainActivity main;
    private MainPageFragment page;

    private MainPageFragment start() {
        main = startToMain();
        page = runUntilFragment(MainPageFragment.class);
        Host.runUntil(() -> hero() != null && StandInServer.received("/api/carPark/list").size() > 0, WAIT);
        return page;
    }

    private CarPark hero() {
        ViewPager pager = (ViewPager) page.getView().findViewById(R.id.car_park_view_pager);
        List<CarPark> list = ((MainPageCarParkAdapter) pager.getAdapter()).getCarParkList();
        return list.isEmpty() ? null : list.get(0);
    }

    private Map<String, String> lastByGeo() {
        List<Map<String, String>> r = StandInServer.received("/api/carPark/byGeo");
        return r.get(r.size() - 1);
    }

    @Test
    public void theNearestCarParkFollowsTheLocation() {
        CarParkRun.locate(MONG_KOK, true);
        start();
        // one nearest car park for the fix, then the page of 11 around that car park
        Map<String, String> first = StandInServer.received("/api/carPark/byGeo").get(0);
        assertEquals("1", first.get("size"));
        assertEquals("22.319", first.get("latitude"));
        assertEquals("11", lastByGeo().get("size"));
        assertEquals("22.3188", lastByGeo().get("latitude"));
        assertEquals(3, hero().getId());
        assertTrue(Host.texts(page.getView()).contains("Mongkok Central Mall"));

        CarParkRun.locate(CENTRAL, true);
        main.findViewById(R.id.position_image).performClick();
        Host.runUntil(() -> hero().getId() == 1, WAIT);
        assertEquals("22.2832", lastByGeo().get("latitude"));
        assertTrue(Host.texts(page.getView()).contains("Harbour Point Plaza Car Park"));
    }

    private String carParksListed() {
        ListView list = (ListView) page.getView().findViewById(R.id.district_list_view);
        StringBuilder ids = new StringBuilder();
        for (CarPark c : ((DropDownCarParkListAdapter) list.getAdapter()).getCarParkList()) {
            ids.append(c.getId());
        }
        return ids.toString();
    }

    private void region(String name) {
        android.view.ViewGroup rows = (android.view.ViewGroup) page.getView().findViewById(R.id.area_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Host.texts(rows.getChildAt(i)).contains(name)) {
                rows.getChildAt(i).findViewById(R.id.item_name).performClick();
            }
        }
    }

    @Test
    public void aRegionListsItsCarParksAndAChosenOneLeadsThePage() {
        CarParkRun.locate(MONG_KOK, true);
        start();
        Host.runUntil(() -> carParksListed().equals("36"), WAIT); // the hero's district, Yau Tsim Mong
        click(R.id.drop_down_close_layout);
        View open = page.getView().findViewById(R.id.location_drop_down_open_layout);
        assertEquals(View.VISIBLE, open.getVisibility());
        region("Eastern");
        assertEquals("2", carParksListed());
        region("All Regions");
        assertEquals("123456", carParksListed());
        region("Yau Tsim Mong");
        assertEquals("36", carParksListed());

        ListView list = (ListView) page.getView().findViewById(R.id.district_list_view);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Host.runUntil(() -> hero().getId() == 6, WAIT);
        assertEquals("22.296", lastByGeo().get("latitude"));
        assertEquals(View.GONE, open.getVisibility());
        // car park 6 has no mall: the two dining tiles stand in for the strip
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.no_mall_dinner_layout).getVisibility());
        click(R.id.dinner_directory_layout);
        runUntilFragment(DiningDirectoryFragment.class);
    }

    @Test
    public void theMallStripOpensTheMallAShopAndTheDiningDirectory() {
        CarParkRun.locate(MONG_KOK, true);
        start();
        final RecyclerView strip = (RecyclerView) page.getView().findViewById(R.id.mall_dinner_recycle);
        Host.runUntil(() -> strip.getChildCount() > 1, WAIT);
        strip.getChildAt(0).performClick();
        ShoppingMallActivity mall = Host.runUntilShowing(ShoppingMallActivity.class, WAIT);
        assertEquals(3, mall.getIntent().getIntExtra(ShoppingMallActivity.SHOPPING_MALL_ID, -1));
        mall.finish();
        Host.runUntilShowing(MainActivity.class, WAIT);

        strip.getChildAt(1).findViewById(R.id.item_layout).performClick();
        Host.runUntilShowing(ShopActivity.class, WAIT).finish();
        Host.runUntilShowing(MainActivity.class, WAIT);

        strip.scrollToPosition(strip.getAdapter().getItemCount() - 1);
        Host.run(200);
        View more = strip.getChildAt(strip.getChildCount() - 1);
        assertEquals("[More]", Host.texts(more).toString());
        more.performClick();
        runUntilFragment(DiningDirectoryFragment.class);
    }

    @Test
    public void withoutALocationTheDefaultPlaceIsUsedAndThePositionButtonSaysWhy() {
        CarParkRun.providersOff();
        start();
        Map<String, String> first = StandInServer.received("/api/carPark/byGeo").get(0);
        assertEquals("11", first.get("size"));
        assertEquals(String.valueOf(MainPageFragment.initLatitude), first.get("latitude"));
        click(R.id.position_image);
        assertEquals(main.getString(R.string.alert_gps), CarParkRun.dialog(main));

        CarParkRun.locate(null, false); // GPS on, still no fix
        click(R.id.position_image);
        assertEquals(main.getString(R.string.main_map_no_signal), CarParkRun.dialog(main));
    }

    @Test
    public void theMoreTilePagesOnFromTheSamePlace() {
        com.google.gson.JsonArray carParks = StandInServer.data().getAsJsonArray("carParks");
        for (int id = 201; id <= 210; id++) { // 16 car parks: pages of 11 and 5
            com.google.gson.JsonObject c = carParks.get(4).getAsJsonObject().deepCopy();
            c.addProperty("id", id);
            c.addProperty("latitude", 22.4 + id / 1000.0);
            carParks.add(c);
        }
        CarParkRun.locate(MONG_KOK, true);
        start();
        final RecyclerView near = (RecyclerView) page.getView().findViewById(R.id.near_car_park_recycle_view);
        Host.runUntil(() -> near.getAdapter().getItemCount() == 12, WAIT); // 10 after the hero, and "more"
        near.smoothScrollToPosition(11);
        final NearCarParkRecycleAdapter adapter = (NearCarParkRecycleAdapter) near.getAdapter();
        Host.runUntil(() -> adapter.footerTv != null && adapter.footerTv.getVisibility() == View.VISIBLE, WAIT);
        adapter.footerTv.performClick();
        Host.runUntil(() -> StandInServer.received("/api/carPark/byGeo").size() == 3, WAIT);
        assertEquals("11", lastByGeo().get("offset"));
        assertEquals("22.3188", lastByGeo().get("latitude"));
        Host.runUntil(() -> hero().getId() >= 201, WAIT);
        assertEquals(5, ((MainPageCarParkAdapter) ((ViewPager) page.getView().findViewById(R.id.car_park_view_pager))
                .getAdapter()).getCount());
    }
}
