/*
 * Drives the e-queue input screen with EqueuingTest's steps and checks the requests the server
 * records along the way. A diner count outside 1 to 6 never sends a ticket request. A closed meal
 * session reloads the meal list and gives no ticket. A ticket the device already holds is
 * cancelled before a new one is taken. A ticket taken from a shop's page keeps that shop's screen
 * on top, and survives the screen being re-created.
 */
package hk.com.cyroren.link.fragment.menu.e_queuing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyroren.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import hk.com.cyroren.link.activity.ShopActivity;
import hk.com.cyroren.link.fragment.menu.main_page.MainPageFragment;
import hk.com.cyroren.link.fragment.other.shop_detail.ShopFragment;
import standin.host.Host;
import standin.server.StandInServer;

public class EqueuingInputTest extends EqueuingTest {

    @Test
    public void aDinerCountOutsideTheShopsRangeSendsNothingAClosedSlotReloadsAndAValidOneGivesTheTicket() {
        EqueuingListFragment list = openQueueList();
        tapShopsQueueButton(list, "Sakura Sushi", "Eastside Square");
        EqueuingInputFragment input = runUntilInput();
        // The empty, 0 and 7 counts all fall outside 1 to 6. The error is closed with the negative
        // button so that the next chooseSlot waits for a new dialog rather than this one.
        for (String diners : new String[] {"", "0", "7"}) {
            AlertDialog error = chooseSlot(input, diners, "Lunch");
            assertEquals("Please enter a number of diners from 1 to 6.", message(error));
            error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // None of the three rejected counts reached the ticket endpoint.
        assertTrue(StandInServer.received("/api/queuing/requestTicket").isEmpty());

        // Six is the top of the range, so it passes the count check and the confirm dialog shows
        // the chosen session's hours.
        AlertDialog confirm = chooseSlot(input, "6", "Afternoon tea");
        assertTrue(message(confirm).contains("15:00 - 17:30"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a dialog other than the confirm one, which is the server's refusal for the
        // closed session.
        AlertDialog closed = alert(confirm);
        assertEquals("This meal session is closed now. Please choose another.", message(closed));
        closed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Closing the refusal reloads the sessions, which makes a second meal list request, and
        // the server holds no ticket.
        Host.runUntil(() -> StandInServer.received("/api/queuing/mealList").size() == 2, WAIT);
        assertTrue(StandInServer.tickets().isEmpty());

        list = confirmTicket(input, "2", "Lunch");
        // Request 0 is the refused afternoon tea one with 6 diners, and request 1 is the accepted
        // lunch one.
        assertEquals("6", StandInServer.received("/api/queuing/requestTicket").get(0).get("guestNum"));
        assertEquals("L2", StandInServer.received("/api/queuing/requestTicket").get(1).get("mealCode"));
        // The ticket row's first three texts are the merchant, the branch and the ticket number.
        assertEquals(Arrays.asList("Sakura Sushi", "Eastside Square", "A001"),
                Host.texts(list.getView().findViewById(R.id.fragment_equeuing_list_ticket_linearlayout)).subList(0, 3));
    }

    @Test
    public void aShopWhereTheDeviceHoldsATicketOffersToCancelItAndQueueAgain() {
        EqueuingListFragment list = takeTicket(openQueueList(), "Sakura Sushi", "Eastside Square", "2", "Lunch");
        // The current dialog is kept so that alert() waits for the one the second tap brings up.
        AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        tapShopsQueueButton(list, "Sakura Sushi", "Eastside Square");
        AlertDialog held = alert(before);
        assertEquals("You already have an e-ticket. Get a new ticket anyway?", message(held));
        // Agreeing cancels the held ticket for this shop before the input screen opens.
        held.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EqueuingInputFragment input = runUntilInput();
        assertEquals("SS-ES", StandInServer.received("/api/queuing/cancelTicket").get(0).get("shopId"));
        assertTrue(StandInServer.tickets().isEmpty());

        list = confirmTicket(input, "4", "Lunch");
        assertEquals(1, StandInServer.tickets().size());
        // The new ticket gets the next number, B002, and is the only one the server holds.
        assertEquals(Arrays.asList("Sakura Sushi", "Eastside Square", "B002"),
                Host.texts(list.getView().findViewById(R.id.fragment_equeuing_list_ticket_linearlayout)).subList(0, 3));
    }

    @Test
    public void fromAShopPageTheTicketShowsTheQueueListInTheShopsScreen() {
        // A GPS last known location near Harbour Point Plaza makes the main page list that mall's
        // restaurants.
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location nearHarbourPoint = new Location(LocationManager.GPS_PROVIDER);
        nearHarbourPoint.setLatitude(22.2833);
        nearHarbourPoint.setLongitude(114.1584);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER, nearHarbourPoint);
        startToMain();
        // the main page's restaurants of the nearest mall
        clickRow((RecyclerView) runUntilFragment(MainPageFragment.class).getView().findViewById(R.id.mall_dinner_recycle), "Golden Dragon Restaurant");
        ShopActivity shop = Host.runUntilShowing(ShopActivity.class, WAIT);
        final View button = runUntilShop().getView().findViewById(R.id.fragment_shop_equeuing_button);
        Host.runUntil(() -> button.getVisibility() == View.VISIBLE, WAIT);
        button.performClick();

        EqueuingListFragment list = confirmTicket(runUntilInput(), "2", "Dinner");
        // Confirming from a shop's page keeps ShopActivity on top, with the queue list inside it.
        assertSame(shop, Host.top());
        assertEquals(Arrays.asList("Golden Dragon Restaurant", "Harbour Point Plaza", "A006"),
                Host.texts(list.getView().findViewById(R.id.fragment_equeuing_list_ticket_linearlayout)).subList(0, 3));

        // the system re-creates the screen: the shop's page shows again, over the restored ticket pages
        shop.recreate();
        // After recreate a new activity instance is on top, and its container holds a ShopFragment
        // again.
        Host.runUntil(() -> Host.top() != shop && Host.fragment(R.id.fragment_container) instanceof ShopFragment, WAIT);
    }
}
