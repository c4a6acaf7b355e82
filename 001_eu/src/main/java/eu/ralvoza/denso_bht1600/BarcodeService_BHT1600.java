/*
 * Runs a background service that drives a reader through ReaderManager, which reports its events
 * as system broadcasts rather than callbacks. onCreate registers dataReceiver for four actions and
 * then initialises the manager. onStartCommand maps CMD_KEY commands to soft-trigger, activate and
 * deactivate calls on that manager. Data from either data action goes to onBarcode and is
 * rebroadcast through BrcBroadcastSender, while decoder errors are only logged. onDestroy
 * unregisters the receiver and then releases the manager.
 */
package eu.ralvoza.denso_bht1600;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.mellerix.barcode.ReaderManager;

import eu.ralvoza.readservicelibrary.BrcBroadcastSender;
import eu.ralvoza.readservicelibrary.LocalIntentValues;
import eu.ralvoza.readservicelibrary.OnLogger;

/**
 * Service di gestione lettore BHT 1600.
 */

public class BarcodeService_BHT1600 extends Service {

    private static final String TAG = "BarcodeService_BHT1600";

    /**
     * Set in onCreate and released in onDestroy; every command path uses it without a null check.
     */
    ReaderManager readerManager = null;

    /**
     * Registered in onCreate just before InitInstance is called, and unregistered in onDestroy.
     */
    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.mellerix.barcodebaseapi.SERVICE_CONNECTED")) {
                // initReadParam has an empty body, so no reader parameters are applied when the
                // connection broadcast arrives.
                initReadParam();
            } else if (action.equals("com.mellerix.barcodebaseapi.SOFTTRIGGER_DATA") ||
                    action.equals("com.mellerix.barcodebaseapi.PASS_DATA_2_APP")) {
                // Soft-trigger data and pass-through data carry the same extras and are handled
                // the same way.
                onBarcode(intent);
            } else if (action.equals("com.mellerix.barcodebaseapi.decode_error")) {
                String error = intent.getStringExtra("Decoder_Error");

                Log.e(TAG, error);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Only intents flagged CATEGORY_CMD count as commands; a missing CMD_KEY becomes 0 and
            // matches no case.
            if (intent.getBooleanExtra("CATEGORY_CMD", false)) {
                final int cmd = intent.getIntExtra("CMD_KEY", 0);
                switch (cmd) {
                    case LocalIntentValues.START_SCAN_CMD:
                        // A start is dropped while the reader is inactive, so a start sent after a
                        // disable does nothing.
                        if (readerManager.GetActive()) {
                            startScan();
                        }
                        break;
                    case LocalIntentValues.STOP_SCAN_CMD:
                        // No call reaches the reader for stop.
                        OnLogger.d(TAG, "STOP_SCAN_CMD not supported");
                        break;
                    case LocalIntentValues.ENABLE_READER_CMD:
                        enableBarcodeScanner();
                        break;
                    case LocalIntentValues.DISABLE_READER_CMD:
                        disableBarcodeScanner();
                        break;
                }
            }
        } catch (Exception e) {
            // Failures become exception broadcasts instead of ending the service.
            new BrcBroadcastSender().sendException(this, TAG, e);
        }

        // The system recreates the service after it is killed, and onCreate then registers the
        // receiver and reinitialises the manager.
        return START_STICKY;
    }

    private void startScan() {
        readerManager.SoftScanTrigger();
    }

    private void enableBarcodeScanner() {
        // Both toggles check the current state first, so repeated enable or disable commands cause
        // no extra SetActive call.
        if (!readerManager.GetActive()) {
            readerManager.SetActive(true);
        }
    }

    private void disableBarcodeScanner(){
        if (readerManager.GetActive()) {
            readerManager.SetActive(false);
        }
    }

    /**
     * Reads the decoded text and the symbology name from the broadcast extras; either is null when
     * its extra is absent.
     */
    public void onBarcode(Intent intent) {
        String decodeData = intent.getStringExtra("Decoder_Data");
        String codeType = intent.getStringExtra("Decoder_CodeType_String");

        BrcBroadcastSender br = new BrcBroadcastSender();
        br.sendBarcodeBroadcast(this, decodeData, codeType);
    }

    /**
     * The inner call has two arguments, so it resolves to the inherited Context.registerReceiver
     * and not to this method.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mellerix.barcodebaseapi.SOFTTRIGGER_DATA");
        intentFilter.addAction("com.mellerix.barcodebaseapi.PASS_DATA_2_APP");
        intentFilter.addAction("com.mellerix.barcodebaseapi.SERVICE_CONNECTED");
        intentFilter.addAction("com.mellerix.barcodebaseapi.decode_error");

        registerReceiver(dataReceiver, intentFilter);
    }

    private void initReadParam() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerReceiver();
        readerManager = ReaderManager.InitInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering before Release keeps the receiver from calling into the manager while it
        // is being released.
        unregisterReceiver(dataReceiver);
        readerManager.Release();
    }
}
