/*
 * Shows one queuing ticket's details in a full-screen dialog and lets the user cancel that ticket.
 * The caller supplies the ticket, the reminder flag and the parent fragment through setters before
 * the dialog's activity is created; if no ticket was set, the dialog closes itself. Cancelling
 * asks for confirmation first, then sends a cancel request. If that succeeds, a meal list request
 * follows, and when that succeeds the dialog closes and the list is passed to the parent, which is
 * cast to EqueuingListFragment. A shared progress overlay is shown before each request and hidden
 * in each listener callback.
 */
package hk.com.cyroren.link.fragment.dialog.equeuing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.fragment.menu.e_queuing.EqueuingListFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.CancelUserRequestedTicket;
import hk.com.cyroren.link.pojo.MealList;
import hk.com.cyroren.link.pojo.QueuingTicket;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.VolleyUtil;

import java.util.HashMap;

public class EqueuingTicketDialogFragment extends DialogFragment {

    private static final String TAG = EqueuingTicketDialogFragment.class.getSimpleName();

    /**
     * Only set through setQueuingTicket and never written to a bundle, so after the fragment is
     * recreated it is null and onActivityCreated dismisses the dialog.
     */
    private QueuingTicket queuingTicket;
    /**
     * Boxed, and unboxed in the close handler, so it must be set before close is tapped on a
     * ticket that carries a queuingPromotion.
     */
    private Boolean isPromptOfferReminder;
    /**
     * Cast to EqueuingListFragment in the close handler and after a successful meal list response,
     * so the caller must pass that type.
     */
    private Fragment parentFragment;
    private ImageView logoImageView;
    private TextView nameTextView, branchTextView, ticketNoTextView, typeTextView, noOfDinerTextView, getTicketTimeTextView, disclaimerTextView;
    private View cancelTicketButton, progressLayout;
    private ImageView closeButton;

    /**
     * Takes no arguments; all data arrives later through the setters.
     */
    public static EqueuingTicketDialogFragment newInstance() {
        return new EqueuingTicketDialogFragment();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty placeholder, because DialogFragment later replaces the dialog's content with
        // the view returned by onCreateView.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // creating the fullscreen dialog
        Dialog dialog = new Dialog(getActivity());
        // Must run before setContentView, because Android rejects window feature requests once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // The transparent window background lets the inflated layout draw its own shape, and the
        // MATCH_PARENT layout on the next line stretches the window to full screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent drops the XML root's layout params, so sizing comes from
        // the window set up in onCreateDialog.
        View viewGroup = inflater.inflate(R.layout.dialog_fragment_equeuing_ticket, null);
        logoImageView = (ImageView) viewGroup.findViewById(R.id.dialog_fragment_equeuing_ticket_logo_imageview);
        nameTextView = (TextView) viewGroup.findViewById(R.id.dialog_fragment_equeuing_ticket_name_textview);
        branchTextView = (TextView) viewGroup.findViewById(R.id.dialog_fragment_equeuing_ticket_branch_textview);
        ticketNoTextView = (TextView) viewGroup.findViewById(R.id.dialog_fragment_equeuing_ticket_ticket_no_textview);
        typeTextView = (TextView) viewGroup.findViewById(R.id.dialog_fragment_equeuing_ticket_type_textview);
        noOfDinerTextView = (TextView) viewGroup.findViewById(R.id.dialog_fragment_equeuing_ticket_no_of_diner_textview);
        getTicketTimeTextView = (TextView) viewGroup.findViewById(R.id.dialog_fragment_equeuing_ticket_get_ticket_time_textview);
        disclaimerTextView = (TextView) viewGroup.findViewById(R.id.dialog_fragment_equeuing_ticket_disclaimer_textview);
        cancelTicketButton = viewGroup.findViewById(R.id.dialog_fragment_equeuing_ticket_cancel_linearlayout);
        // May be null if the layout has no such id, which is why showProgress and hideProgress
        // check it.
        progressLayout = viewGroup.findViewById(R.id.progress_layout);
        closeButton = (ImageView) viewGroup.findViewById(R.id.btn_close);
        return viewGroup;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guards against a missing ticket, for example after recreation, before any of its fields
        // are read below.
        if (queuingTicket == null) {
            dismissAllowingStateLoss();
            return;
        }
        GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "View Ticket", queuingTicket.gaDataList);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The logo is loaded only when an image name is present; otherwise the view keeps whatever
        // the layout gives it.
        if (!TextUtils.isEmpty(queuingTicket.ticketImage)) {
            String imageUrl = ImageUtils.getImageLink(queuingTicket.ticketImage);
            imageLoader.displayImage(imageUrl, logoImageView);
        }
        // Reads shop and shop.shopCentre without null checks, so the ticket must have both.
        nameTextView.setText(queuingTicket.shop.name);
        branchTextView.setText(queuingTicket.shop.shopCentre.name);
        ticketNoTextView.setText(queuingTicket.ticketNum);
        typeTextView.setText(queuingTicket.ticketMealName);
        noOfDinerTextView.setText(queuingTicket.ticketSeatName);
        getTicketTimeTextView.setText(queuingTicket.createTime);
        // The disclaimer is only replaced when an over-limit value exists, and that value is
        // inserted into the string's format placeholder.
        if (queuingTicket.ticketOverLimit != null) {
            disclaimerTextView.setText(String.format(getString(R.string.e_queuing_please_get_new_ticket), queuingTicket.ticketOverLimit));
        }
        cancelTicketButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                promptCancelTicketDialog();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                // The dialog is dismissed first, then the parent shows the offer reminder, but
                // only when the ticket has a promotion and the flag is true.
                if (queuingTicket.queuingPromotion != null && isPromptOfferReminder) {
                    ((EqueuingListFragment) parentFragment).promptErrorDialog(getString(R.string.e_queuing_exclusive_offer_remind));
                }
            }
        });
    }

    /**
     * Builds a two-button confirm alert: the left button just closes it, and the right button
     * starts the cancel request.
     */
    private void promptCancelTicketDialog() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setContent(getString(R.string.e_queuing_sure_to_cancel_ticket));
        alertDialogFragment.setLeftButton(getString(R.string.e_queuing_keep));
        alertDialogFragment.setLeftButtonOnClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogFragment.setRightButton(getString(R.string.e_queuing_cancel_ticket_confirm_btn));
        alertDialogFragment.setRightButtonOnClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is keyed by the ticket's shop id, not by the ticket number.
                callCancelTicket(Integer.toString(queuingTicket.shop.id));
                dialog.dismiss();
            }
        });
        // Shown through the activity's framework FragmentManager rather than the support one this
        // fragment lives in.
        alertDialogFragment.show(getActivity().getFragmentManager(), getClass().getSimpleName().toString());
    }

    private void promptErrorDialog(String msg) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setContent(msg);
        alertDialogFragment.setLeftButton(getString(R.string.ok));
        alertDialogFragment.setLeftButtonOnClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogFragment.show(getActivity().getFragmentManager(), getClass().getSimpleName().toString());
    }

    /**
     * The overlay returns true from onTouch, which consumes every touch so that the controls
     * beneath cannot be tapped while a request is running.
     */
    private void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Return true to consume the touch event (basically disable touch)
                    return true;
                }
            });
        }
    }

    private void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    public void setQueuingTicket(QueuingTicket queuingTicket) {
        this.queuingTicket = queuingTicket;
    }

    public void setIsPromptOfferReminder(Boolean isPromptOfferReminder) {
        this.isPromptOfferReminder = isPromptOfferReminder;
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /*
     * Volley
     */
    public void callCancelTicket(String shopId) {
        CancelTicketListener listener = new CancelTicketListener();
        // Starts from the shared base parameters. shopId is added only when non-empty, and
        // Integer.toString never yields an empty string, so the callers here always send it.
        HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
        if (!TextUtils.isEmpty(shopId)) {
            params.put("shopId", shopId);
        }
        // Shows the overlay before sending; each listener callback hides it again.
        showProgress();
        // The same listener object handles both the success and the error callback.
        VolleyUtil.requestJson(TheLinkApiConfig.REQUEST_METHOD, TheLinkApiConfig.API_DOMAIN + "/api/queuing/cancelTicket", params, -1, listener, listener);
    }

    /**
     * Runs after a successful cancel. It shows the overlay again because the cancel response has
     * just hidden it.
     */
    public void callMealList(String shopId) {
        GetMealListListener listener = new GetMealListListener();
        HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
        if (!TextUtils.isEmpty(shopId)) {
            params.put("shopId", shopId);
        }
        showProgress();
        VolleyUtil.requestJson(TheLinkApiConfig.REQUEST_METHOD, TheLinkApiConfig.API_DOMAIN + "/api/queuing/mealList", params, -1, listener, listener);
    }

    /*
     * Listener
     */
    private class CancelTicketListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Responses can arrive after the dialog is detached; getString and the view work below
            // need an attached fragment, so late callbacks are ignored.
            if (isAdded()) {
                hideProgress();
                promptErrorDialog(getString(R.string.alert_no_network));
            }
        }

        @Override
        public void onResponse(String response) {
            // Same attached check as the error path, so a late success response neither touches
            // views nor starts the next request.
            if (isAdded()) {
                hideProgress();
                DebugLogger.d(TAG, "[CancelTicketListener]Response:" + response);
                // The response text is parsed into CancelUserRequestedTicket by
                // VolleyUtil.DataWrapper before its status is read.
                CancelUserRequestedTicket ticket = VolleyUtil.DataWrapper(response, CancelUserRequestedTicket.class);
                DebugLogger.d(TAG, "[CancelTicketListener]Object:" + ticket.toString());
                // The constant is on the left of equals, so a null status goes to the error branch
                // instead of throwing.
                if (TheLinkConstant.NORMAL_CONNECTION_STATUS.equals(ticket.status)) {
                    // A successful cancel chains straight into fetching the shop's meal list; the
                    // dialog stays open until that second call succeeds.
                    callMealList(Integer.toString(queuingTicket.shop.id));
                } else {
                    // Shows the server's errorMsg, not the no-network text, because the request
                    // itself got through.
                    promptErrorDialog(ticket.errorMsg);
                }
            }
        }
    }

    private class GetMealListListener implements Response.Listener<String>, Response.ErrorListener {

        /**
         * A transport failure on the meal list call gets the same no-network alert as a failed
         * cancel request.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            if (isAdded()) {
                hideProgress();
                promptErrorDialog(getString(R.string.alert_no_network));
            }
        }

        @Override
        public void onResponse(String response) {
            // Same attached check as in CancelTicketListener, for the same reason.
            if (isAdded()) {
                hideProgress();
                DebugLogger.d(TAG, "[GetMealListListener]Response:" + response);
                MealList mealList = VolleyUtil.DataWrapper(response, MealList.class);
                DebugLogger.d(TAG, "[GetMealListListener]Object:" + mealList.toString());
                // Any status other than the normal one shows the server's message and leaves the
                // dialog open.
                if (!TheLinkConstant.NORMAL_CONNECTION_STATUS.equals(mealList.status)) {
                    promptErrorDialog(mealList.errorMsg);
                } else {
                    // Dismisses before handing the meal list to the parent's goToInputFragment.
                    dismissAllowingStateLoss();
                    ((EqueuingListFragment) parentFragment).goToInputFragment(mealList);
                }
            }
        }
    }
}
