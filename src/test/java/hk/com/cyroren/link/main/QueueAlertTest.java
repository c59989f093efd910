/*
 * Covers queue notifications that arrive as local broadcasts on client_notifications_broadcast. A
 * queueTaken push raises no alert. A queueEntered push on the main page asks first, then opens the
 * ticket's exclusive offer. A queueAlert push from another screen brings back the same main
 * activity, with the queue list paged to that ticket. Ticket setup and the dialog helpers such as
 * takeTicket, alert, message and runUntilDialog are inherited from EqueuingTest.
 */
package hk.com.cyroren.link.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyroren.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.cyroren.link.activity.EqueuingDetailsActivity;
import hk.com.cyroren.link.fragment.dialog.equeuing.EqueuingExclusiveOfferDialogFragment;
import hk.com.cyroren.link.fragment.menu.e_queuing.EqueuingListFragment;
import hk.com.cyroren.link.fragment.menu.e_queuing.EqueuingTest;
import hk.com.cyroren.link.fragment.menu.main_page.MainPageFragment;
import standin.host.Host;
import standin.server.StandInServer;

public class QueueAlertTest extends EqueuingTest {

    @Test
    public void queueEnteredOnTheMainScreenAsksThenOpensTheTicketsOffer() {
        takeTicket(openQueueList(), "Golden Dragon Restaurant", "Harbour Point Plaza", "2", "Lunch");
        click(R.id.menu_header_1_home_btn);
        runUntilFragment(MainPageFragment.class);
        StandInServer.enterTicket("GD-HPP-6");

        // The latest alert is captured first; if it is the same object 300 ms after queueTaken, no
        // new alert came up.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        push("queueTaken", "GD-HPP-6");
        Host.run(300);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        push("queueEntered", "GD-HPP-6");
        AlertDialog ask = alert(before);
        // The alert's text is the message extra that push puts on every broadcast.
        assertEquals("Your table is ready", message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View offer = ((EqueuingExclusiveOfferDialogFragment) runUntilDialog()).getView();
        assertTrue(Host.texts(offer).contains("Your table is ready: free tea for the table"));
    }

    @Test
    public void queueAlertInAnotherScreenGoesToTheQueueListAtThatTicket() {
        EqueuingListFragment list = takeTicket(openQueueList(), "Sakura Sushi", "Eastside Square", "2", "Lunch");
        list = takeTicket(list, "Golden Dragon Restaurant", "Harbour Point Plaza", "2", "Lunch");
        MainActivity main = (MainActivity) list.getActivity();
        // Opening the first ticket's details puts another activity above the main screen before
        // the push arrives.
        clickRow((RecyclerView) list.getView().findViewById(R.id.fragment_equeuing_list_shop_recyclerview), "Sakura Sushi");
        EqueuingDetailsActivity details = Host.runUntilShowing(EqueuingDetailsActivity.class, WAIT);

        push("queueAlert", "GD-HPP-6");
        AlertDialog ask = alert(ShadowAlertDialog.getLatestAlertDialog());
        // The alert shows over the details activity, which stays on top until the button is
        // pressed.
        assertSame(details, Host.top());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the same main screen comes back (onNewIntent), and the screen above it ends
        assertSame(main, Host.runUntilShowing(MainActivity.class, WAIT));
        assertTrue(details.isDestroyed());
        EqueuingListFragment alerted = runUntilFragment(EqueuingListFragment.class);
        final ViewPager pager = alerted.getView().findViewById(R.id.fragment_equeuing_list_ticket_viewpager);
        // The pager holds both tickets, and index 1 is GD-HPP-6, the second ticket taken.
        Host.runUntil(() -> pager.getAdapter().getCount() == 2, WAIT);
        assertSoon(1, pager::getCurrentItem);
        Host.run(300); // and no ticket dialog comes up
        assertTrue(dialog(alerted) == null);
    }

    /**
     * Sends through the application's LocalBroadcastManager, so only receivers registered with it
     * in this process see the intent; the action and ticket number vary while the message stays
     * the same.
     */
    private static void push(String action, String ticket) {
        Intent intent = new Intent("client_notifications_broadcast");
        intent.putExtra("action", action);
        intent.putExtra("ticketNum", ticket);
        intent.putExtra("message", "Your table is ready");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
    }
}
