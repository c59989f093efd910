/*
 * Covers start-up from launch: the agreement on a first run, the main page after agreeing, and no
 * agreement on later starts. It also covers the forced update dialog and the no-network retry. The
 * agreed revision stored under TERM_DATA and TERM_VERSION separates a first run from a later one,
 * with -1 read as nothing stored.
 */
package hk.com.cyroren.link.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.cyroren.BuildConfig;
import com.cyroren.R;

import org.junit.Test;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.activity.AppAgreementActivity;
import hk.com.cyroren.link.fragment.menu.main_page.MainPageFragment;
import standin.host.Host;
import standin.server.StandInServer;

public class StartTest extends AppTest {

    @Test
    public void freshStartShowsTheAgreementAndAgreeingOpensTheMainPage() {
        MainActivity main = startToMain();

        // startToMain gets past the agreement, so the stored version equals the app agreement
        // version held in the global settings.
        int revision = TheLinkApiConfig.globalVersionSettings.getAppAgreementVersion();
        assertEquals(revision, main.getSharedPreferences(AppAgreementActivity.TERM_DATA, Context.MODE_PRIVATE)
                .getInt(AppAgreementActivity.TERM_VERSION, -1));
        assertTrue(runUntilFragment(MainPageFragment.class) != null);
        assertEquals("https://ws.mallapp.example/mallmobile", TheLinkApiConfig.API_DOMAIN);
        assertEquals(BuildConfig.APPLICATION_ID, main.getPackageName());
        // A recorded popup request shows the main page went on to fetch its ad.
        assertTrue(StandInServer.received("/api/promotion/popup").size() > 0);
    }

    @Test
    public void exitOnTheAgreementEndsTheAppWithoutStoringTheRevision() {
        Host.launch();
        AppAgreementActivity agreement = Host.runUntilShowing(AppAgreementActivity.class, WAIT);
        // Exit ends the app: Host.top() turns null once Host has ended the finishing agreement,
        // and the default -1 shows no revision was written.
        agreement.findViewById(R.id.exit_text).performClick();

        Host.runUntil(() -> Host.top() == null, WAIT);
        assertEquals(-1, agreement.getSharedPreferences(AppAgreementActivity.TERM_DATA, Context.MODE_PRIVATE)
                .getInt(AppAgreementActivity.TERM_VERSION, -1));
    }

    @Test
    public void startAfterAgreeingGoesStraightToTheMainScreen() {
        startToMain();

        Host.launch();
        // Waits for the splash to hand over rather than for a fixed time; the next activity must
        // then be MainActivity and not the agreement.
        Host.runUntil(() -> !(Host.top() instanceof SplashActivity), WAIT);
        assertTrue(Host.top() instanceof MainActivity);
    }

    @Test
    public void anUpdateNeededStopsAtTheUpdateDialogWhoseButtonsFinishOrOpenTheStore() {
        StandInServer.setUpdateNeeded(true);
        SplashActivity splash = (SplashActivity) Host.launch();
        assertEquals(splash.getString(R.string.alert_update_app), pressAlert()); // later
        // Choosing later finishes the splash and leaves nothing on Host's stack.
        assertTrue(splash.isFinishing());
        assertEquals(null, Host.top());

        final SplashActivity again = (SplashActivity) Host.launch();
        // The update dialog is found by its fragment tag, ServiceTypeDialogFragment.
        Host.runUntil(() -> again.getFragmentManager().findFragmentByTag("ServiceTypeDialogFragment") != null, WAIT);
        ((AlertDialog) ((DialogFragment) again.getFragmentManager().findFragmentByTag("ServiceTypeDialogFragment"))
                .getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // update now
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the looper
        // The store intent has no component, so Host.sync skips it as another app's activity; the
        // activity's shadow still records it for this check.
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID,
                shadowOf(again).getNextStartedActivity().getDataString());
        assertTrue(again.isFinishing());
    }

    @Test
    public void withTheServerDownTheSplashOffersARetryThatGoesOn() {
        // With the server stopped, the splash shows its no-network layout; once the server is
        // restarted, the again view retries and the first-run path reaches the agreement.
        StandInServer.stop();
        SplashActivity splash = (SplashActivity) Host.launch();
        final View noNetwork = splash.findViewById(R.id.no_network_layout);
        Host.runUntil(() -> noNetwork.getVisibility() == View.VISIBLE, WAIT);

        StandInServer.start();
        splash.findViewById(R.id.again_view).performClick();
        Host.runUntilShowing(AppAgreementActivity.class, WAIT);
    }
}
