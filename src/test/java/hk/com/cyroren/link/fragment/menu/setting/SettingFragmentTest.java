/*
 * Drives the settings screen through the main menu and checks three outcomes of a setting: a
 * language chosen from the list dialog, a language picked on a first start from the system locale,
 * and whether a push message posts a notification. Each test starts the app to its main screen
 * through AppTest, clicks real views and waits on Host.runUntil for the asynchronous result. It
 * then reads back the requests StandInServer recorded, the activity's resource configuration and
 * the stored preferences.
 */
package hk.com.cyroren.link.fragment.menu.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroren.R;

import org.junit.Test;

import java.util.Locale;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.main.MainShellTest;
import standin.host.Host;
import standin.server.StandInServer;

public class SettingFragmentTest extends AppTest {

    /**
     * Opens settings from the settings item inside menu row 6 and waits until a SettingFragment is
     * shown. The English title check only passes while the app language is English.
     */
    private SettingFragment openSettings(MainActivity main) {
        MainShellTest.menuRow(main, 6).findViewById(R.id.item_setting_layout).performClick();
        SettingFragment settings = runUntilFragment(SettingFragment.class);
        assertEquals("Settings", MainShellTest.title(main));
        return settings;
    }

    @Test
    public void eachLanguageChosenFetchesTheSettingsAgainAndGoesWithTheRequestsAfter() {
        MainActivity main = startToMain();
        SettingFragment settings = openSettings(main);
        // The version label must read 1.0.5 before any language change.
        assertEquals("1.0.5", ((TextView) settings.getView().findViewById(R.id.version_text)).getText().toString());

        // with the texts the app then shows from its resources: the settings title, the first menu row, the language chosen
        Object[][] choices = {{1, Locale.TAIWAN, "tc", "設定", "泊車優惠", "繁體中文"}, {2, Locale.CHINA, "sc", "设置", "泊车优惠", "简体中文"},
                {0, Locale.ENGLISH, "en", "Settings", "Parking Perks", "English"}};
        // English is the last row, so the loop leaves the app in English.
        for (Object[] choice : choices) {
            // Clearing the recorded requests means the pushToken wait and the versionNSetting
            // check only see requests made for this choice.
            StandInServer.clearRequests();
            // The screen is looked up again each round because a language change replaces it with
            // a new instance. chosenIn keeps the old one so the wait below can tell when the new
            // one has arrived.
            SettingFragment chosenIn = runUntilFragment(SettingFragment.class);
            chosenIn.getView().findViewById(R.id.language_layout).performClick();
            DialogFragment dialog = runUntilDialog(main, "GeneralListDialogFragment");
            // choice[0] is the list position, for example 1 for traditional Chinese, which must
            // give Locale.TAIWAN and the code tc.
            shadowOf((ListView) dialog.getDialog().findViewById(R.id.general_list_view)).performItemClick((Integer) choice[0]);
            // the splash's own registration may still be on its way: wait for the one in the new language,
            // and for the new settings screen, whose replacing may come after the registration arrives
            Host.runUntil(() -> StandInServer.received("/api/user/pushToken").stream()
                    .anyMatch(p -> choice[2].equals(p.get("language"))) && Host.fragment(R.id.fragment_container) != chosenIn, WAIT);

            // The new language must reach the activity's resource configuration, not only the
            // stored setting.
            assertEquals(choice[1], main.getResources().getConfiguration().locale);
            // The settings request made after the change must carry the same language code as the
            // push registration.
            assertEquals(choice[2], last("/api/config/versionNSetting").get("language"));
            assertEquals(choice[3], MainShellTest.title(main));
            assertEquals(choice[5], ((TextView) runUntilFragment(SettingFragment.class).getView().findViewById(R.id.language_text)).getText().toString());
            assertEquals(choice[4], ((TextView) MainShellTest.menuRow(main, 0).findViewById(R.id.item_name)).getText().toString());
            // Ends the round through the shell's menu button before the next choice looks up the
            // settings screen again.
            MainShellTest.tapMenuButton(main);
        }
    }

    @Test
    public void aFirstStartOnASimplifiedChineseSystemShowsSimplifiedChinese() {
        Locale system = Locale.getDefault();
        // The tag carries a script subtag. The assertion expects it to become Locale.CHINA in the
        // app's configuration.
        Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
        // The finally block puts the JVM default locale back so the change cannot reach later
        // tests.
        try {
            MainActivity main = startToMain();
            assertEquals(Locale.CHINA, main.getResources().getConfiguration().locale);
        } finally {
            Locale.setDefault(system);
        }
    }

    @Test
    public void pushTurnedOffIsStoredAndNoNotificationIsPostedUntilItIsOnAgain() {
        MainActivity main = startToMain();
        SettingFragment settings = openSettings(main);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // A push broadcast with the message and action extras the app reads. It is sent once with
        // push off and once with it on.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.mallapp.app.android.parkanddine")
                .putExtra("message", "Summer sale this weekend").putExtra("action", "promotion");

        // One click turns push off. getBoolean defaults to true, so the check only passes when a
        // false value was actually written.
        settings.getView().findViewById(R.id.notification_toggle).performClick();
        assertEquals(false, main.getSharedPreferences("NOTIFICATION_DATA", Context.MODE_PRIVATE).getBoolean("IS_PUSH_NOTIFICATION", true));
        main.sendBroadcast(push);
        // Waits until the single service started by the broadcast has stopped itself. An empty
        // notification list then means nothing was posted, rather than that the notification was
        // late.
        Host.runUntil(() -> Host.services().size() == 1 && shadowOf(Host.services().get(0)).isStoppedBySelf(), WAIT);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // A second click turns push back on. The same broadcast then starts a second service, at
        // index 1, which must post exactly one notification.
        settings.getView().findViewById(R.id.notification_toggle).performClick();
        main.sendBroadcast(push);
        Host.runUntil(() -> Host.services().size() == 2 && shadowOf(Host.services().get(1)).isStoppedBySelf(), WAIT);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
