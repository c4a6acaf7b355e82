/*
 * Static logging front end over android.util.Log, filtered by one global level, with optional
 * forwarding of errors as exception broadcasts. A call prints only when LOG_LEVEL is at least the
 * method's level, so the default ERROR_LEVEL shows errors and hides debug and warning output. The
 * error methods that take a Context also go through logEventOnDB. The level and the flag are
 * static and shared by every caller.
 */
package eu.ralvoza.readservicelibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class OnLogger {
    private static int ERROR_LEVEL = 2;
    private static int DEBUG_LEVEL = 4;
    /**
     * Warnings rank above debug, so level 5 turns on both warning and debug output, and
     * ALL_ENABLED (6) passes every check.
     */
    private static int WARNING_LEVEL = 5;
    public static int ALL_ENABLED = 6;
    private static int LOG_LEVEL = ERROR_LEVEL;

    public static boolean LOG_ON_DB_ENABLED = false;

    public static void setLogLevel(int level) {
        LOG_LEVEL = level;
    }

    public static void d(String tag, String msg) {
        if (LOG_LEVEL >= DEBUG_LEVEL) {
            Log.d(tag, msg);
        }
    }

    public static void d(Object clazz, String msg) {
        if (LOG_LEVEL >= DEBUG_LEVEL) {
            d(getTag(clazz), msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (LOG_LEVEL >= DEBUG_LEVEL) {
            Log.d(tag, msg, t);
        }
    }

    public static void d(Object clazz, String msg, Throwable t) {
        if (LOG_LEVEL >= DEBUG_LEVEL) {
            Log.d(getTag(clazz), msg, t);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG_LEVEL >= WARNING_LEVEL) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        if (LOG_LEVEL >= WARNING_LEVEL) {
            Log.w(tag, msg, t);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_LEVEL >= ERROR_LEVEL) {
            Log.e(tag, msg);
        }
    }

    public static void e(Object clazz, String msg) {
        e(getTag(clazz), msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (LOG_LEVEL >= ERROR_LEVEL) {
            // An exception thrown by the log call itself is printed rather than propagated, so
            // error logging does not break the caller.
            try {
                Log.e(tag, msg, t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void e(Object clazz, String msg, Throwable t) {
        e(getTag(clazz), msg, t);
    }

    public static void e (Context c, String tag, String msg) {
        if (LOG_LEVEL >= ERROR_LEVEL) {
            Log.e(tag, msg);
        }
        // Forwarding ignores LOG_LEVEL; only LOG_ON_DB_ENABLED and a non-null context decide it.
        logEventOnDB(c, tag, msg, null);
    }

    public static void e (Context c, String tag, String msg, Throwable t) {
        if (LOG_LEVEL >= ERROR_LEVEL) {
            try {
                Log.e(tag, msg, t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        logEventOnDB(c, tag, msg, t);
    }

    private static void logEventOnDB(Context c, String tag, String msg, Throwable t) {
        if (c != null && LOG_ON_DB_ENABLED) {
            BrcBroadcastSender br = new BrcBroadcastSender();
            // Tag and message are joined into the broadcast's TAG extra, so tag "Reader" and msg
            // "lost link" give "Reader lost link".
            br.sendException(c, tag + " " + msg, t);
        }
    }

    /**
     * Uses the simple class name, or the full name when the simple name is empty, and keeps only
     * the last 25 characters, so a 30-character name loses its first 5. A null object lands in the
     * catch and gives UNKNOWN.
     */
    private static String getTag(Object clazz) {
        String tag;
        try {
            tag = clazz.getClass().getSimpleName();
            if (TextUtils.isEmpty(tag)) {
                tag = clazz.getClass().getName();
            }
            if (TextUtils.isEmpty(tag)) {
                tag = "GENERIC";
            } else if (tag.length() > 25) {
                tag = (String) tag.subSequence(tag.length() - 25, tag.length());
            }
        } catch (Exception e) {
            tag = "UNKNOWN";
        }
        return tag;
    }
}
