/*
 * Wraps the platform GPS provider. init or start registers this object for updates once the
 * provider is enabled and the fine-location permission is granted. Each fix is stored in location
 * and passed on to the GpsListener. stop unregisters only when start actually registered, and
 * active records which of the two states holds.
 */
package app.common.core.gps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Wraps the GPS provider of the LocationManager: once started, keeps the last fix in location and
 * hands each new one to its listener.
 */
public class GpsHelper implements LocationListener {
    /**
     * Seeded from the last known fix in start, which can be null until the first update arrives.
     */
    public Location location;
    private final Context context;
    private final GpsListener listener;
    private final LocationManager locationManager;
    private boolean active = false;

    public GpsHelper(Context context, GpsListener listener) {
        this.context = context;
        this.listener = listener;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts the updates when the provider is there; returns whether they run.
     */
    public boolean init(Activity activity) {
        if (isAvailable()) {
            start(activity);
        }
        // False when the provider is off, and also when start returned early for lack of the
        // permission.
        return active;
    }

    public boolean isAvailable() {
        // getSystemService can give null, and then the helper reports the GPS as unavailable
        // instead of failing.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Without the location permission nothing starts.
     */
    public void start(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates at most every 1000 ms with no minimum distance, delivered on the activity's main
        // looper, so onLocationChanged runs on the UI thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, activity.getMainLooper());
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        active = true;
    }

    public void stop(Activity activity) {
        // The guard keeps removeUpdates to the case where start registered this listener.
        if (active) {
            locationManager.removeUpdates(this);
            active = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        // The field is updated before the listener is called, so a listener reading location sees
        // the new fix.
        listener.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }
}
