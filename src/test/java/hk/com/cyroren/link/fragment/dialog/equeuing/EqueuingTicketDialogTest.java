/*
 * Tests the e-queuing ticket from two sides: the dialog of a single ticket with its cancel flow,
 * and the list's ticket pager holding two tickets whose states the server then changes. Helpers
 * from EqueuingTest open the queue list, choose a party size and session, and wait for the input
 * fragment, dialogs and rows. StandInServer records each request and holds the tickets, so the
 * assertions check both what the screen shows and what the app sent.
 */
package hk.com.cyroren.link.fragment.dialog.equeuing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyroren.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import hk.com.cyroren.link.activity.EqueuingDetailsActivity;
import hk.com.cyroren.link.fragment.menu.e_queuing.EqueuingInputFragment;
import hk.com.cyroren.link.fragment.menu.e_queuing.EqueuingListFragment;
import hk.com.cyroren.link.fragment.menu.e_queuing.EqueuingTest;
import standin.host.Host;
import standin.server.StandInServer;

public class EqueuingTicketDialogTest extends EqueuingTest {

    @Test
    public void theTicketDialogShowsTheTicketAndCancelsItForANewOne() {
        EqueuingListFragment list = openQueueList();
        tapShopsQueueButton(list, "Sakura Sushi", "Eastside Square");
        // Party size 2 and the Lunch session are chosen and confirmed, which takes ticket A001 and
        // shows its dialog.
        chooseSlot(runUntilInput(), "2", "Lunch").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View ticket = runUntilDialog().getView();
        // The list fragment under the dialog is kept, so its ticket views can still be checked
        // after the requeue screen is left.
        final EqueuingListFragment back = (EqueuingListFragment) Host.fragment(R.id.fragment_container);
        List<String> texts = Host.texts(ticket);
        // Each value must be among the dialog's texts; the assertion message names any value that
        // is missing.
        for (String shown : new String[] {"Sakura Sushi", "Eastside Square", "A001", "Lunch", "1-2 persons"}) {
            assertTrue(shown, texts.contains(shown));
        }

        ticket.findViewById(R.id.dialog_fragment_equeuing_ticket_cancel_linearlayout).performClick();
        AlertDialog sure = alert(null);
        assertEquals("Are you sure you want to cancel this ticket?", message(sure));
        // Confirming sends a cancel with shop 8, empties the server's tickets and opens the
        // details screen so the user can queue again at the same branch.
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EqueuingDetailsActivity requeue = Host.runUntilShowing(EqueuingDetailsActivity.class, WAIT);
        EqueuingInputFragment input = runUntilInput();
        assertEquals("8", StandInServer.received("/api/queuing/cancelTicket").get(0).get("shopId"));
        assertTrue(StandInServer.tickets().isEmpty());
        assertTrue(Host.texts(input.getView()).contains("Eastside Square"));

        requeue.onBackPressed();
        final View noTicket = back.getView().findViewById(R.id.fragment_equeuing_list_no_ticket_linearlayout);
        // Waits for two things: the details screen must have left the top, and the list must show
        // its no-ticket view. Only after that is the ticket layout expected to be gone.
        Host.runUntil(() -> Host.top() != requeue && noTicket.getVisibility() == View.VISIBLE, WAIT);
        assertEquals(View.GONE, back.getView().findViewById(R.id.fragment_equeuing_list_ticket_linearlayout).getVisibility());
    }

    @Test
    public void theDrawerShowsTwoTicketsAnEnteredOneOffersItsPromotionAndAnExpiredOneQueuesAgain() {
        // Two tickets at two merchants give A001 and B006, each on its own page of the pager.
        EqueuingListFragment list = takeTicket(openQueueList(), "Sakura Sushi", "Eastside Square", "2", "Lunch");
        list = takeTicket(list, "Golden Dragon Restaurant", "Harbour Point Plaza", "3", "Dinner");
        final ViewPager pager = list.getView().findViewById(R.id.fragment_equeuing_list_ticket_viewpager);
        assertTrue(Host.texts(runUntilRow(pager, "Sakura Sushi")).contains("A001"));
        assertTrue(Host.texts(runUntilRow(pager, "Golden Dragon Restaurant")).contains("B006"));

        // The server marks the Golden Dragon ticket as entered and the Sakura ticket as over. The
        // drawer then shows the entered ticket's exclusive offer.
        StandInServer.enterTicket("GD-HPP-6");
        StandInServer.overTicket("SS-ES-1");
        final View drawer = list.getView().findViewById(R.id.drawer);
        Host.runUntil(() -> Host.texts(drawer).contains("Exclusive Offer"), WAIT);
        assertTrue(Host.texts(drawer).contains("Your table is ready: free tea for the table"));
        // The entered row is expected to settle on the merchant and branch names alone, with no
        // ticket number.
        assertSoon(Arrays.asList("Golden Dragon Restaurant", "Harbour Point Plaza"), () -> Host.texts(row(pager, "Golden Dragon Restaurant")));

        // Tapping the entered row opens the exclusive offer dialog, which holds exactly its title
        // and its body text.
        clickRow(pager, "Golden Dragon Restaurant");
        View offer = ((EqueuingExclusiveOfferDialogFragment) runUntilDialog()).getView();
        assertEquals(Arrays.asList("Your table is ready: free tea for the table", "Show this ticket to get free tea."), Host.texts(offer));
        offer.findViewById(R.id.btn_close).performClick();

        // The expired text on the Sakura row raises an alert. Pressing its positive button opens
        // the details screen so the user can queue again.
        runUntilRow(pager, "Sakura Sushi").findViewById(R.id.fragment_equeuing_ticket_viewpage_expired_ticket_textview).performClick();
        AlertDialog expired = alert(null);
        assertEquals("Your ticket has expired.", message(expired));
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntilShowing(EqueuingDetailsActivity.class, WAIT);
        confirmTicket(runUntilInput(), "2", "Lunch");
        // After queuing again the server holds two tickets, and the Sakura row moves on to the
        // next number, A002.
        assertEquals(2, StandInServer.tickets().size());
        Host.runUntil(() -> Host.texts(row(pager, "Sakura Sushi")).contains("A002"), WAIT);
        assertTrue(Host.texts(row(pager, "Sakura Sushi")).contains("A002"));
    }
}
