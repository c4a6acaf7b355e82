/*
 * Shows a dialog-style activity where the user sets antenna power with a seek bar. The reader's
 * minimum, maximum and current power come from a status bundle passed as an intent extra. Seek bar
 * positions run from zero upward and map to absolute power by adding the minimum. A label shows
 * the scaled percentage while the user drags. On release the new power goes to the reader,
 * followed by a request for fresh status.
 */
package eu.ralvoza.readservicelibrary.rfid.ui;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import eu.ralvoza.readUtils.rfid.ReaderStatus;
import eu.ralvoza.readUtils.rfid.RfManager;
import eu.ralvoza.readservicelibrary.R;
import eu.ralvoza.readservicelibrary.rfid.Utils;

import java.util.Locale;

public class AntennaPowerDialog extends Activity {

    /**
     * Extra key the caller must fill with a reader status bundle; without it the activity shows a
     * message and closes at once.
     */
    public static final String POW_STATUS = "POW_ST";

    private static final String TAG = AntennaPowerDialog.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.antenna_power_dialog);
        findViewById(R.id.pow_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(getIntent() == null || !getIntent().hasExtra(POW_STATUS)) {
            Toast.makeText(this, R.string.pow_device_not_connected_msg, Toast.LENGTH_SHORT).show();
            finish();
            // Returning is needed because finish() does not stop onCreate; without it a status
            // would be built from a missing bundle.
            return;
        }

        final ReaderStatus status = new ReaderStatus(getIntent().getBundleExtra(POW_STATUS));
        setupSeekBar(status);
        setupPercentage(status.minPwr, status.maxPwr, status.currentPwr);
    }

    private void setupSeekBar(final ReaderStatus status) {
        SeekBar powerSeekBar = findViewById(R.id.pow_seekBar);
        powerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is an offset from the minimum, e.g. minimum 10 and progress 5 give
                // power 15.
                int newAbsolutePower = seekBar.getProgress() + status.minPwr;
                setupPercentage(status.minPwr, status.maxPwr, newAbsolutePower);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int newAbsolutePower = seekBar.getProgress() + status.minPwr;
                setupPercentage(status.minPwr, status.maxPwr, newAbsolutePower);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int newAbsolutePower = seekBar.getProgress() + status.minPwr;
                setupPercentage(status.minPwr, status.maxPwr, newAbsolutePower);
                // Power is sent only on release, so dragging does not issue a reader command at
                // each step.
                RfManager.setAntennaPower(AntennaPowerDialog.this, newAbsolutePower);
                RfManager.requestStatusUpdate(AntennaPowerDialog.this);
            }
        });
        int min = status.minPwr;
        int max = status.maxPwr;
        // SeekBar ranges start at zero, so the range is shifted, e.g. minimum 10 and maximum 30
        // give a bar maximum of 20.
        powerSeekBar.setMax(max - min);
        int realPower = status.currentPwr;
        // Clamping keeps an out-of-range current power on the bar, e.g. 35 with maximum 30 becomes
        // progress 20.
        if(realPower > max)
            realPower = max;
        else if(realPower < min)
            realPower = min;

        powerSeekBar.setProgress(realPower - min);
    }

    private void setupPercentage(int min, int max, int power) {
        TextView perc = findViewById(R.id.pow_percentage);
        if(perc != null) {
            // Locale.ROOT keeps the digits locale-independent, and %% prints a literal percent
            // sign.
            perc.setText(String.format(java.util.Locale.ROOT, "%1$d %%",
                    Utils.scaledPercentage(power, min, max)));
        }
    }
}
