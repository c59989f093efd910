/*
 * Tests the e-queuing merchant list and its branch list. It checks a district filter that must
 * survive the list's timed refresh, the branch request carrying the merchant code and district,
 * and a branch opening its shop. It also checks that several shops of one merchant in one mall
 * show as a single marked branch whose dialog lists them all. The second test edits
 * StandInServer's data before the list opens, adding a mall and moving two shops into it.
 */
package hk.com.cyroren.link.fragment.menu.e_queuing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyroren.R;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import hk.com.cyroren.link.activity.EqueuingDetailsActivity;
import hk.com.cyroren.link.fragment.other.shop_detail.ShopFragment;
import standin.host.Host;
import standin.server.StandInServer;

public class EqueuingBranchListTest extends EqueuingTest {

    @Test
    public void aFilteredMerchantOpensItsBranchesInThePlaceAfterTheListRefreshedAndABranchOpensTheShop() {
        View v = openQueueList().getView();
        final RecyclerView merchants = v.findViewById(R.id.fragment_equeuing_list_shop_recyclerview);
        // The location layout inside the area button opens the district list; choosing Eastern
        // leaves only Sakura Sushi.
        v.findViewById(R.id.fragment_equeuing_list_area_button).findViewById(R.id.location_layout).performClick();
        clickRow((RecyclerView) v.findViewById(R.id.fragment_equeuing_list_district_recyclerview), "Eastern");
        Host.runUntil(() -> rows(merchants).equals(Arrays.asList("Sakura Sushi")), WAIT);
        // the list's timer asks for all merchants (for the tickets) while the filtered ones show
        final int polls = StandInServer.received("/api/queuing/merchantList").size();
        Host.runUntil(() -> StandInServer.received("/api/queuing/merchantList").size() > polls, WAIT);
        Host.run(300);
        assertEquals(Arrays.asList("Sakura Sushi"), rows(merchants));

        clickRow(merchants, "Sakura Sushi");
        EqueuingDetailsActivity details = Host.runUntilShowing(EqueuingDetailsActivity.class, WAIT);
        RecyclerView branches = (RecyclerView) details.findViewById(R.id.fragment_equeuing_breach_list_recyclerview);
        Host.runUntil(() -> branches.getChildCount() > 0, WAIT);
        List<Map<String, String>> sent = StandInServer.received("/api/queuing/shopList");
        // The branch request carries merchant code SS and district 13, so the district filter
        // carries on into the details screen.
        assertEquals("SS", sent.get(0).get("queuingMerchantCode"));
        assertEquals("13", sent.get(0).get("districtId"));
        assertEquals(Arrays.asList("Eastside Square"), rows(branches));
        assertTrue(Host.texts(details.getWindow().getDecorView()).contains("Sakura Sushi"));

        clickRow(branches, "Eastside Square");
        ShopFragment shop = runUntilShop();
        Host.runUntil(() -> Host.texts(shop.getView()).contains("L2, Eastside Square"), WAIT);
        // The branch opens shop 8's detail, and the shop page shows its e-queuing button.
        assertEquals("8", StandInServer.received("/api/shop/detail").get(0).get("shopId"));
        assertEquals(View.VISIBLE, shop.getView().findViewById(R.id.fragment_shop_equeuing_button).getVisibility());
    }

    @Test
    public void theShopsOfOneMallAreOneMarkedBranchWhoseDialogListsThemAll() {
        // Copies mall index 2 as a new mall with id 305 and the name Argyle Tower; deepCopy leaves
        // the original entry unchanged.
        JsonObject mall = StandInServer.data().getAsJsonArray("shopCentres").get(2).getAsJsonObject().deepCopy();
        mall.addProperty("id", 305);
        mall.addProperty("name", "Argyle Tower");
        StandInServer.data().getAsJsonArray("shopCentres").add(mall);
        // The shops at indices 6 and 9 move into mall 305, so the merchant has two shops in one
        // mall.
        for (int shop : new int[] {6, 9}) { // both Golden Dragon restaurants
            StandInServer.data().getAsJsonArray("shops").get(shop).getAsJsonObject().addProperty("shopCentreId", 305);
        }
        clickRow((RecyclerView) openQueueList().getView().findViewById(R.id.fragment_equeuing_list_shop_recyclerview), "Golden Dragon Restaurant");
        EqueuingDetailsActivity details = Host.runUntilShowing(EqueuingDetailsActivity.class, WAIT);
        RecyclerView branches = (RecyclerView) details.findViewById(R.id.fragment_equeuing_breach_list_recyclerview);
        View branch = runUntilRow(branches, "Argyle Tower");
        assertEquals(Arrays.asList("Argyle Tower"), rows(branches));
        // The two shops show as a single branch row for the mall, with its multi-shop icon
        // visible.
        assertEquals(View.VISIBLE, branch.findViewById(R.id.item_equeuing_branch_row_mutli_shop_imageview).getVisibility());

        clickRow(branches, "Argyle Tower");
        // Tapping the row opens the branch dialog found by its tag. Its rows list each shop in the
        // mall with its shop number.
        Host.runUntil(() -> details.getSupportFragmentManager().findFragmentByTag("EqueuingBranchDialogFragment") != null, WAIT);
        RecyclerView shops = (RecyclerView) details.getSupportFragmentManager().findFragmentByTag("EqueuingBranchDialogFragment")
                .getView().findViewById(R.id.dialog_fragment_equeuing_ticket_recyclerview);
        assertSoon(Arrays.asList("Argyle Tower Shop No. : 3F-02", "Argyle Tower Shop No. : 5F-01"), () -> rows(shops));
    }
}
