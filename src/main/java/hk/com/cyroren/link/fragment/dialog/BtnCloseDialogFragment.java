/*
 * Sizes a dialog's background and border views to a given width and wires a close button that
 * dismisses the fragment; configBorderLayout reads a dimension resource, so the fragment must be
 * attached when it is called.
 */
package hk.com.cyroren.link.fragment.dialog;

import android.app.DialogFragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyroren.R;

public class BtnCloseDialogFragment extends DialogFragment {

    private int btnCloseSize;

    public void configBorderLayout(final View closeBtn, View bgLayout, View borderLayout, int dialogScreenWidth) {

        btnCloseSize = getResources().getDimensionPixelSize(R.dimen.pop_up_btn_close);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bgLayout.getLayoutParams();
        layoutParams.width = dialogScreenWidth;
        // -2 is WRAP_CONTENT, and both views must carry RelativeLayout params or the casts above
        // throw.
        layoutParams.height = -2;
        bgLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams privilegesLayoutLayoutParams = (RelativeLayout.LayoutParams) borderLayout.getLayoutParams();
        // The border is narrower than the background by the close-button size and is pushed down
        // by half of it, so a width of 825 with a size of 60 gives a border 765 wide with a 30 top
        // margin.
        privilegesLayoutLayoutParams.width = dialogScreenWidth - btnCloseSize;
        privilegesLayoutLayoutParams.height = -2;
        privilegesLayoutLayoutParams.setMargins(0, btnCloseSize / 2, 0, 0);
        borderLayout.setLayoutParams(privilegesLayoutLayoutParams);

        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismissAllowingStateLoss();
            }
        });
    }
}
