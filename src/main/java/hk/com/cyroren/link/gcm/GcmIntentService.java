/*
 * Handles incoming GCM intents on the IntentService worker thread. For data messages it
 * re-broadcasts queue events that carry a ticket number within the app. It then posts a
 * notification, and for queue events that arrive while the app is not running it also increments a
 * launcher badge count kept in the default preferences. Every intent, handled or not, ends with
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package hk.com.cyroren.link.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import hk.com.cyroren.link.utils.BadgeUtils;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.EventUtils;
import hk.com.cyroren.link.utils.NotificationUtils;

public class GcmIntentService extends IntentService {

    /**
     * Used only as the fallback when no badge count has been stored. It is overwritten from
     * preferences on each badge update.
     */
    private int notiCount = 0;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        Bundle extras = intent.getExtras();
        DebugLogger.d(extras.toString());
        // Intents with empty extras skip all handling but still reach completeWakefulIntent below.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String notificationMsg = extras.getString("message");
                String action = extras.getString("action");
                String ticketNum = extras.getString("ticketNum");

                DebugLogger.d("action: " + action);
                DebugLogger.d("ticketNum: " + ticketNum);

                // The local broadcast copies all extras and is sent whether or not a notification
                // follows.
                if ("queueEntered".equals(action) || "queueAlert".equals(action)) {
                    if (!TextUtils.isEmpty(ticketNum)) {
                        Intent broadCastIntent = new Intent("client_notifications_broadcast");
                        broadCastIntent.putExtras(extras);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
                    }
                }

                boolean isNeedSendNotification = false;
                boolean isNeedBadge = false;
                if (!TextUtils.isEmpty(notificationMsg)) {
                    // queue messages only notify when the app is in the background
                    if ("queueEntered".equals(action) || "queueAlert".equals(action)) {
                        if (!EventUtils.isAPPRunning(this)) {
                            isNeedSendNotification = true;
                            isNeedBadge = true;
                        }
                    } else {
                        // Actions other than the two queue actions always notify when a message is
                        // present, but never change the badge.
                        isNeedSendNotification = true;
                    }
                }



                if (isNeedSendNotification) {
                    NotificationUtils.sendNotification(notificationMsg, this, extras);
                    if (isNeedBadge) {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Example: a stored count of 3 becomes 4, which is saved and then shown on
                        // the badge.
                        notiCount = sharedPref.getInt("launcher_badge_pref", notiCount);
                        notiCount++;
                        editor.putInt("launcher_badge_pref", notiCount);
                        editor.commit();

                        BadgeUtils.setBadge(this, notiCount);
                    }
                }
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


}
