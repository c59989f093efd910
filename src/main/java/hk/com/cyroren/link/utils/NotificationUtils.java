/*
 * Posts push-message notifications and stores the user's on/off choice for them. sendNotification
 * builds a notification that, when tapped, relaunches SplashActivity in a fresh task carrying the
 * push payload bundle. It is posted only when the stored preference allows it, and that preference
 * defaults to on. Every notification uses the same NOTIFICATION_ID, so a new one replaces the
 * previous one instead of stacking.
 */
package hk.com.cyroren.link.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.cyroren.R;

import hk.com.cyroren.link.main.SplashActivity;

public class NotificationUtils {
    public static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";
    private static final String IS_PUSH_NOTIFICATION = "IS_PUSH_NOTIFICATION";


    public static void sendNotification(String msg, Context context, Bundle bundle) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, SplashActivity.class);
        // Copies the payload into the launch intent, so SplashActivity receives the push data when
        // the user taps.
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setSound(uri)
                        .setContentText(msg)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setAutoCancel(true);
        // From Lollipop on, a separate small icon is used and the launcher image becomes the large
        // icon. If decoding that image throws, the error is printed and the notification goes out
        // without a large icon.
        if (GeneralUtils.getMaxSupportedAPILevel() >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_launcher_noti_small);

            try {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                mBuilder.setLargeIcon(bm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, the extras of any existing PendingIntent
        // are replaced, so a tap always carries the latest bundle.
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The notification is built even when pushes are off; this check only stops it from being
        // posted.
        if (getIsPushNotification(context)) {
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }

    }

    public static Boolean getIsPushNotification(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NOTIFICATION_DATA, Context.MODE_PRIVATE);
        // Returns true until setIsPushNotification stores false.
        return prefs.getBoolean(IS_PUSH_NOTIFICATION, true);

    }

    public static void setIsPushNotification(Context context, Boolean isPushNotification) {
        SharedPreferences settings = context.getSharedPreferences(NOTIFICATION_DATA, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_PUSH_NOTIFICATION, isPushNotification);
        editor.commit();
    }
}
