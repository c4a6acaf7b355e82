/*
 * Does all its work in onCreate and finishes before anything is shown. It asks the platform for
 * the last known GPS location, without requesting a new one. Each coordinate is converted with
 * Location.convert in FORMAT_MINUTES, e.g. 47.5 becomes "47:30" and -8.25 becomes "-8:15".
 */
package eu.ralvoza.mobiscan.ui;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import eu.ralvoza.mobiscan.R;

/**
 * Returns the current GPS fix as mapbox_latitude / mapbox_longitude (result 555), each "deg:min"
 * with a "-" for south or west. No map is drawn. Without a fix it returns nothing.
 */
public class MapboxActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Location location = null;
        try {
            // A missing location permission throws SecurityException, which is caught below, and a
            // provider with no earlier location returns null; both end in the cancelled branch.
            location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            // no location permission: no fix
        }
        if (location != null) {
            Intent result = new Intent();
            result.putExtra("mapbox_latitude", Location.convert(location.getLatitude(), Location.FORMAT_MINUTES));
            result.putExtra("mapbox_longitude", Location.convert(location.getLongitude(), Location.FORMAT_MINUTES));
            setResult(RESULT_OK, result);
        } else {
            Toast.makeText(this, R.string.gps_not_available, Toast.LENGTH_SHORT).show();
            // The caller gets RESULT_CANCELED and no data, after a short toast.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
