/*
 * Callback interface through which a started GpsHelper hands each new GPS fix.
 */
package app.common.core.gps;

import android.location.Location;

/**
 * Receives the fixes of a started GpsHelper.
 */
public interface GpsListener {
    void onLocationChanged(Location location);

    /** Called after a position was sent to the machine; nothing to do by default. */
    default void onGpsDataSent() { }
}
