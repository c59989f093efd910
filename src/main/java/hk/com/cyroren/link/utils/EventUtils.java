/*
 * Checks whether the app's own process is the one in the foreground, going by ActivityManager's
 * list of running processes.
 */
package hk.com.cyroren.link.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class EventUtils {

    /**
     * True when the app's process is in the foreground, i.e. one of its activities is visible.
     */
    public static boolean isAPPRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The list can be null; the loop is then skipped and the answer is false.
        if (processes != null) {
            String processName = context.getApplicationInfo().processName;
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Both tests are needed: another app's process in the foreground does not count,
                // and neither does this process in the background.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
