/*
 * Wraps android.util.Log: plain messages go out at debug level, and errors with their throwable at
 * error level.
 */
package lib.core.base.log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "app";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg, Throwable error) {
        Log.e(TAG, msg, error);
    }
}
