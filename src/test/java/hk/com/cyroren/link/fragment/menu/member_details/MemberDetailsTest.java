/*
 * Drives the member details screen after a login. loginToDetails logs member01 in and waits until
 * the profile name is filled. amend types the three password fields, presses amend and returns the
 * alert's text. The first test checks that the profile is loaded by a second login call carrying
 * the stored access token. It also checks that an update sends the new password and promotion
 * choice, and that logging back in with the new password shows the saved choice. The second test
 * checks that each local password rule blocks the request, then lets the server judge the old
 * password.
 */
package hk.com.cyroren.link.fragment.menu.member_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import com.cyroren.R;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.fragment.menu.member_login.MemberLoginFragment;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.utils.LoginUtils;
import standin.host.Host;
import standin.server.StandInServer;

public class MemberDetailsTest extends AppTest {

    /** Logs member01 in from the account icon (agreeing to the reg agreement) and waits for the profile. */
    private MainActivity loginToDetails() {
        MainActivity main = startToMain();
        logIn();
        final TextView name = (TextView) runUntilFragment(MemberDetailsFragment.class).getView()
                .findViewById(R.id.member_details_display_name_textview);
        // Waiting for a non-empty name shows the profile's text has been set, not just that the
        // fragment exists.
        Host.runUntil(() -> name.getText().length() > 0, WAIT);
        return main;
    }

    /**
     * An empty string leaves that field empty, which the rule checks below depend on; the return
     * value is whatever pressAlert reports for the alert the press raises.
     */
    private static String amend(String old, String pw, String confirm) {
        type(R.id.member_details_old_pw_edittext, old);
        type(R.id.member_details_pw_edittext, pw);
        type(R.id.member_details_pw_confirm_edittext, confirm);
        click(R.id.member_details_amend_details_btn);
        return pressAlert();
    }

    @Test
    public void theProfileIsRefreshedByTokenUpdatedAndLoggingOutReturnsToLogin() {
        MainActivity main = loginToDetails();
        String token = LoginUtils.getAccessToken(main);
        // Index 0 is the username-and-password login; index 1 must be the profile refresh, sent
        // with the stored token and no username.
        List<Map<String, String>> logins = StandInServer.received("/api/user/login");
        assertEquals(token, logins.get(1).get("accessToken"));
        assertFalse(logins.get(1).containsKey("username"));
        assertEquals("member01", ((TextView) main.findViewById(R.id.member_details_display_name_textview)).getText().toString());
        assertEquals("member01@example.com", ((TextView) main.findViewById(R.id.member_details_email_edittext)).getText().toString());
        assertTrue(((RadioButton) main.findViewById(R.id.member_details_agree_promo_radio_yes_btn)).isChecked());

        // Switching promotions to no before amending is what makes the update carry
        // receivePromotions "false".
        click(R.id.member_details_agree_promo_radio_no_btn);
        // secret1 is member01's current password, the one logIn used.
        assertEquals("Your details have been updated.", amend("secret1", "secret9", "secret9"));
        Map<String, String> sent = StandInServer.received("/api/user/update").get(0);
        assertEquals("secret9", sent.get("newPassword"));
        assertEquals("false", sent.get("receivePromotions"));

        click(R.id.member_details_logout_btn);
        assertFalse(LoginUtils.isLogin(main));
        runUntilFragment(MemberLoginFragment.class);
        type(R.id.login_username_edittext, "member01");
        type(R.id.login_pw_edittext, "secret9");
        // Logging in with secret9 shows the update changed the server's password, not only the
        // local fields.
        click(R.id.login_login_btn);
        assertEquals("You have logged in.", pressAlert());
        runUntilFragment(MemberDetailsFragment.class);
        final RadioButton no = (RadioButton) main.findViewById(R.id.member_details_agree_promo_radio_no_btn);
        // The radio is polled because the profile fills in after the login alert; once it is
        // checked, the server has kept the "no" choice.
        Host.runUntil(no::isChecked, WAIT);
    }

    @Test
    public void thePasswordFieldsAreAllOrNothingWithTheirRulesAndTheServerJudgesTheOldOne() {
        loginToDetails();
        // Rules are checked in a fixed order: old missing, new missing, confirm missing, each
        // length and space rule, then match. Each case breaks the first rule it reaches; here the
        // confirm field is empty too, but the old password is reported.
        assertEquals("Please enter your current password.", amend("", "secret9", ""));
        assertEquals("Please enter a new password.", amend("secret1", "", ""));
        assertEquals("Please confirm your new password.", amend("secret1", "secret9", ""));
        assertEquals("The current password must have at least 6 characters and no spaces.", amend("sec 1", "secret9", "secret9"));
        assertEquals("The new password must have at least 6 characters and no spaces.", amend("secret1", "sec 9", "secret9"));
        // "sec9" has no space but only 4 characters, so it fails the at-least-6 rule.
        assertEquals("The confirmed new password must have at least 6 characters and no spaces.", amend("secret1", "secret9", "sec9"));
        assertEquals("The passwords do not match.", amend("secret1", "secret9", "secret8"));
        // None of the failing cases above reached the server.
        assertTrue(StandInServer.received("/api/user/update").isEmpty());

        // secret0 passes every local rule, so only the server can reject it.
        assertEquals("The old password is incorrect.", amend("secret0", "secret9", "secret9"));
        // With all three fields empty the password change is skipped and the update is still sent.
        assertEquals("Your details have been updated.", amend("", "", ""));
        // Index 1 is this empty-field update; index 0 is the secret0 request, which was sent even
        // though the server refused it.
        assertFalse(StandInServer.received("/api/user/update").get(1).containsKey("oldPassword"));
    }
}
