package eu.ralvoza.mobiscan.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Returns the current GPS fix as mapbox_latitude / mapbox_longitude (result 555).
 */
public class MapboxActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("MapboxActivity: [scan] issue");
    }
}
