/*
 * Shows the promotion attached to a queuing ticket: an image, a title and a description, in a
 * full-screen dialog with a close button. The caller sets the ticket through setQueuingTicket
 * before showing the dialog. onCreateDialog builds a transparent window with no title, and
 * onCreateView inflates the layout and finds its views. onActivityCreated then checks the ticket,
 * records a screen view with the ticket's analytics data, loads the image, fills the texts and
 * wires the close button. A private helper can show an error message in an AlertDialogFragment.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyroren.R;

import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.QueuingTicket;
import hk.com.cyroren.link.utils.ImageUtils;

public class EqueuingExclusiveOfferDialogFragment extends DialogFragment {
    private ImageView offerImageView;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private ImageView closeButton;
    private QueuingTicket queuingTicket;

    public static EqueuingExclusiveOfferDialogFragment newInstance() {
        return new EqueuingExclusiveOfferDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Placeholder content only: DialogFragment replaces it with the view returned by
        // onCreateView.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // The transparent background and match-parent size let the inflated layout cover the
        // screen and draw its own frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the XML root's layout attributes are dropped and the window
        // decides the size.
        View view = inflater.inflate(R.layout.dialog_fragment_equeuing_exclusive_offer, null);
        this.offerImageView = (ImageView) view.findViewById(R.id.dialog_fragment_equeuing_exclusive_offer_imageview);
        this.titleTextView = (TextView) view.findViewById(R.id.dialog_fragment_equeuing_exclusive_offer_title_textview);
        this.descriptionTextView = (TextView) view.findViewById(R.id.dialog_fragment_equeuing_exclusive_offer_description_textview);
        this.closeButton = (ImageView) view.findViewById(R.id.btn_close);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ticket's gaDataList and queuingPromotion are read without null checks, so
        // setQueuingTicket must run before the dialog is shown. A recreated dialog has no ticket
        // and is dismissed. The screen view is sent on every onActivityCreated call with a ticket.
        if (queuingTicket == null) {
            dismissAllowingStateLoss();
            return;
        }
        GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "View Exclusive Offer", queuingTicket.gaDataList);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader loads the image in the background and places it in offerImageView when it
        // arrives. The link comes from ImageUtils, built from the promotion's image field.
        imageLoader.displayImage(ImageUtils.getImageLink(queuingTicket.queuingPromotion.image), offerImageView);
        titleTextView.setText(queuingTicket.queuingPromotion.title);
        descriptionTextView.setText(queuingTicket.queuingPromotion.content);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissAllowingStateLoss lets the close button work even after the host's state
                // has been saved.
                EqueuingExclusiveOfferDialogFragment.this.dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Shows msg in an AlertDialogFragment that has a single OK button, and pressing it only closes
     * that alert.
     */
    private void promptErrorDialog(String msg) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setContent(msg);
        alertDialogFragment.setLeftButton(getString(R.string.ok));
        alertDialogFragment.setLeftButtonOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Shown through the activity's platform FragmentManager, not this support fragment's
        // manager, with this class's simple name as the tag.
        alertDialogFragment.show(getActivity().getFragmentManager(), getClass().getSimpleName().toString());
    }

    /**
     * Must be called before the dialog is shown. The ticket is held only in this field and is not
     * saved with the fragment.
     */
    public void setQueuingTicket(QueuingTicket queuingTicket) {
        this.queuingTicket = queuingTicket;
    }
}
