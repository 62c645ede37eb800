package logging;

import android.util.Log;

/**
 * The app's log lines, under the tag "phraselist" unless a tag is given.
 */
public final class Logger {

    private static final String TAG = "phraselist";

    /**
     * Logs at debug level under the caller's tag. logWithTag uses the warning level instead.
     */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Logs at info level under the fixed tag. logException uses the error level.
     */
    public static void logMessage(String message) {
        Log.i(TAG, message);
    }

    public static void logException(String message) {
        Log.e(TAG, message);
    }

    public static void logWithTag(String tag, String message) {
        Log.w(tag, message);
    }
}
