/*
 * Process-wide registry that records, by class name, whether each registered screen is active.
 */
package app.prefs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the monitor screen that is in the foreground: the screens registered by class name.
 */
public class EventTracker {

    /**
     * Created lazily in the synchronized getInstance, so all callers share one instance.
     */
    private static EventTracker instance;
    private final Map<String, Boolean> registered = new HashMap<>();

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public synchronized void register(String className, boolean active, Context context) {
        // Registering a class again overwrites its flag instead of adding an entry.
        registered.put(className, active);
    }

    public synchronized void unregister(String className) {
        registered.remove(className);
    }
}
