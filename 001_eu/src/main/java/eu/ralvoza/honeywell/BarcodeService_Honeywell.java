/*
 * Runs a background Android service that drives a Honeywell AIDC barcode reader and sends each
 * decoded read out as a broadcast through BrcBroadcastSender. onCreate asks AidcManager for a
 * manager, and the reader is created and configured only inside that callback. Until the callback
 * has run, every command handler finds the reader null and just logs. Start intents carry commands
 * that map to claim/release and to decode, light and aim toggles. Unbinding disables the reader
 * and rebinding enables it again, and onDestroy removes the listener and then closes the reader
 * before the manager.
 */
package eu.ralvoza.honeywell;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.UnsupportedPropertyException;

import eu.ralvoza.readservicelibrary.BrcBroadcastSender;
import eu.ralvoza.readservicelibrary.LocalIntentValues;
import eu.ralvoza.readservicelibrary.OnLogger;

import java.util.HashMap;
import java.util.Map;

public class BarcodeService_Honeywell extends Service implements BarcodeReader.BarcodeListener {

    private static final String TAG = BarcodeService_Honeywell.class.getSimpleName();
    /**
     * Stays null until the AidcManager callback runs, so every method that uses it checks for null
     * first.
     */
    private BarcodeReader mBarcodeReader;
    private AidcManager mAidcManager;

    @Override
    public void onCreate() {
        super.onCreate();
        initScannerService();
    }

    private void initScannerService() {
        // The reader is assigned only in this callback, so a command that arrives before the
        // callback runs is logged and dropped.
        AidcManager.create(this, new AidcManager.CreatedCallback() {

            @Override
            public void onCreated(AidcManager aidcManager) {
                mAidcManager = aidcManager;
                Map<String, Object> prop;

                //init scan properties
                mBarcodeReader = mAidcManager.createBarcodeReader();
                // The service itself is the listener, so every read arrives in onBarcodeEvent and
                // every failure in onFailureEvent.
                mBarcodeReader.addBarcodeListener(BarcodeService_Honeywell.this);

                // Starting from the reader's defaults keeps every property not named below at its
                // default value; an empty map is used only when the defaults come back null.
                prop = new HashMap<String, Object>();
                if (mBarcodeReader.getAllDefaultProperties()!=null) {
                    prop = mBarcodeReader.getAllDefaultProperties();
                }
                // DATAMATRIX is enabled but has no branch in decodeHoneywellType, and any code id
                // without a branch there is broadcast with an empty type.
                prop.put("DEC_CODE128_ENABLED", true);
                prop.put("DEC_GS1_128_ENABLED", true);
                prop.put("DEC_QR_ENABLED", true);
                prop.put("DEC_CODE39_ENABLED", true);
                prop.put("DEC_DATAMATRIX_ENABLED", true);
                prop.put("DEC_UPCA_ENABLE", true);
                prop.put("DEC_UPCA_CHECK_DIGIT_TRANSMIT", true);
                prop.put("DEC_EAN13_ENABLED", true);
                prop.put("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);
                prop.put("DEC_EAN8_ENABLED", true);
                prop.put("DEC_EAN8_CHECK_DIGIT_TRANSMIT", true);

                prop.put("IMG_ILLUM_INTENSITY", 100);
                prop.put("DEC_WINDOW_MODE", true);
                prop.put("NTF_BAD_READ_ENABLED", false);

                // All decoder settings are applied in one call, before the trigger mode is set
                // separately below.
                mBarcodeReader.setProperties(prop);

                //set the trigger mode to auto control
                try {
                    // Setting this separately means an unsupported trigger mode is only logged and
                    // leaves the properties above in place.
                    mBarcodeReader.setProperty("TRIG_CONTROL_MODE",
                            "autoControl");
                } catch (UnsupportedPropertyException e) {
                    OnLogger.d(TAG, "Failed to apply properties", e);
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // Only intents with CATEGORY_CMD true are acted on. CMD_KEY 1 starts, 2 stops, 3
            // enables, 4 disables and 5 (dispose) releases the reader as 4 does; a missing key (0)
            // or any other value does nothing. A null
            // intent throws here and is reported by the catch below.
            if (intent.getBooleanExtra("CATEGORY_CMD", false)) {

                int cmd = intent.getIntExtra("CMD_KEY", 0);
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
                    case LocalIntentValues.DISPOSE_READER_CMD:
                        disableBarcodeScanner();
                        break;
                }
            }
        }
        catch (Exception e) {
            BrcBroadcastSender br = new BrcBroadcastSender();
            br.sendException(this, TAG, e);
        }
        // After the system kills and restarts a sticky service, it can deliver a null intent; that
        // intent ends in the catch above and is broadcast as an exception.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind, rather than onBind, when a client binds
        // again, and onRebind re-enables the reader.
        disableBarcodeScanner();
        return (true);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        enableBarcodeScanner();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reader is null if the AidcManager callback never ran. The listener is removed before
        // close so that no event reaches a closed reader.
        if (mBarcodeReader != null) {
            // unregister barcode event listener honeywell
            mBarcodeReader.removeBarcodeListener(this);
            mBarcodeReader.close();
        }
        if (mAidcManager != null) {
            mAidcManager.close();
        }
    }

    private void enableBarcodeScanner() {

        // The trigger is unlocked even when claim fails, because each step has its own try.
        if (mBarcodeReader == null) {
            Log.d(TAG, "enableBarcodeScanner(): BarcodeReader null");
        } else {
            try {
                mBarcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                OnLogger.d(TAG, "Error on enabling scanner", e);
            }
            try {
                //unlock the trigger
                mBarcodeReader.setProperty("TRIG_CONTROL_MODE",
                        "autoControl");
            }
            catch (UnsupportedPropertyException e) {
                OnLogger.d(TAG, "Error on disabling scanner trigger", e);
            }
        }
    }

    private void disableBarcodeScanner() {

        if (mBarcodeReader != null) {
            try {
                // The trigger is locked before release, which is the reverse of
                // enableBarcodeScanner.
                mBarcodeReader.setProperty("TRIG_CONTROL_MODE",
                        "disable");
            }
            catch (UnsupportedPropertyException e) {
                OnLogger.d(TAG, "Error on disabling scanner trigger", e);
            }

            mBarcodeReader.release();
        }
    }

    /**
     * Stop receiving scan data */
    public void stopScan() {
        if (mBarcodeReader == null) {
            Log.d(TAG, "stopScan(): BarcodeReader null");
        } else {
            try {
                // If any of these calls throws, the ones after it are skipped; the same holds in
                // startScan.
                mBarcodeReader.decode(false);
                mBarcodeReader.light(false);
                mBarcodeReader.aim(false);
            } catch (ScannerNotClaimedException | ScannerUnavailableException e) {
                OnLogger.d(TAG, "Error on stopping scanner ", e);
            }
        }
    }

    /**
     * Start receiving scan data */
    public void startScan() {
        if (mBarcodeReader == null) {
            Log.d(TAG, "startScan(): BarcodeReader null");
        } else {
            try {
                mBarcodeReader.decode(true);
                mBarcodeReader.light(true);
                mBarcodeReader.aim(true);
            } catch (ScannerNotClaimedException | ScannerUnavailableException e) {
                OnLogger.d(TAG, "Error on starting scanner", e);
            }
        }
    }


    //---------------------------------------------------------------------------------------------
    // BarcodeListener implementation methods and helpers
    //---------------------------------------------------------------------------------------------
    @Override
    public void onBarcodeEvent(BarcodeReadEvent barcodeReadEvent) {
        String barcode = barcodeReadEvent.getBarcodeData();
        String type = barcodeReadEvent.getCodeId();
        // The one-character code id is turned into a name; for example, "j" becomes "CODE128".
        type = decodeHoneywellType(type);

        BrcBroadcastSender br = new BrcBroadcastSender();
        br.sendBarcodeBroadcast(this, barcode, type);
    }

    /**
     * Matching is exact and case-sensitive, so "D" gives EAN8 and "d" gives EAN13. A null, empty
     * or unlisted code gives "".
     */
    private String decodeHoneywellType(String cType) {
        String ret = "";
        if (!TextUtils.isEmpty(cType)) {
            if ("b".equals(cType)) {        // code 39
                ret = "CODE39";
            } else if ("c".equals(cType)) {     // UPC-A
                ret = "UPC-A";
            } else if ("j".equals(cType)) {     // CODE128
                ret = "CODE128";
            } else if ("D".equals(cType)) {     // EAN8
                ret = "EAN8";
            } else if ("d".equals(cType)) {     // EAN13
                ret = "EAN13";
            } else if ("I".equals(cType)) {     // EAN128
                ret = "EAN128";
            } else if ("s".equals(cType)) {     // qrcode
                ret = "QRCODE";
            }
        }
        return ret;
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {
    // log the error as is. We don't have details about the error...
    String err = "";
    // A null event logs "Failure event " with nothing after it.
    if (barcodeFailureEvent != null) {
        err = barcodeFailureEvent.toString();
    }
    OnLogger.d(TAG, "Failure event "+ err);
    }

}
