package eu.ralvoza.mobiscan.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Fusion and cooling monitor of MSA and CNC weldings.
 */
public class FusionCoolingMonitorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("FusionCoolingMonitorActivity: [monitor] issue");
    }
}
