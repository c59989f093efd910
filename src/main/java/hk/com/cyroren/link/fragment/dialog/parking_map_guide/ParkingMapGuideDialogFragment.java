/*
 * Shows a guide layout in a full-screen dialog over a dimmed screen and closes it on any tap.
 * onCreateView first reshapes the dialog window (transparent background, match-parent size, 0.7
 * dim, title and divider hidden). It then inflates the layout, stores its close button and hands
 * the root to configViews, which wires both the root and the button to dismiss.
 */
package hk.com.cyroren.link.fragment.dialog.parking_map_guide;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cyroren.R;

public class ParkingMapGuideDialogFragment extends DialogFragment {

    /**
     * Set in onCreateView before configViews runs; configViews dereferences it, so that order must
     * hold.
     */
    private View closeBtn;

    public static ParkingMapGuideDialogFragment newInstance() {

        return new ParkingMapGuideDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The transparent background lets only the inflated layout show, and the match-parent size
        // lets that layout cover the whole screen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.dimAmount = 0.7f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().getDecorView();
        getDialog().setCanceledOnTouchOutside(true);

        View titleView = null;
        // The framework title view is looked up by resource name at runtime; when no such view
        // exists the lookup finds nothing and the null check skips hiding it.
        int titleId = getDialog().getContext().getResources().getIdentifier("android:id/title", null, null);
        titleView = getDialog().findViewById(titleId);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }

        View divierView = null;
        int divierId = getDialog().getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        divierView = getDialog().findViewById(divierId);
        if (divierView != null) {
            divierView.setVisibility(View.GONE);
        }

        View mainLayout = inflater.inflate(R.layout.dialog_fragment_parking_map_guide, null);
        closeBtn=mainLayout.findViewById(R.id.btn_close);
        configViews(mainLayout);
        return mainLayout;
    }

    private void configViews(View v){
        // A tap on any part of the content that no child handles closes the dialog, just as the
        // close button and an outside tap do.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
