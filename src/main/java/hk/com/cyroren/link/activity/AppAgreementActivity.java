/*
 * Shows the app agreement as HTML and records acceptance before the user reaches the main screen.
 * The HTML comes from the static TheLinkApiConfig.globalVersionSettings and is loaded into a
 * WebView. The exit button just closes the screen. The agree button writes the agreement version
 * into the private preferences file TERM_DATA under TERM_VERSION, then starts MainActivity as a
 * fresh task. If the global settings are null when config() runs, nothing is loaded and neither
 * button gets a listener.
 */
package hk.com.cyroren.link.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.main.MainActivity;

public class AppAgreementActivity extends BaseActivity{

    /**
     * Name of the private SharedPreferences file that holds the accepted agreement version.
     */
    public static final String TERM_DATA = "TERM_DATA";
    /**
     * Key within TERM_DATA for the int version taken from getAppAgreementVersion() when the user
     * agrees.
     */
    public static final String TERM_VERSION = "TERM_VERSION";

    private TextView exitTv;
    private TextView agreeTv;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_agreement);

        // Must be set before setActionBarConfig, which reads it to draw a transparent back
        // indicator. BaseActivity also ignores home taps while it is false, so the user cannot
        // back out except through the exit button.
        isLeftAndRightIcon = false;

        setActionBarConfig(getSupportActionBar(), this, null);

        // findView must run before config, because config dereferences exitTv, agreeTv and
        // webView.
        findView();
        config();

        GAManager.sendScreenView(getApplication(), "Info - Disclaimer in StartUp");
    }

    private void config(){

        // With no settings, the screen stays blank and both buttons do nothing when tapped.
        if(TheLinkApiConfig.globalVersionSettings != null){

            webView.loadDataWithBaseURL(null, TheLinkApiConfig.globalVersionSettings.getAppAgreementText(), "text/html", "utf-8", null);

            exitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //exit
                    finish();
                }
            });

            agreeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The static settings are read again at tap time, so a tap does nothing if
                    // they have been cleared since the screen was set up.
                    if(TheLinkApiConfig.globalVersionSettings != null) {

                        SharedPreferences sharedPref = getSharedPreferences(
                                TERM_DATA, Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt(TERM_VERSION, TheLinkApiConfig.globalVersionSettings.getAppAgreementVersion());
                        // commit() writes synchronously, so the accepted version is stored before
                        // MainActivity starts.
                        editor.commit();

                        Intent intent = new Intent(AppAgreementActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK removes this screen and anything under it, so
                        // pressing back from MainActivity cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Bundle extras = new Bundle();
                        intent.putExtras(extras); // put bundle into intent
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }

    private void findView(){
        exitTv = (TextView) findViewById(R.id.exit_text);
        agreeTv = (TextView) findViewById(R.id.agree_text);
        webView = (WebView) findViewById(R.id.webview);
    }

}
