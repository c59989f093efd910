/*
 * Drives the member registration screen end to end through the AppTest helpers. openRegistration
 * walks from the main screen's account button through the login fragment to
 * MemberRegistrationActivity. fill types all four text fields, and submit clicks the submit button
 * and returns what pressAlert reports, which the tests compare with alert messages. The first test
 * registers and then logs in on the main screen. The second submits bad forms one after another
 * and checks each validation message in a fixed order, and that StandInServer got no register
 * call. It also checks that the terms dialog loads its page and that a username the server rejects
 * keeps the activity open.
 */
package hk.com.cyroren.link.fragment.other.member_registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cyroren.R;

import org.junit.Test;

import java.util.Map;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.MemberRegistrationActivity;
import hk.com.cyroren.link.fragment.dialog.agreement.AgreementDialogFragment;
import hk.com.cyroren.link.fragment.menu.member_details.MemberDetailsFragment;
import hk.com.cyroren.link.fragment.menu.member_login.MemberLoginFragment;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.utils.LoginUtils;
import standin.host.Host;
import standin.server.StandInServer;

public class MemberRegistrationTest extends AppTest {

    /**
     * The register button lives in MemberLoginFragment, so the login fragment must be showing
     * before it is clicked; the activity is returned once Host shows it within WAIT.
     */
    private MemberRegistrationActivity openRegistration() {
        startToMain();
        click(R.id.menu_header_1_account_btn);
        runUntilFragment(MemberLoginFragment.class);
        click(R.id.login_register_btn);
        return Host.runUntilShowing(MemberRegistrationActivity.class, WAIT);
    }

    /**
     * Every call retypes all four fields, so a later call replaces whatever an earlier one left;
     * the validation test relies on this to change one field per step.
     */
    private static void fill(String username, String pw, String confirm, String email) {
        type(R.id.reg_username_edittext, username);
        type(R.id.reg_pw_edittext, pw);
        type(R.id.reg_pw_confirm_edittext, confirm);
        type(R.id.reg_email_edittext, email);
    }

    /**
     * Each submit yields one alert message, so a caller gets back the text of the alert raised by
     * this click.
     */
    private static String submit() {
        click(R.id.reg_submit_btn);
        return pressAlert();
    }

    @Test
    public void aNewUserRegistersThenLogsInWithoutTheRegAgreementAgain() {
        MemberRegistrationActivity reg = openRegistration();
        // The username is typed with a capital letter on purpose; the request checked below
        // carries it lower-cased.
        fill("Member02", "secret2", "secret2", "member02@example.com");
        click(R.id.reg_agree_terms_radio_yes_btn);
        click(R.id.reg_agree_promo_radio_no_btn);
        assertEquals("Registration complete.", submit());
        assertTrue(reg.isFinishing());
        // The register body sent to StandInServer shows three mappings: "Member02" is sent as
        // "member02", the email goes as displayName, and the promotions "no" radio becomes the
        // string "false".
        Map<String, String> sent = StandInServer.received("/api/user/register").get(0);
        assertEquals("member02", sent.get("username"));
        assertEquals("member02@example.com", sent.get("displayName"));
        assertEquals("false", sent.get("receivePromotions"));

        // Once the registration activity finishes, the main activity is back with the login
        // fields, so the login can be typed straight away without another agreement step.
        MainActivity main = Host.runUntilShowing(MainActivity.class, WAIT);
        type(R.id.login_username_edittext, "member02");
        type(R.id.login_pw_edittext, "secret2");
        click(R.id.login_login_btn);
        assertEquals("You have logged in.", pressAlert());
        // isLogin on the main activity confirms the session before the member details fragment is
        // awaited.
        assertTrue(LoginUtils.isLogin(main));
        runUntilFragment(MemberDetailsFragment.class);
    }

    @Test
    public void eachCheckInItsOrderSendsNothingAndTheServerRejectsATakenUsername() {
        MemberRegistrationActivity reg = openRegistration();
        // A single space counts as no username; the same holds for a single space in the
        // confirmation field below.
        fill(" ", "secret2", "secret2", "member02@example.com");
        assertEquals("Please enter a username.", submit());
        fill("member02", "", "secret2", "member02@example.com");
        assertEquals("Please enter a password.", submit());
        fill("member02", "secret2", " ", "member02@example.com");
        assertEquals("Please confirm your password.", submit());
        fill("member02", "secret2", "secret2", "");
        assertEquals("Please enter your email address.", submit());
        fill("member02", "secret2", "secret2", "member02@example.com");
        // Neither terms radio is chosen yet, and choosing "no" gives the same message, so only
        // "yes" passes this check.
        assertEquals("Please agree to the Terms and Conditions.", submit());
        click(R.id.reg_agree_terms_radio_no_btn);
        assertEquals("Please agree to the Terms and Conditions.", submit());
        click(R.id.reg_agree_terms_radio_yes_btn);
        // With terms accepted but no promotions answer, the promotions message appears; the first
        // test passes with "no", so this check only needs one of the two answers.
        assertEquals("Please agree to receive promotional information.", submit());
        click(R.id.reg_agree_promo_radio_yes_btn);
        // The format checks come after every presence check: mismatch first, then the username
        // pattern ("member.02" has a dot), a password with a space, and an email with no dot after
        // the at sign.
        fill("member02", "secret2", "secret3", "member02@example.com");
        assertEquals("The passwords do not match.", submit());
        fill("member.02", "secret2", "secret2", "member02@example.com");
        assertEquals("The username must have at least 6 characters, lower-case letters and digits only.", submit());
        fill("member02", "pass 2", "pass 2", "member02@example.com");
        assertEquals("The password must have at least 6 characters and no spaces.", submit());
        fill("member02", "secret2", "secret2", "member02@example");
        assertEquals("The email address is not valid.", submit());
        // Not one of the rejected submits reached the server, so all of these checks run before
        // any request.
        assertTrue(StandInServer.received("/api/user/register").isEmpty());

        click(R.id.reg_agree_terms_text);
        // The dialog is found by its fragment tag, so the test waits until the fragment manager
        // holds it before casting.
        Host.runUntil(() -> reg.getFragmentManager().findFragmentByTag("AgreementDialogFragment") != null, WAIT);
        AgreementDialogFragment terms = (AgreementDialogFragment) reg.getFragmentManager().findFragmentByTag("AgreementDialogFragment");
        WebView page = (WebView) terms.getView().findViewById(R.id.webview);
        // The terms page is loaded as HTML through loadDataWithBaseURL, which the Robolectric
        // shadow records.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Member Terms"));
        terms.getView().findViewById(R.id.btn_close).performClick();
        // The test waits for the dialog to be removed before typing again, because the fields
        // belong to the activity behind it.
        Host.runUntil(() -> !terms.isAdded(), WAIT);

        // "member01" passes every local check, so this alert is the server's rejection, and the
        // activity stays open for another try.
        fill("member01", "secret2", "secret2", "member02@example.com");
        assertEquals("The username member01 is already taken.", submit());
        assertTrue(!reg.isFinishing());
    }
}
