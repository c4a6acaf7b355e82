/*
 * Runs as a started Android service that drives the device's built-in barcode reader through
 * ReaderManager and relays results to the rest of the app. Commands arrive as start intents and
 * are mapped onto the reader's active flag and soft trigger. Decoded data comes back
 * asynchronously as system broadcasts, which dataReceiver catches and forwards through
 * BrcBroadcastSender. onCreate registers the receiver and creates the manager, and onDestroy
 * undoes both, so each command method checks for a null manager.
 */
package eu.ralvoza.chiperlab;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.mellerix.barcode.ReaderManager;

import eu.ralvoza.readservicelibrary.BrcBroadcastSender;
import eu.ralvoza.readservicelibrary.LocalIntentValues;
import eu.ralvoza.readservicelibrary.OnLogger;

public class BarcodeService_ChiperLab extends Service {

    private static final String TAG = BarcodeService_ChiperLab.class.getSimpleName();

    private ReaderManager readerManager = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registering before the manager is created means broadcasts sent while the manager starts
        // up already reach dataReceiver.
        registerReceiver();
        readerManager = ReaderManager.InitInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(dataReceiver);
        if (readerManager != null) {
            readerManager.Release();
        }
    }

    /**
     * Returning null makes the service start-only; clients reach it through startService intents
     * handled in onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Intents without a true CATEGORY_CMD extra are ignored, as is any command code that
            // matches no case.
            if (intent.getBooleanExtra("CATEGORY_CMD", false)) {
                int cmd = intent.getIntExtra("CMD_KEY", 0);
                switch (cmd) {
                    case LocalIntentValues.START_SCAN_CMD:
                        startScan();
                        break;
                    case LocalIntentValues.STOP_SCAN_CMD:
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
            BrcBroadcastSender br = new BrcBroadcastSender();
            br.sendException(this, TAG, e);
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    private void startScan() {
        if (readerManager == null) {
            OnLogger.d(TAG, "Manager null");
        } else {
            // The trigger fires only while the reader is active, so a scan request before
            // ENABLE_READER_CMD does nothing.
            if (readerManager.GetActive()) {
                readerManager.SoftScanTrigger();
            }
        }
    }

    private void enableBarcodeScanner() {
        if (readerManager == null) {
            OnLogger.d(TAG, "Manager null");
        } else {
            if (!readerManager.GetActive()) {
                readerManager.SetActive(true);
            }
        }
    }

    private void disableBarcodeScanner() {
        if (readerManager == null) {
            OnLogger.d(TAG, "Manager null");
        } else {
            if (readerManager.GetActive()) {
                readerManager.SetActive(false);
            }
        }
    }

    /**
     * The decoded text and its code type name are read from the reader broadcast's extras and
     * re-sent unchanged.
     */
    public void onBarcode(Intent intent) {
        String code = intent.getStringExtra("Decoder_Data");
        String type = intent.getStringExtra("Decoder_CodeType_String");
        BrcBroadcastSender br = new BrcBroadcastSender();
        br.sendBarcodeBroadcast(this, code, type);
    }

    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Soft-trigger results and data passed to the app both go to onBarcode; a connection
            // notice calls initReadParam.
            if (action != null) {
                if (action.equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                    initReadParam();
                } else if (action.equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA") || action.equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")) {
                    onBarcode(intent);
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
        filter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
        filter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
        registerReceiver(dataReceiver, filter);
    }

    private void initReadParam() {
    }

}
