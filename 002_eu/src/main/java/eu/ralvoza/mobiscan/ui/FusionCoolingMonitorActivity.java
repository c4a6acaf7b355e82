/*
 * Keeps the parent's monitor and changes only its frame. onCreate hides the bottom navigation once
 * the parent has built the layout. refresh overrides the parent's to set the toolbar, the title
 * line and a home button that finishes the activity, and Back finishes it too.
 */
package eu.ralvoza.mobiscan.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.R;

/**
 * Fusion and cooling monitor of MSA and CNC weldings that the scan screens open: the trace-app monitor with
 * the app's title and a home button back to the scan screen instead of the return to the trace app.
 */
public class FusionCoolingMonitorActivity extends FusionCoolingMonitorTraceAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which must have set the content view; before that
        // findViewById returns null and this line would throw.
        findViewById(R.id.bottom_navigation).setVisibility(View.GONE);
    }

    @Override
    public void refresh() {
        setSupportActionBar(findViewById(R.id.toolbar));
        TextView textMachine = findViewById(R.id.appication_machine);
        // The flavour boolean chooses a fixed title; otherwise the title adds the machine type
        // stored in PrefsStore.
        textMachine.setText(getResources().getBoolean(R.bool.app_MScAN) ? "MScAn"
                : "WeldinAir " + PrefsStore.getInstance(this).getMachineType());
        ImageButton butLeft = findViewById(R.id.toolbarButtonLeft);
        butLeft.setImageResource(R.drawable.home_icon);
        butLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen, returning to whatever opened it, and does not call the
        // parent's onBackPressed.
        finish();
    }
}
