/*
 * Checks the queue list's merchant filters. Choosing a cuisine narrows the merchants. Choosing an
 * area and then a district narrows them again, resets the cuisine to all, and shrinks the cuisine
 * choices to those of the place. After a ticket is taken through a merchant's branch, the filters
 * are back to all places. sentWith reads the merchant list requests the server recorded.
 */
package hk.com.cyroren.link.fragment.menu.e_queuing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyroren.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

import hk.com.cyroren.link.activity.EqueuingDetailsActivity;
import standin.host.Host;
import standin.server.StandInServer;

public class EqueuingListTest extends EqueuingTest {

    @Test
    public void theRadioOpensTheMerchantsAndCuisineAreaAndDistrictFilterThem() {
        View v = openQueueList().getView();
        RecyclerView merchants = v.findViewById(R.id.fragment_equeuing_list_shop_recyclerview);
        RecyclerView areas = v.findViewById(R.id.fragment_equeuing_list_area_recyclerview);
        RecyclerView districts = v.findViewById(R.id.fragment_equeuing_list_district_recyclerview);
        RecyclerView cuisines = v.findViewById(R.id.fragment_equeuing_list_cuisines_recyclerview);
        // The merchants load on their own, and with no ticket the ticket panel shows only its
        // placeholder text.
        assertSoon(Arrays.asList("Golden Dragon Restaurant", "Sakura Sushi"), () -> rows(merchants));
        assertEquals(Arrays.asList("No ticket yet"), Host.texts(v.findViewById(R.id.fragment_equeuing_list_no_ticket_linearlayout)));

        // The clickable part of each filter button is its inner location_layout.
        v.findViewById(R.id.fragment_equeuing_list_cuisines_button).findViewById(R.id.location_layout).performClick();
        assertSoon(Arrays.asList("All Cuisines", "Chinese", "Japanese"), () -> rows(cuisines));
        clickRow(cuisines, "Japanese");
        Host.runUntil(() -> rows(merchants).size() == 1, WAIT);
        assertEquals(Arrays.asList("Sakura Sushi"), rows(merchants));
        // The Japanese choice went out in a merchant request as category 202.
        assertNotNull(sentWith("shopCategoryId", "202"));

        v.findViewById(R.id.fragment_equeuing_list_area_button).findViewById(R.id.location_layout).performClick();
        assertSoon(Arrays.asList("All Hong Kong", "Hong Kong Island", "Kowloon"), () -> rows(areas));
        clickRow(areas, "Kowloon");
        assertSoon(Arrays.asList("All Regions", "Yau Tsim Mong", "Kowloon City"), () -> rows(districts));
        clickRow(districts, "Yau Tsim Mong");
        Host.runUntil(() -> rows(merchants).equals(Arrays.asList("Golden Dragon Restaurant")), WAIT);
        // The place choice goes into the category list request as area code KLN and district 21.
        Map<String, String> sent = last("/api/queuing/shopCategoryList");
        assertEquals("KLN", sent.get("areaCode"));
        assertEquals("21", sent.get("districtId"));
        // a new place resets the cuisine to all of the place's cuisines
        assertFalse(sentWith("districtId", "21").containsKey("shopCategoryId"));
        // Choosing a district closes the area panel, and the button then shows the district's
        // name.
        assertEquals(View.GONE, v.findViewById(R.id.fragment_equeuing_list_area_linearlayout).getVisibility());
        assertEquals(Arrays.asList("Yau Tsim Mong"), Host.texts(v.findViewById(R.id.fragment_equeuing_list_area_button)));
        v.findViewById(R.id.fragment_equeuing_list_cuisines_button).findViewById(R.id.location_layout).performClick();
        // The cuisines are now those of Yau Tsim Mong only, so Japanese is no longer offered.
        assertSoon(Arrays.asList("All Cuisines", "Chinese"), () -> rows(cuisines));

        // a merchant tapped now opens with no category, as the list was reset to all cuisines
        clickRow(merchants, "Golden Dragon Restaurant");
        Intent details = Host.runUntilShowing(EqueuingDetailsActivity.class, WAIT).getIntent();
        assertEquals("GD", details.getStringExtra(EqueuingDetailsActivity.INTENT_CODE));
        // With the cuisine reset, the details screen gets an empty category string.
        assertEquals("", details.getStringExtra(EqueuingDetailsActivity.INTENT_SHOP_CATEGORY_ID));

        // a ticket taken there reloads the places, and the list shows all of them again
        clickRow((RecyclerView) Host.top().findViewById(R.id.fragment_equeuing_breach_list_recyclerview), "Mongkok Central Mall");
        View queue = runUntilShop().getView().findViewById(R.id.fragment_shop_equeuing_button);
        Host.runUntil(() -> queue.getVisibility() == View.VISIBLE, WAIT);
        queue.performClick();
        View list = confirmTicket(runUntilInput(), "2", "Dinner").getView();
        // After the ticket, the district button shows All Regions again and both merchants are
        // back.
        Host.runUntil(() -> Host.texts(list.findViewById(R.id.fragment_equeuing_list_area_button)).equals(Arrays.asList("All Regions")), WAIT);
        assertSoon(Arrays.asList("Golden Dragon Restaurant", "Sakura Sushi"),
                () -> rows((RecyclerView) list.findViewById(R.id.fragment_equeuing_list_shop_recyclerview)));
    }

    /** The latest merchant list request with the parameter at the value (the list's 5 s poll sends none). */
    private static Map<String, String> sentWith(String key, String value) {
        Map<String, String> found = null;
        for (Map<String, String> sent : StandInServer.received("/api/queuing/merchantList")) {
            // The loop overwrites found on each match, so it keeps the latest one. A request
            // without the key never matches, because equals(null) is false.
            found = value.equals(sent.get(key)) ? sent : found;
        }
        // Null when no request carried the value.
        return found;
    }
}
