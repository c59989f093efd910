/*
 * Wraps android.util.Log so that each call writes only when the static isDebug flag is true;
 * otherwise each method returns without logging. Overloads without a tag argument log under the
 * fixed default tag, and the others use the caller's tag.
 */
package hk.com.cyroren.link.utils;

import android.util.Log;

public class DebugLogger {
    /**
     * Off by default; it is a mutable static, so setting it anywhere switches logging for the
     * whole process.
     */
    public static boolean isDebug = false;
    private static String TAG = "Storellet";

    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, buildMessage(msg));
        }
    }

    public static void v(String msg, Throwable thr) {
        if (isDebug) {
            Log.v(TAG, buildMessage(msg), thr);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, buildMessage(msg));
        }
    }

    public static void d(String msg, Throwable thr) {
        if (isDebug) {
            Log.d(TAG, buildMessage(msg), thr);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, buildMessage(msg));
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, buildMessage(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, buildMessage(msg));
        }
    }

    public static void i(String msg, Throwable thr) {
        if (isDebug) {
            Log.i(TAG, buildMessage(msg), thr);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, buildMessage(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, buildMessage(msg));
        }
    }

    public static void e(String msg, Throwable thr) {
        if (isDebug) {
            Log.e(TAG, buildMessage(msg), thr);
        }
    }

    public static void w(String msg) {
        if (isDebug) {
            Log.w(TAG, buildMessage(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, buildMessage(msg));
        }
    }

    public static void w(String msg, Throwable thr) {
        if (isDebug) {
            Log.w(TAG, buildMessage(msg), thr);
        }
    }

    /**
     * Logs the throwable with an empty message under the default tag.
     */
    public static void w(Throwable thr) {
        if (isDebug) {
            Log.w(TAG, buildMessage(""), thr);
        }
    }

    /**
     * Returns the message unchanged; every log method passes its text through here, so a common
     * prefix or format would be added in this one place.
     */
    protected static String buildMessage(String msg) {
        return msg;
    }
}
