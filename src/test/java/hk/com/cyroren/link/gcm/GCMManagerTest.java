/*
 * Checks that the push token reaches the server. runUntilReceived waits until StandInServer has
 * recorded at least n requests to a path and returns them all, so index n-1 is the newest. After
 * start, the token from GCMManager.getGCMId goes to /api/user/pushToken and also with a login.
 * Once the registration version stored in the "GCM_DATA" preferences is changed, the next login
 * sends no token.
 */
package hk.com.cyroren.link.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.EditText;

import com.cyroren.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.fragment.menu.member_login.MemberLoginFragment;
import hk.com.cyroren.link.main.MainActivity;
import standin.host.Host;
import standin.server.StandInServer;

import java.util.List;
import java.util.Map;

public class GCMManagerTest extends AppTest {

    private static List<Map<String, String>> runUntilReceived(final String api, final int n) {
        Host.runUntil(() -> StandInServer.received(api).size() >= n, WAIT);
        return StandInServer.received(api);
    }

    /**
     * Types member01 and the given password into the main screen's login fields, then clicks
     * login.
     */
    private static void login(MainActivity main, String password) {
        ((EditText) main.findViewById(R.id.login_username_edittext)).setText("member01");
        ((EditText) main.findViewById(R.id.login_pw_edittext)).setText(password);
        click(R.id.login_login_btn);
    }

    @Test
    public void theStartRegistersAndSendsThePushTokenWhichTheLoginSendsToo() {
        MainActivity main = startToMain();
        List<Map<String, String>> sent = runUntilReceived("/api/user/pushToken", 1);
        String id = GCMManager.getGCMId();
        assertNotNull(id);
        assertEquals(id, sent.get(0).get("pushToken"));

        click(R.id.menu_header_1_account_btn);
        runUntilFragment(MemberLoginFragment.class);
        login(main, "wrong1");
        // Even with a wrong password the login request is recorded, and it carries the same token.
        assertEquals(id, runUntilReceived("/api/user/login", 1).get(0).get("pushToken"));

        // an id registered under another app version is not sent
        RuntimeEnvironment.getApplication().getSharedPreferences("GCM_DATA", Context.MODE_PRIVATE).edit()
                .putInt(GCMManager.GCM_REG_VERSION, 4).commit();
        Host.run(500);
        login(main, "secret1");
        // The second login, at index 1, has no pushToken key at all.
        assertFalse(runUntilReceived("/api/user/login", 2).get(1).containsKey("pushToken"));
    }
}
