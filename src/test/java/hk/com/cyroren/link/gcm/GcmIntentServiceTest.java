/*
 * Delivers GCM messages to the app as a receive broadcast and checks what the intent service does
 * with them. The outcome depends on whether the app's process is reported as foreground. push
 * builds the broadcast, clears notifications, and waits until a new service has started and
 * stopped itself. notified returns the first posted notification's text, and badge returns the
 * stored launcher badge count. appInForeground sets the importance Robolectric's ActivityManager
 * reports for the app's process. In the background a queue push notifies and raises the badge, a
 * promotion push notifies without raising it, and opening the app lands on the queue list with the
 * badge reset. In the foreground a queue push shows an alert instead.
 */
package hk.com.cyroren.link.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.fragment.menu.e_queuing.EqueuingListFragment;
import hk.com.cyroren.link.main.MainActivity;
import standin.host.Host;

import java.util.Collections;
import java.util.List;

public class GcmIntentServiceTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** A GCM message as the GCM client delivers it, through the app's receiver. */
    private void push(String action, String message, String ticketNum) {
        // The extras mirror a GCM delivery: message type, text, action and, for queue pushes, a
        // ticket number.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory("com.mallapp.app.android.parkanddine");
        intent.putExtra("message_type", "gcm");
        intent.putExtra("message", message);
        intent.putExtra("action", action);
        if (ticketNum != null) {
            intent.putExtra("ticketNum", ticketNum);
        }
        // Earlier notifications are cancelled so that notified sees only the one this push posts.
        notifications.cancelAll();
        // The service count before sending marks the index the new service will take.
        final int before = Host.services().size();
        // sendOrderedBroadcast with a null permission reaches the app's receiver the way a GCM
        // delivery does.
        app.sendOrderedBroadcast(intent, null);
        // until the service has handled it and stopped
        Host.runUntil(() -> Host.services().size() > before
                && shadowOf(Host.services().get(before)).isStoppedBySelf(), WAIT);
    }

    private String notified() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // Returns null when nothing was posted; otherwise only the first notification's text.
        return all.isEmpty() ? null : shadowOf(all.get(0)).getContentText().toString();
    }

    private int badge() {
        // Returns 0 when the preference was never written.
        return PreferenceManager.getDefaultSharedPreferences(app).getInt("launcher_badge_pref", 0);
    }

    private void appInForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = app.getApplicationInfo().processName;
        p.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        // The reported processes are replaced by one entry with the app's own process name;
        // IMPORTANCE_SERVICE ranks below foreground, which the tests treat as away from the app.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    @Test
    public void awayFromTheAppPushesNotifyAndAQueuePushRaisesTheBadgeThatOpensTheQueue() {
        startToMain();
        appInForeground(false);
        push("queueEntered", "Ticket A012: please come back to the shop.", "A012");
        assertEquals("Ticket A012: please come back to the shop.", notified());
        // The queue push raises the stored badge from 0 to 1.
        assertEquals(1, badge());
        // the last badge broadcast (a scan service left running by the host may broadcast too)
        Intent badge = null;
        // The loop keeps overwriting, so badge ends as the last BADGE_COUNT_UPDATE intent sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            badge = "android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction()) ? sent : badge;
        }
        assertEquals(1, badge.getIntExtra("badge_count", -1));

        push("promotion", "Summer sale this weekend.", null);
        assertEquals("Summer sale this weekend.", notified());
        // A promotion push notifies but leaves the badge at 1.
        assertEquals(1, badge());

        // the launcher icon, later: the app opens on the queue
        appInForeground(true);
        // Opening the app after the pushes lands on the queue list and resets the badge to 0.
        Host.launch();
        Host.runUntilShowing(MainActivity.class, WAIT);
        runUntilFragment(EqueuingListFragment.class);
        assertEquals(0, badge());
    }

    @Test
    public void inTheAppAQueuePushShowsTheAlertInsteadOfANotification() {
        startToMain();
        push("queueEntered", "Ticket A012: please come back to the shop.", "A012");
        assertNull(notified());
        // In the foreground nothing is posted and the badge stays 0.
        assertEquals(0, badge());
        // the queue broadcast reaches the main screen, which asks to open the ticket
        Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Ticket A012: please come back to the shop."
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), WAIT);
    }
}
