package hk.com.cyroren.link.fragment.menu.e_queuing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyroren.R;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.EqueuingDetailsActivity;
import hk.com.cyroren.link.fragment.other.shop_detail.ShopFragment;
import standin.host.Host;

/** The e-queuing tests' steps through the app: the queue list, a shop's e-queue button, a ticket, the dialogs. */
public abstract class EqueuingTest extends AppTest {

    /** Fresh start, then the e-queuing radio of the sliding menu's header; waits for the merchants. */
    protected EqueuingListFragment openQueueList() {
        startToMain();
        click(R.id.menu_header2_equeueing_radio_btn);
        EqueuingListFragment list = runUntilFragment(EqueuingListFragment.class);
        final RecyclerView merchants = list.getView().findViewById(R.id.fragment_equeuing_list_shop_recyclerview);
        Host.runUntil(() -> merchants.getChildCount() > 0, WAIT);
        return list;
    }

    /** From the queue list: a merchant, its branch, then the shop's e-queue button. */
    protected static void tapShopsQueueButton(EqueuingListFragment list, String merchant, String branch) {
        clickRow((RecyclerView) list.getView().findViewById(R.id.fragment_equeuing_list_shop_recyclerview), merchant);
        Activity details = Host.runUntilShowing(EqueuingDetailsActivity.class, WAIT);
        clickRow((RecyclerView) details.findViewById(R.id.fragment_equeuing_breach_list_recyclerview), branch);
        final View button = runUntilShop().getView().findViewById(R.id.fragment_shop_equeuing_button);
        Host.runUntil(() -> button.getVisibility() == View.VISIBLE, WAIT);
        button.performClick();
    }

    protected static ShopFragment runUntilShop() {
        Host.runUntil(() -> Host.fragment(R.id.fragment_container) instanceof ShopFragment, WAIT);
        return (ShopFragment) Host.fragment(R.id.fragment_container);
    }

    protected static EqueuingInputFragment runUntilInput() {
        Host.runUntil(() -> Host.fragment(R.id.fragment_container) instanceof EqueuingInputFragment, WAIT);
        return (EqueuingInputFragment) Host.fragment(R.id.fragment_container);
    }

    /** Enters the diner count and taps the slot; answers the dialog that comes up. */
    protected static AlertDialog chooseSlot(EqueuingInputFragment input, String diners, String slot) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.getView().findViewById(R.id.fragment_equeuing_input_number_of_diner_textview)).setText(diners);
        clickRow((RecyclerView) input.getView().findViewById(R.id.fragment_equeuing_input_recyclerview), slot);
        return alert(before);
    }

    /** Confirms a valid count and slot; waits for the queue list to show the new ticket's dialog, and closes it. */
    protected static EqueuingListFragment confirmTicket(EqueuingInputFragment input, String diners, String slot) {
        chooseSlot(input, diners, slot).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DialogFragment ticket = runUntilDialog();
        ticket.getView().findViewById(R.id.btn_close).performClick();
        Host.runUntil(() -> !ticket.isAdded(), WAIT);
        return (EqueuingListFragment) Host.fragment(R.id.fragment_container);
    }

    protected EqueuingListFragment takeTicket(EqueuingListFragment list, String merchant, String branch, String diners, String slot) {
        tapShopsQueueButton(list, merchant, branch);
        return confirmTicket(runUntilInput(), diners, slot);
    }

    /** The ticket or offer dialog the queue list shows. */
    protected static DialogFragment dialog(Fragment list) {
        return (DialogFragment) list.getFragmentManager().findFragmentByTag("EqueuingTicketDialogFragment");
    }

    /** Waits for the queue list on screen to show a ticket or offer dialog. */
    protected static DialogFragment runUntilDialog() {
        Host.runUntil(() -> Host.fragment(R.id.fragment_container) instanceof EqueuingListFragment
                && dialog(Host.fragment(R.id.fragment_container)) != null, WAIT);
        return dialog(Host.fragment(R.id.fragment_container));
    }

    /** The texts of a list's laid-out rows. */
    protected static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(String.join(" ", Host.texts(list.getChildAt(i))));
        }
        return out;
    }

    /** Clicks the first view that listens for clicks in the row showing the text. */
    protected static void clickRow(final ViewGroup list, final String text) {
        clickable(runUntilRow(list, text)).performClick();
    }

    /** Waits for the list to lay out a row showing the text, and answers it. */
    protected static View runUntilRow(ViewGroup list, String text) {
        Host.runUntil(() -> row(list, text) != null, WAIT);
        return row(list, text);
    }

    /** The row of the list showing the text (as laid out now), or null. */
    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for an alert dialog of the app other than the one given, and answers it. */
    protected static AlertDialog alert(final AlertDialog after) {
        Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != after
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), WAIT);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
