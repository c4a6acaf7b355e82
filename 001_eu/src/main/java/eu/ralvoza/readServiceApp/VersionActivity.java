/*
 * Fills a version screen with the build's version code and name, plus the device manufacturer,
 * device, Android release and build display strings.
 */
package eu.ralvoza.readServiceApp;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

public class VersionActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_activity);
        TextView tv = findViewById(R.id.versionCodeValueTV);
        // Each value gets a leading space, and a view that is missing from the layout is skipped
        // rather than causing a NullPointerException.
        if(tv != null) tv.setText(" " + BuildConfig.VERSION_CODE);
        tv = findViewById(R.id.versionNameValueTV);
        if(tv != null) tv.setText(" " + BuildConfig.VERSION_NAME);
        tv = findViewById(R.id.manufacturerValueTV);
        if(tv != null) tv.setText(" " + Build.MANUFACTURER);
        tv = findViewById(R.id.deviceValueTV);
        if(tv != null) tv.setText(" " + Build.DEVICE);
        tv = findViewById(R.id.androidValueTV);
        if(tv != null) tv.setText(" " + Build.VERSION.RELEASE);
        tv = findViewById(R.id.buildValueTV);
        if(tv != null) tv.setText(" " + Build.DISPLAY);
    }
}
