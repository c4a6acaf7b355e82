package eu.ralvoza.mobiscan.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Monitor of a TOP butt-fusion welding; keeps the change-over values that the protocol download reads.
 */
public class FusionCoolingMonitorActivityTop extends AppCompatActivity {
    public static String pressChangeOver;
    public static String tempChangeOver;
    public static String timeChangeOver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("FusionCoolingMonitorActivityTop: [top] issue");
    }
}
