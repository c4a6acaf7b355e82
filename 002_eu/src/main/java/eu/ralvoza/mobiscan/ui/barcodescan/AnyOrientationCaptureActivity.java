/*
 * Reuses the journeyapps CaptureActivity scanner screen; onCreate only delegates upward.
 */
package eu.ralvoza.mobiscan.ui.barcodescan;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

public class AnyOrientationCaptureActivity extends CaptureActivity  {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
