/*
 * Checks that VersionActivity fills each value view with a space followed by the build's version
 * code, version name, manufacturer, device, Android release and display build. The expected values
 * come from BuildConfig and Build.
 */
package eu.ralvoza.readServiceApp;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {

    @Test
    public void showsVersionAndDevice() {
        VersionActivity activity = Robolectric.buildActivity(VersionActivity.class).setup().get();
        assertEquals(" " + BuildConfig.VERSION_CODE, text(activity, R.id.versionCodeValueTV));
        assertEquals(" " + BuildConfig.VERSION_NAME, text(activity, R.id.versionNameValueTV));
        assertEquals(" " + Build.MANUFACTURER, text(activity, R.id.manufacturerValueTV));
        assertEquals(" " + Build.DEVICE, text(activity, R.id.deviceValueTV));
        assertEquals(" " + Build.VERSION.RELEASE, text(activity, R.id.androidValueTV));
        assertEquals(" " + Build.DISPLAY, text(activity, R.id.buildValueTV));
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView, and
     * NullPointerException if the layout lacks the id.
     */
    private static String text(VersionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
