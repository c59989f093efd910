/*
 * Exercises member login from two entry points. From the account icon, a valid login first opens
 * RegAgreementActivity. Only agreeing there stores the login, returns to MainActivity with the
 * logged-in alert and shows the member details. Exiting the agreement stores nothing. From the
 * scanner, a logged-out scan leads through LoginActivity and the agreement back to QRScanActivity,
 * where a second scan goes through.
 */
package hk.com.cyroren.link.fragment.menu.member_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.cyroren.R;

import org.junit.Test;

import java.util.Map;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.LoginActivity;
import hk.com.cyroren.link.activity.QRScanActivity;
import hk.com.cyroren.link.activity.RegAgreementActivity;
import hk.com.cyroren.link.fragment.menu.member_details.MemberDetailsFragment;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.utils.LoginUtils;
import standin.host.Host;
import standin.server.StandInServer;

public class MemberLoginTest extends AppTest {

    /**
     * Suits only presses that end straight in an alert, that is the failing cases; a valid login
     * goes to the agreement first.
     */
    private static String login(String username, String password) {
        type(R.id.login_username_edittext, username);
        type(R.id.login_pw_edittext, password);
        click(R.id.login_login_btn);
        return pressAlert();
    }

    @Test
    public void accountIconLoginGoesThroughTheRegAgreementThenToTheMemberDetails() {
        MainActivity main = startToMain();
        click(R.id.menu_header_1_account_btn);
        runUntilFragment(MemberLoginFragment.class);

        // The mixed-case "Member01" is sent below as "member01", so the username is lower-cased
        // before the request.
        type(R.id.login_username_edittext, "Member01");
        type(R.id.login_pw_edittext, "secret1");
        click(R.id.login_login_btn);
        Host.runUntilShowing(RegAgreementActivity.class, WAIT);
        // Still logged out while the agreement shows: the login is held until the user agrees.
        assertTrue(!LoginUtils.isLogin(main));
        click(R.id.agree_text);
        Host.runUntilShowing(MainActivity.class, WAIT);
        assertEquals("You have logged in.", pressAlert());

        assertTrue(LoginUtils.isLogin(main));
        // Agreeing also marks the latest agreement as accepted, not just the login.
        assertTrue(LoginUtils.isLastAgreeRegAgreementUpdated(main));
        Map<String, String> sent = StandInServer.received("/api/user/login").get(0);
        assertEquals("member01", sent.get("username"));
        assertEquals("secret1", sent.get("password"));
        runUntilFragment(MemberDetailsFragment.class);
    }

    @Test
    public void eachCheckShowsItsMessageAndSendsNothingAWrongPasswordShowsTheServerMessageAndExitingTheAgreementStoresNoToken() {
        startToMain();
        click(R.id.menu_header_1_account_btn);
        runUntilFragment(MemberLoginFragment.class);

        // A username of only spaces counts as empty.
        assertEquals("Please enter your username.", login("  ", "secret1"));
        assertEquals("Please enter your password.", login("member01", ""));
        // "mem_01" is long enough but fails on the underscore, since only lower-case letters and
        // digits pass.
        assertEquals("The username must have at least 6 characters, lower-case letters and digits only.", login("mem_01", "secret1"));
        // "pass 1" has six characters but contains a space.
        assertEquals("The password must have at least 6 characters and no spaces.", login("member01", "pass 1"));
        // Every case above failed locally, so no login request was sent.
        assertTrue(StandInServer.received("/api/user/login").isEmpty());

        // secret2 passes the local checks, so this rejection comes from the server.
        assertEquals("The username or password is incorrect.", login("member01", "secret2"));
        assertTrue(!LoginUtils.isLogin(Host.top()));

        // Only the password is retyped; the username field still holds member01 from the last
        // attempt.
        type(R.id.login_pw_edittext, "secret1");
        click(R.id.login_login_btn);
        Host.runUntilShowing(RegAgreementActivity.class, WAIT);
        // Exiting the agreement returns to the login screen without storing a token.
        click(R.id.exit_text);
        runUntilFragment(MemberLoginFragment.class);
        assertTrue(!LoginUtils.isLogin(Host.top()));
    }


    @Test
    public void aScanWhileLoggedOutOffersLoginWhichFinishesBackToTheScanner() throws Exception {
        startToMain();
        click(R.id.menu_item_scan);
        QRScanActivity qr = Host.runUntilShowing(QRScanActivity.class, WAIT);
        // While logged out, the decoded code raises an alert whose button leads to login.
        decode(qr, "QR-SUMMER-2025");
        pressAlert(); // log in

        Host.runUntilShowing(LoginActivity.class, WAIT);
        type(R.id.login_username_edittext, "member01");
        type(R.id.login_pw_edittext, "secret1");
        click(R.id.login_login_btn);
        Host.runUntilShowing(RegAgreementActivity.class, WAIT);
        click(R.id.agree_text);
        // After the agreement, control returns to LoginActivity for the alert, then goes on to the
        // scanner.
        Host.runUntilShowing(LoginActivity.class, WAIT);
        assertEquals("You have logged in.", pressAlert());
        Host.runUntilShowing(QRScanActivity.class, WAIT);
        assertTrue(LoginUtils.isLogin(qr));

        decode(qr, "QR-SUMMER-2025");
        // Waits until two scan requests have been recorded over the two decodes.
        Host.runUntil(() -> StandInServer.received("/api/shopPromotion/scan").size() == 2, WAIT);
    }
}
