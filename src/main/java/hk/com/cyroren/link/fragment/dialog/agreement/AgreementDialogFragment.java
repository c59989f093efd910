/*
 * Shows HTML text and an optional title in a full-screen dialog whose only interaction is closing
 * it. Callers set the HTML and title through the setters before the view is built. onCreateView
 * sizes and dims the window, hides the platform title and divider, and inflates the layout, then
 * hands it to configViews, which loads the stored values and wires the close handlers. Values set
 * after the view exists are not shown until the view is created again.
 */
package hk.com.cyroren.link.fragment.dialog.agreement;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyroren.R;

/**
 * Custom dialog to show some textarea,
 * to let user read for some agreement. Just agreement text, not for click.
 */

public class AgreementDialogFragment extends DialogFragment {
    /**
     * Raw HTML for the WebView; when null, the WebView stays empty.
     */
    private String agreementString;
    private View closeBtn;
    private WebView webView;
    /**
     * Title text; when null or empty, the layout's own title text stays in place.
     */
    private String dialogTitleStr;
    private TextView dialogTitleText;

    public static AgreementDialogFragment newInstance() {
        return new AgreementDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background lets the inflated layout draw its own frame, while the
        // dim shows through around it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // Darkens what lies behind to 70 percent on the 0.0 (none) to 1.0 (black) scale that
        // FLAG_DIM_BEHIND applies.
        lp.dimAmount = 0.7f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(lp);
        // Sets the size again through setLayout, so the window fills the screen in both
        // directions.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        getDialog().getWindow().getDecorView();
        // A touch outside the layout also closes the dialog, on top of the two click handlers set
        // in configViews.
        getDialog().setCanceledOnTouchOutside(true);


        // to hide the default title, by looking up its id
        int titleId = getDialog().getContext().getResources().getIdentifier("android:id/title", null, null);
        // The lookup may find no view on some platform versions, so the null check makes hiding it
        // optional.
        View titleView = getDialog().findViewById(titleId);
        if( titleView != null ) {
            titleView.setVisibility(View.GONE);
        }

        // to hide the default divider from title, by looking up its id
        int divierId = getDialog().getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = getDialog().findViewById(divierId);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }

        // Inflated with no parent, so the XML root's layout attributes are dropped and the window
        // size set above decides the size.
        View mainLayout = inflater.inflate(R.layout.dialog_fragment_agreement, null);
        closeBtn = mainLayout.findViewById(R.id.btn_close);
        webView = (WebView) mainLayout.findViewById(R.id.webview);
        dialogTitleText = (TextView) mainLayout.findViewById(R.id.dialog_title);

        configViews(mainLayout);
        return mainLayout;
    }

    /**
     * Must run after onCreateView has found webView, dialogTitleText and closeBtn, because it uses
     * all three without null checks.
     */
    private void configViews(View v) {
        // clicking anywhere on the layout dismisses the dialog
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementDialogFragment.this.dismiss();
            }
        });

        if (agreementString != null) {
            // Loads the string as HTML with a null base URL, so relative links or images inside it
            // have nothing to resolve against.
            webView.loadDataWithBaseURL(null, agreementString, "text/html", "utf-8", null);
        }

        if ( ! TextUtils.isEmpty(dialogTitleStr) ) {
            dialogTitleText.setText(dialogTitleStr);
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementDialogFragment.this.dismiss();
            }
        });
    }

    public String getAgreementString() {
        return agreementString;
    }

    public void setAgreementString(String agreementString) {
        this.agreementString = agreementString;
    }

    public String getDialogTitleStr() {
        return dialogTitleStr;
    }

    public void setDialogTitleStr(String dialogTitleStr) {
        this.dialogTitleStr = dialogTitleStr;
    }
}
