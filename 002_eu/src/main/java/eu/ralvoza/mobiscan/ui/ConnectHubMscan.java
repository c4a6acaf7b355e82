/*
 * A screen with a single scan button that toggles the inherited scanner. If the scanner is not
 * ready, a tap starts a scan and a 4-second timer, and when the timer ends the scan is stopped if
 * the scanner is ready. If it is ready, a tap stops the scan and destroys the scanner. onStart
 * sets up the toolbar home button, which closes the screen, and the scan button listener.
 */
package eu.ralvoza.mobiscan.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeData;
import eu.ralvoza.mobiscan.ui.barcodescan.BaseBarcodeActivity;

public class ConnectHubMscan extends BaseBarcodeActivity {
    /**
     * Holds the most recent pending reset; scheduleReset keeps at most one running.
     */
    private CountDownTimer countDownTimerScanner;

    private void resetConnection() {
        if (scanner.isReady()) {
            scanner.stopScan();
        }
    }

    private void closeScreen() {
        this.finish();
    }

    /**
     * The state of isReady alone chooses the branch. Only a manual tap destroys the scanner, while
     * the timer path only stops it.
     */
    private void onScanClicked() {
        if (scanner.isReady()) {
            scanner.stopScan();
            scanner.destroy();
        } else {
            // The timer is armed before the scan starts, so every scan started here has a timeout.
            scheduleReset();
            scanner.startScan();
        }
    }

    private void scheduleReset(){
        // Ticks are ignored and only onFinish matters. The timer of an earlier tap is cancelled, so
        // it cannot stop the new scan early.
        if (countDownTimerScanner != null) countDownTimerScanner.cancel();
        countDownTimerScanner = new CountDownTimer(4000, 1000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                resetConnection();
            }
        };
        countDownTimerScanner.start();
    }

    // Scanned barcodes are not used on this screen.
    @Override
    protected void onBarcodeScanned(BarcodeData barcodeData) {

    }

    @Override
    public void onBluetoothStatusChanged(ConnectionState status) {}

    @Override
    public void refresh(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageButton butLeft = findViewById(R.id.toolbarButtonLeft);
        butLeft.setImageResource(R.drawable.home_icon);
        butLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeScreen();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_hub_mscan);
    }

    /**
     * The listeners are set again each time the screen comes to the front, and each new listener
     * replaces the earlier one.
     */
    @Override
    public void onStart() {
        super.onStart();
        refresh();
        ImageButton buttonScan = findViewById(R.id.scan_connecthub);
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onScanClicked();
            }
        });
    }
}
