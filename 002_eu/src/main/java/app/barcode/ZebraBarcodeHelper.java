package app.barcode;

import android.content.Context;
import android.util.Log;

import java.util.List;

import eu.ralvoza.readUtils.barcode.BrcData;
import eu.ralvoza.readUtils.barcode.BrcManager;

/**
 * Helper for Zebra Barcode Scanner
 *
 */
public class ZebraBarcodeHelper implements BrcManager.ReadingListener {

    public interface BarcodeListener {
        void onBarcode(BrcData barcode);
    }

    private final Context context;
    private BrcManager scanner;
    private BarcodeListener listener;
    private boolean scanning;

    /**
     * Constructor - Create and initialize the scanner at starts
     */
    public ZebraBarcodeHelper(Context context, BarcodeListener listener) {
        // Only the application context is kept, so the helper does not hold on to the caller's
        // activity. The scanner is initialised as soon as the helper is built.
        Log.i("barcode","ZebraBarcodeHelper");

        // Get Context and set it to private variable
        this.context = context.getApplicationContext();

        // Set Listener
        this.listener = listener;

        // Create Scanner
        scanner = new BrcManager(this.context, this);

        // Initialize Scanner
        initScanner();
    }

    /**
     * Tears down the current scanner and builds a new one bound to this callback. A
     * NullPointerException during this is logged and swallowed.
     */
    private void recreateScanner() {
        try {
            this.destroy();
            scanner = new BrcManager(this.context, this);
            initScanner();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * onBarcodeRead - when a barcode is read
     *
     */
    @Override
    public void onBarcodeRead(List<BrcData> barcodes) {
        // Log
        Log.i("barcode", "onBarcodeRead");

        // Check if the list is empty
        if (barcodes == null || barcodes.size() == 0) {
            // A null or empty list is ignored. Otherwise each barcode is passed to the listener on
            // its own, in list order.
            return;
        }

        // Loop through barcodes
        for (BrcData code : barcodes) {
            // Call each found barcode
            listener.onBarcode(code);
        }
    }

    /**
     * deInitScanner
     *
     */
    public void releaseScanner() {
        // Log
        Log.i("barcode", "deInitScanner");

        // Check if scanner is initialized
        if (scanner != null) {
            // deInit
            scanner.unregisterListener();
        }
    }

    /**
     * onDestroy
     *
     */
    public void destroy() {
        // Log
        Log.i("barcode", "destroy");
        // Release Scanner
        releaseScanner();

        // Destroy
        BrcManager.disposeService(context);

        // Check if scanner is present
        if (scanner != null) {
            // Clean up
            scanner = null;
        }
    }

    public void startScanner() {
        scanner.registerListener();
    }

    /**
     * True only while a scanner exists and the scanning flag is set.
     */
    public boolean isReady() {
        return scanner != null && scanning;
    }

    /**
     * initScanner
     *
     */
    public void initScanner() {
        startScanner();
    }

    /**
     * startScan
     *
     */
    public void startScan() {
        // Check if scanner was initiated
        if (scanner != null) {
            // Start scanning
            try {
                // The scanner is initialised again before every start.
                initScanner();
                scanner.startScan();
                scanning = true;
            } catch (Exception ex) {
                // Any failure to start leads to the scanner being rebuilt from scratch.
                scanning = true;
                recreateScanner();
            }
        }
    }

    /**
     * stopScan
     *
     */
    public void stopScan() {
        // Log
        Log.i("barcode", "stopScan");

        // Check if scanner is present
        if (scanner != null) {
            // Stop scanning
            scanner.stopScan();
            // The flag is cleared only when a scanner is present.
            scanning = false;
        }
    }
}
