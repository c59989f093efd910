package hk.com.cyroren.link.fragment.other.shopping_mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroren.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.ParkingPerkMapActivity;
import hk.com.cyroren.link.activity.ShopDineDirectoryActivity;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.activity.SingleLocationMapActivity;
import hk.com.cyroren.link.fragment.menu.shopping_point.ShoppingPointFragment;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import standin.host.Host;
import standin.server.StandInServer;

public class MallDetailTest extends AppTest {

    private ShoppingMallActivity openHarbourPointPlaza() {
        startToMain();
        menuRow(R.string.mail_directory);
        final View page = runUntilFragment(ShoppingPointFragment.class).getView();
        Host.runUntil(() -> Host.texts(page).contains("Harbour Point Plaza"), WAIT);
        clickItem((GridViewWithHeaderAndFooter) page.findViewById(R.id.shopping_grid_view), 0);
        final ShoppingMallActivity mall = Host.runUntilShowing(ShoppingMallActivity.class, WAIT);
        Host.runUntil(() -> Host.texts(mall.findViewById(R.id.fragment_container)).contains("8 Harbour Road, Central"), WAIT);
        return mall;
    }

    /** J12 + J20: the detail page, its map, hotline, car park, tabs, directory buttons and info dialog. */
    @Test
    public void theMallPageShowsTheDetailAndOpensWhatItOffers() {
        ShoppingMallActivity mall = openHarbourPointPlaza();
        View page = mall.findViewById(R.id.fragment_container);
        assertEquals("1", StandInServer.received("/api/shopCentre/detail").get(0).get("shopCentreId"));

        clickText(page, "2111 0001");
        Intent dial = shadowOf(mall).peekNextStartedActivity();
        assertEquals("tel:2111 0001", dial.getDataString());

        clickText(page, "8 Harbour Road, Central");
        SingleLocationMapActivity map = Host.runUntilShowing(SingleLocationMapActivity.class, WAIT);
        Host.run(500);
        Fragment f = Host.fragment(R.id.fragment_container);
        final GoogleMap[] g = new GoogleMap[1];
        ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> g[0] = m);
        Host.runUntil(() -> g[0] != null, WAIT);
        LatLng at = g[0].getMarkers().get(0).getPosition();
        assertEquals("22.283,114.158", at.latitude + "," + at.longitude);
        assertTrue(Host.texts(f.getView()).contains("8 Harbour Road, Central"));
        map.finish();
        Host.runUntilShowing(ShoppingMallActivity.class, WAIT);

        clickText(page, "Car Park");
        ParkingPerkMapActivity perk = Host.runUntilShowing(ParkingPerkMapActivity.class, WAIT);
        assertEquals(1, perk.getIntent().getIntExtra("EXTRA_CARPARK_ID", 0));
        perk.finish();
        Host.runUntilShowing(ShoppingMallActivity.class, WAIT);

        TextView caption = (TextView) page.findViewById(R.id.event_text);
        assertEquals("Summer Fest", caption.getText().toString());
        clickText(page, "e-Coupons");
        assertEquals("10% off at Urban Threads", caption.getText().toString());
        clickText(page, "Latest Events");
        assertEquals("Summer Fest", caption.getText().toString());

        mall.findViewById(R.id.menu_item_action_layout).performClick();
        Host.run(300);
        DialogFragment info = (DialogFragment) mall.getFragmentManager().findFragmentByTag("ServiceTypeDialogFragment");
        assertTrue(Host.texts(info.getDialog().getWindow().getDecorView()).containsAll(
                Arrays.asList("Free Wi-Fi", "Baby care room", "Customer service counter")));
        info.dismiss();

        clickText(page, "Shop");
        ShopDineDirectoryActivity shops = Host.runUntilShowing(ShopDineDirectoryActivity.class, WAIT);
        assertTrue(shops.getIntent().getBooleanExtra(ShopDineDirectoryActivity.IS_SHOP_CATE, false));
    }

    /** J12: with several car parks the button offers a chooser, and the hotline shows each number. */
    @Test
    public void severalCarParksGiveAChooser() {
        StandInServer.data().getAsJsonArray("carParks").get(4).getAsJsonObject().addProperty("shopCentreId", 1);
        ShoppingMallActivity mall = openHarbourPointPlaza();
        View page = mall.findViewById(R.id.fragment_container);
        assertTrue(Host.texts(page).contains("2300 0001 / 2300 0005\n"));
        clickText(page, "Car Park");
        Host.run(300);
        DialogFragment chooser = (DialogFragment) mall.getFragmentManager().findFragmentByTag("GeneralListDialogFragment");
        View dialog = chooser.getDialog().getWindow().getDecorView();
        assertTrue(Host.texts(dialog).containsAll(Arrays.asList("Harbour Point Plaza Car Park", "Wan Chai Waterfront Car Park")));
        clickItem((ListView) dialog.findViewById(R.id.general_list_view), 1);
        ParkingPerkMapActivity perk = Host.runUntilShowing(ParkingPerkMapActivity.class, WAIT);
        assertEquals(5, perk.getIntent().getIntExtra("EXTRA_CARPARK_ID", 0));
        assertEquals("Wan Chai", perk.getIntent().getStringExtra("EXTRA_REGION_NAME"));
    }
}
