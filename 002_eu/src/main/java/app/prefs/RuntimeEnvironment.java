/*
 * Probes what the device lets the app run.
 */
package app.prefs;

import java.io.File;

/**
 * What the device lets the app run.
 */
public class RuntimeEnvironment {

    /**
     * True when the device has a shell that Runtime.exec can start.
     */
    public static boolean canRunShell() {
        // Only the file's execute permission is checked; a missing file also gives false.
        return new File("/system/bin/sh").canExecute();
    }
}
