/*
 * Handles the machine's frames through onNewMessage. Each frame holding <WB> advances a per-screen
 * second counter and updates the pressure and temperature views from its Pr and Ht elements. The
 * frame's first words are then compared with the previous frame's. The first frame whose pressure
 * word is "0" after a non-zero one fixes the change-over, which keepChangeOver writes to the
 * public static fields and to the default preferences. onCreate clears both to empty strings
 * first, so a reader sees either nothing or this welding's point.
 */
package eu.ralvoza.mobiscan.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;


import org.w3c.dom.Element;

import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;

/**
 * Monitor of a TOP butt-fusion welding, opened when the machine asks for it (&lt;C002&gt;). It shows the
 * pressure and the heater temperature of each &lt;WB&gt; frame, and keeps the change-over point (the last
 * reading before the pressure falls to zero, and its second: the machine sends one frame a second, as it
 * logs its samples) in the default preferences that the protocol download reads.
 */
public class FusionCoolingMonitorActivityTop extends BaseBluetoothActivity {
    /**
     * Static, so the values outlive this screen and are shared by every instance; the last
     * instance to create or detect a change-over overwrites them.
     */
    public static String pressChangeOver;
    public static String tempChangeOver;
    public static String timeChangeOver;

    private String lastPressure, lastTemperature;
    /**
     * Starts at -1 so that the first <WB> frame counts as second 0.
     */
    private int seconds = -1;
    /**
     * Per screen instance: only the first fall to zero is kept, and later rises and falls are
     * ignored.
     */
    private boolean changeOverSeen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fusion_monitor_butt);
        setSupportActionBar(findViewById(R.id.toolbar));
        ((TextView) findViewById(R.id.appication_machine)).setText("WeldinAir TOP");
        // a new welding: no change-over point yet
        keepChangeOver("", "", "");
    }

    private void keepChangeOver(String pressure, String temperature, String time) {
        pressChangeOver = pressure;
        tempChangeOver = temperature;
        timeChangeOver = time;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putString("pressChangeOver", pressChangeOver);
        editor.putString("tempChangeOver", tempChangeOver);
        editor.putString("timeChangeOver", timeChangeOver);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background; the static fields already hold the values.
        editor.apply();
    }

    @Override
    public void onBluetoothStatusChanged(ConnectionState state) {
    }

    @Override
    public void onNewMessage(String message) {
        super.onNewMessage(message);
        // Other messages, which super has already passed on, do not advance the second counter.
        if (!message.contains("<WB>")) return;
        try {
            // Incremented before parsing, so a frame that fails to parse still counts as a second.
            seconds++;
            // Parsing starts at the first <WB>, so any text before it in the message is dropped.
            Element root = parseWbXml(message.substring(message.indexOf("<WB>")).trim());
            String pressure = getElementText(root, "Pr");
            String temperature = getElementText(root, "Ht");
            ((TextView) findViewById(R.id.textViewPressure)).setText(pressure);
            ((TextView) findViewById(R.id.textViewWeldingHeTempVale)).setText(temperature);
            // Only the first space-separated word is compared, so a unit after a space does not
            // matter; only an exact "0" counts as zero, and "0.0" does not.
            String bar = pressure.split(" ")[0];
            // Example: the frames at seconds 0 to 3 carry 120, 118, 117 and 0; at second 3 the
            // word is 0 after 117, so the kept point is 117, that frame's temperature and second
            // 2.
            if (bar.equals("0") && lastPressure != null && !lastPressure.equals("0") && !changeOverSeen) {
                changeOverSeen = true;
                keepChangeOver(lastPressure, lastTemperature, String.valueOf(seconds - 1));
            }
            // Stored on zero frames too, so lastPressure always holds the word of the previous
            // frame that was read.
            lastPressure = bar;
            lastTemperature = temperature.split(" ")[0];
        } catch (Exception e) {
            Log.i("development", "catch monitor TOP " + e);
        }
    }
}
