/*
 * Walks the forgot-password screen, reached from the member login. Blank and malformed emails are
 * rejected without a request, an unregistered email shows the server's message and keeps the
 * screen open, and a registered email succeeds and returns to the main activity. submit types the
 * email, presses submit and answers the message of the alert it dismisses.
 */
package hk.com.cyroren.link.fragment.other.forgot_password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyroren.R;

import org.junit.Test;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.ForgotPasswordActivity;
import hk.com.cyroren.link.fragment.menu.member_login.MemberLoginFragment;
import hk.com.cyroren.link.main.MainActivity;
import standin.host.Host;
import standin.server.StandInServer;

public class ForgotPasswordTest extends AppTest {

    private static String submit(String email) {
        type(R.id.forgot_pw_email_edittext, email);
        click(R.id.forgot_pw_submit_btn);
        return pressAlert();
    }

    @Test
    public void theChecksSendNothingAnUnknownEmailShowsTheServerMessageAKnownOneSucceeds() {
        startToMain();
        click(R.id.menu_header_1_account_btn);
        runUntilFragment(MemberLoginFragment.class);
        click(R.id.login_forget_pw_text);
        ForgotPasswordActivity forgot = Host.runUntilShowing(ForgotPasswordActivity.class, WAIT);

        // An email of only spaces counts as empty.
        assertEquals("Please enter your email address.", submit("  "));
        assertEquals("The email address is not valid.", submit("member01@"));
        // Neither local check may reach the server.
        assertTrue(StandInServer.received("/api/user/forgetPassword").isEmpty());

        assertEquals("This email is not registered.", submit("nobody@example.com"));
        assertTrue(!forgot.isFinishing());
        assertEquals("A password reset email has been sent to your email address.", submit("member01@example.com"));
        // Index 1 is the registered email's request; the unregistered one was request 0.
        assertEquals("member01@example.com", StandInServer.received("/api/user/forgetPassword").get(1).get("email"));
        // After success the screen closes and the main activity is shown again.
        Host.runUntilShowing(MainActivity.class, WAIT);
    }
}
