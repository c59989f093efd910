/*
 * Sets or clears the badge count on the app icon by broadcasting it with the package and launcher
 * activity names. clearBadge sends a count of zero.
 */
package hk.com.cyroren.link.utils;

import android.content.Context;
import android.content.Intent;

public class BadgeUtils {

    /**
     * Sends the launcher badge broadcast for the app's launcher activity. Callers keep the count
     * themselves ("launcher_badge_pref").
     */
    public static void setBadge(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity there is no class name to send, so nothing is broadcast.
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    public static void clearBadge(Context context) {
        setBadge(context, 0);
    }
}
