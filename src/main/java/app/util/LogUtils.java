/*
 * Appends the exception message to the caller's builder, which is changed by this, then logs the
 * result at error level with the stack trace.
 */
package app.util;

import android.util.Log;

/**
 * Logs a caught exception under a tag, after the message that the caller began.
 */
public final class LogUtils {
    public static void logException(Exception exception, StringBuilder message, String tag) {
        Log.e(tag, message.append(exception.getMessage()).toString(), exception);
    }
}
