package app.prefs;

import android.content.Context;

/**
 * Registry of the monitor screen that is in the foreground.
 */
public class EventTracker {

    public static EventTracker getInstance() {
        throw new UnsupportedOperationException("fusion monitor: [monitor] issue");
    }

    public void register(String className, boolean active, Context context) {
        throw new UnsupportedOperationException("fusion monitor: [monitor] issue");
    }

    public void unregister(String className) {
        throw new UnsupportedOperationException("fusion monitor: [monitor] issue");
    }
}
