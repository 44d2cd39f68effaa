/*
 * Writes messages to the Android log at debug, warning or error level. String.valueOf turns a null
 * message or throwable into the text null.
 */
package rensavio.Utils;

import android.util.Log;

/**
 * Logs under one tag.
 */
public class LogHelper {

    private static final String TAG = "rensavio";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void warning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void wtf(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
