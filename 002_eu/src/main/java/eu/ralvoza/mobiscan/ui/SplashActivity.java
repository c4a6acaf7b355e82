/*
 * Launch screen that opens PostProcessingActivity at once and finishes itself, so Back does not
 * return to it.
 */
package eu.ralvoza.mobiscan.ui;

import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends androidx.appcompat.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(SplashActivity.this, PostProcessingActivity.class));
        // close splash activity
        finish();
    }
}
