/*
 * Runs a background service that drives an M3 Mobile scanner through its scannerlib and broadcasts
 * each read with an empty symbology type. onCreate builds the Barcode and the BarcodeManager,
 * turns the scanner on and registers the listener. After that, command intents toggle the scanner
 * or start and stop a scan, and each command does nothing while barcode is null. onDestroy undoes
 * these steps in reverse.
 */
package eu.ralvoza.m3service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.m3.scannerlib.Barcode;
import com.m3.scannerlib.BarcodeListener;
import com.m3.scannerlib.BarcodeManager;

import eu.ralvoza.readservicelibrary.BrcBroadcastSender;
import eu.ralvoza.readservicelibrary.LocalIntentValues;
import eu.ralvoza.readservicelibrary.OnLogger;

public class BarcodeService_M3 extends Service {


    /**
     * LocalEventReceiver_M3 puts this action on its explicit intent.
     */
    public static final String SERVICE_ACTION = "eu.ralvoza.readservice.actions.BARCODE_M3";
    private static final String TAG ="BarcodeService_M3";
    private BarcodeManager barcodeManager ;
    private Barcode barcode ;

    // create listener for read barcode from event
    private BarcodeListener barcodeListener = new BarcodeListener() {

        @Override
        public void onBarcode(String barcode) {
            // A null or empty read is dropped and never broadcast.
            if (!(barcode==null) && !barcode.isEmpty()) {
                sendBarcode(cleanBarcode(barcode));
            }

        }

        @Override
        public void onGetSymbology(int symbologyFlag, int symbologyLength) {
            // The symbology is no barcode: the read came through onBarcode and is sent with an
            // empty type.
        }
    };

    private String cleanBarcode (String barcode){
        // Every literal "null" and every newline is removed, so "12null34\n" becomes "1234"; a
        // code that really contains "null" loses it as well.
        return barcode.replaceAll("null", "").replaceAll("\n", "");
    }

    private void sendBarcode(String b) {
        BrcBroadcastSender br = new BrcBroadcastSender();
        // The type is always empty, because the symbology callback records nothing.
        br.sendBarcodeBroadcast(this, b, "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

        OnLogger.d(TAG, "start command ");
        if (intent.getBooleanExtra("CATEGORY_GENERAL", false)){

        }
        if (intent.getBooleanExtra("CATEGORY_CMD",false)) {

            // DISPOSE_READER_CMD has no case here, so it and any unknown value do nothing.
            int cmd = intent.getIntExtra("CMD_KEY", 0);
                OnLogger.d(TAG, "onReceive cmd" + cmd);
                switch (cmd) {
                    case LocalIntentValues.START_SCAN_CMD:
                        startScan();
                        break;
                    case LocalIntentValues.STOP_SCAN_CMD:
                        stopScan();
                        break;
                    case LocalIntentValues.ENABLE_READER_CMD:
                        enableBarcodeScanner();
                        break;
                    case LocalIntentValues.DISABLE_READER_CMD:
                        disableBarcodeScanner();
                        break;
                }
            }
        }
        catch (Exception e) {
            // Failures are only logged here and are not broadcast; a null intent after a sticky
            // restart also ends here.
            OnLogger.e(this, TAG, " onStartCommend ", e);
        }
            return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void enableBarcodeScanner() {
        if (barcode != null) {
            barcode.setScanner(true);
        }
    }
    private void disableBarcodeScanner() {
        if (barcode != null) {
            barcode.setScanner(false);
        }
    }

    private void startScan() {
        if (barcode != null) {
            barcode.scanStart();
        }
    }

    private void stopScan() {
        if (barcode != null) {
            barcode.scanDispose();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // If the Barcode constructor throws, the manager is never built and no listener is
            // added; if the manager constructor throws, barcode exists but no reads are delivered.
            barcode = new Barcode(this);
            barcodeManager = new BarcodeManager(this);
            // The scanner is turned on at creation, without waiting for an enable command.
            barcode.setScanner(true);
            barcodeManager.addListener(barcodeListener);
        }
        catch (Exception e) {
            OnLogger.e(this, TAG, " onCreate ", e);
        }

    }

    @Override
    public void onDestroy() {
        // The listener is removed before the manager is dismissed, and the scanner is turned off
        // last.
        // Either is null if its constructor threw in onCreate.
        if (barcodeManager != null) {
            barcodeManager.removeListener(barcodeListener);
            barcodeManager.dismiss();
        }
        if (barcode != null) {
            barcode.setScanner(false);
        }
        super.onDestroy();
    }



}
