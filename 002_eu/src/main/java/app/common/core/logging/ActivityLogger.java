/*
 * Thin wrapper over android.util.Log that tags every line with the simple class name of the object
 * that created it.
 */
package app.common.core.logging;

import android.util.Log;

/**
 * Logger of one owner: every line goes to the Android log under the owner's class name.
 */
public class ActivityLogger {
    private final String tag;

    public ActivityLogger(Object owner) {
        // Taken once at construction; an anonymous class has an empty simple name, so its lines
        // carry an empty tag.
        tag = owner.getClass().getSimpleName();
    }

    public void log(String message) {
        Log.d(tag, message);
    }

    public void logInfo(String message) {
        Log.i(tag, message);
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void logError(String message) {
        Log.e(tag, message);
    }

    public void error(String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public void logException(Throwable t) {
        // String.valueOf turns a missing message into the text "null", so the exception is still
        // logged with its stack trace.
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
