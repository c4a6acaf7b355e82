/*
 * Wraps android.util.Log under the fixed tag Vision, checking whether the tag is enabled at a
 * level before formatting the message with String.format. Disabled calls skip the formatting work
 * and return 0 instead of the byte count Log reports.
 */
package app.vision.log;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

public class VisionLog {
    public static int logVerbose(@NonNull String format, @NonNull Object... args) {
        return isLoggable(Log.VERBOSE) ? Log.v("Vision", String.format(format, args)) : 0;
    }

    public static int logInfo(@NonNull String format, @NonNull Object... args) {
        return isLoggable(Log.INFO) ? Log.i("Vision", String.format(format, args)) : 0;
    }

    public static int logError(@NonNull String format, @NonNull Object... args) {
        return isLoggable(Log.ERROR) ? Log.e("Vision", String.format(format, args)) : 0;
    }

    @SuppressLint({"LogTagMismatch"})
    public static int logErrorWithCause(@NonNull Throwable t, @NonNull String format,
                                        @NonNull Object... args) {
        // When error level is off, nothing is formatted and 0 is returned, whatever the debug
        // setting.
        if (!isLoggable(Log.ERROR)) return 0;
        final boolean isDebugLoggable = isLoggable(Log.DEBUG);
        final String input = String.format(format, args);
        // With debug logging enabled the whole stack trace is logged, otherwise only the cause's description
        if (isDebugLoggable) return Log.e("Vision", input, t);
        // Throwable's string form gives its class name, followed by its message when there is one.
        final String cause = String.valueOf(t);
        // Capacity is the message, two characters for the separator, then the cause; a
        // 10-character message and a 20-character cause give 32, exactly the final length.
        final StringBuilder sb = new StringBuilder((input.length() + 2) + cause.length());
        sb.append(input).append(": ").append(cause);
        return Log.e("Vision", sb.toString());
    }

    private static boolean isLoggable(int level) {
        return Log.isLoggable("Vision", level);
    }
}
