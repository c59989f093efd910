/*
 * Shows the registration agreement text in a web view and lets the user agree or leave. Agreeing
 * records acceptance of the current agreement version and finishes with RESULT_OK, passing back
 * the access token the activity was started with. Leaving finishes with RESULT_CANCELED and no
 * data.
 */
package hk.com.cyroren.link.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.utils.LoginUtils;

public class RegAgreementActivity extends BaseActivity {
    /**
     * Input and result keys for the same token, which is only carried through here, never read or
     * changed.
     */
    public static final String EXTRA_KEY_ACCESS_TOKEN = "EXTRA_KEY_ACCESS_TOKEN";
    public static final String RESULT_KEY_ACCESS_TOKEN = "RESULT_KEY_ACCESS_TOKEN";

    private View exitBtn;
    private View agreeBtn;
    private WebView webView;
    /**
     * Null when the extra or the whole extras bundle is absent; the OK result then carries no
     * token.
     */
    private String accessTokenToProcess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
        setContentView(R.layout.activity_reg_agreement);

        isLeftAndRightIcon = false;     // hide left and right icon

        setActionBarConfig(getSupportActionBar(), this, null);

        findViews();
        configViews();
    }

    private void findViews() {
        exitBtn = findViewById(R.id.exit_text);
        agreeBtn = findViewById(R.id.agree_text);
        webView = (WebView) findViewById(R.id.webview);
    }

    private void readExtras() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            accessTokenToProcess = mBundle.getString(EXTRA_KEY_ACCESS_TOKEN);
        }
    }

    private void configViews() {

        // The HTML comes from the global version settings, and the web view stays empty when they
        // are not loaded. No base URL is given, so relative links in the text have nothing to
        // resolve against.
        if (TheLinkApiConfig.globalVersionSettings != null) {
            webView.loadDataWithBaseURL(null,
                    TheLinkApiConfig.globalVersionSettings.getRegAgreementText(), "text/html", "utf-8", null);
        }

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sets no intent, so the caller gets no token back.
                RegAgreementActivity.this.setResult(RESULT_CANCELED);
                RegAgreementActivity.this.finish();
            }
        });

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // update agree state, then return the access token to the caller
                LoginUtils.storeAgreeCurrentRegAgreementVersion(RegAgreementActivity.this);
                Intent mIntent = new Intent();
                if (accessTokenToProcess != null) {
                    mIntent.putExtra(RESULT_KEY_ACCESS_TOKEN, accessTokenToProcess);
                }

                RegAgreementActivity.this.setResult(RESULT_OK, mIntent);
                RegAgreementActivity.this.finish();
            }
        });

    }
}
