/*
 * Runs a background Android service that drives a barcode reader through the AIDC library and
 * forwards every decode as a broadcast through BrcBroadcastSender. onCreate starts an asynchronous
 * AIDC connection. Only its onConnect callback creates the reader, registers this class as the
 * read listener and sends bind feedback, so each command path first checks for a null reader.
 * Commands arrive as start intents carrying a CMD_KEY integer. Enabling the reader turns the
 * virtual wedge off and records in wedgeWasEnabled whether it had been on, and the dispose command
 * uses that record to restore the wedge and the trigger.
 */
package eu.ralvoza.cn51service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.intermec.aidc.AidcManager;
import com.intermec.aidc.BarcodeReadEvent;
import com.intermec.aidc.BarcodeReadListener;
import com.intermec.aidc.BarcodeReader;
import com.intermec.aidc.BarcodeReaderException;
import com.intermec.aidc.VirtualWedge;
import com.intermec.aidc.VirtualWedgeException;

import eu.ralvoza.readservicelibrary.BrcBroadcastSender;
import eu.ralvoza.readservicelibrary.LocalIntentValues;
import eu.ralvoza.readservicelibrary.OnLogger;

/**
 * Acts as its own BarcodeReadListener, so the reader calls barcodeRead for each decode once
 * initScanner has registered it.
 */
public class BarcodeService_CN51 extends Service implements BarcodeReadListener {
    /*************	FIELDS VARIABLES	**********************/

    private static final String TAG = "BarcodeService_CN51";
    /**
     * Milliseconds before stopScan runs after a start; 3000 bounds each soft-triggered scan to
     * three seconds unless it is stopped earlier.
     */
    private static final int DELAYED_CLOSE_SCANNER_TIME = 3000;
    /**
     * Action that LocalEventReceiver_CN51 places on the explicit intent aimed at this service.
     */
    public static final String action_cn51 = "eu.ralvoza.readservice.actions.BARCODE_CN51";

    /**
     * Stays null until the AIDC connection completes and initScanner constructs it, and goes back
     * to null in onDestroy; command helpers skip their work while it is null.
     */
    private BarcodeReader m_barcodeScanner = null;
    /**
     * Created on demand by the wedge helpers and dropped in onDestroy, but only when a reader
     * existed.
     */
    private VirtualWedge m_wedge = null;

    /**
     * Removed from the front of the data only when the symbology name equals GS1_128_TYPE_NAME.
     */
    private static final String GS1_128_CONTROL_PREFIX = "]C1";
    private static final String GS1_128_TYPE_NAME = "GS1_128";

    /**
     * Never reset, so once a disable has found the wedge on, every later dispose switches it back
     * on.
     */
    private boolean wedgeWasEnabled = false;
    /**
     * Records whether the reader was enabled before initScanner forced it on; enableTrigger acts
     * only when this is true.
     */
    private boolean triggerWasEnabled = false;

    /*************	ANDROID METHODS	*****************************/

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is handed out, so commands reach the service only through onStartCommand.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when a client binds again.
        disableBarcodeScanner();

        return true;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Commands sent before onConnect fires find no reader and are skipped, except enable,
        // which starts another connection.
        initScannerService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A sticky restart delivers a null intent; that intent, and any intent without the
            // CATEGORY_CMD flag, is ignored.
            if (intent != null && intent.getBooleanExtra("CATEGORY_CMD", false)) {
                // A missing CMD_KEY yields 0, and any value without a case is ignored.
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
                    case LocalIntentValues.DISPOSE_READER_CMD:
                        // Dispose undoes what the service changed: it turns the wedge back on if
                        // it had been on, and re-enables the reader if it had been enabled before
                        // initScanner.
                        enableVirtualWedge();
                        enableTrigger();
                        break;
                    case 6:
                        disableBarcodeScanner();
                        break;
                }
            }
        } catch (Exception e) {
            // Any runtime failure inside a command is sent as an exception broadcast instead of
            // ending the service.
            new BrcBroadcastSender().sendException(this, TAG, e);
        }

        // The system recreates the service after it is killed, and onCreate then reconnects the
        // reader.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BrcBroadcastSender br = new BrcBroadcastSender();
        if (m_barcodeScanner != null) {
            try {
                // The listener is removed before close, so no read callback arrives while the
                // reader shuts down.
                m_barcodeScanner.removeBarcodeReadListener(this);
                m_barcodeScanner.close();
            } catch (BarcodeReaderException e) {
                OnLogger.d(TAG, "onDestroy", e);
            } finally {
                // Runs even when close throws, so listeners always learn the reader is unbound;
                // with no reader, nothing is sent.
                br.sendBindFeedback(this, false);
                m_barcodeScanner = null;
                m_wedge = null;
            }
        }
    }


    /*************	METHODS	*****************************/

    @Override
    public void barcodeRead(BarcodeReadEvent barcodeReadEvent) {
        // Each decode is broadcast at once with the symbology name as its type; nothing is
        // buffered.
        final String code = getCleanBarcode(barcodeReadEvent);
        final String type = barcodeReadEvent.getSymbologyName();

        BrcBroadcastSender br = new BrcBroadcastSender();
        br.sendBarcodeBroadcast(this, code, type);
    }

    private String getCleanBarcode(BarcodeReadEvent barcodeReadEvent) {
        String barcode = barcodeReadEvent.getBarcodeData();

        // For example, "]C1ABC" reported as GS1_128 becomes "ABC", while the same text under any
        // other symbology passes through unchanged.
        if (GS1_128_TYPE_NAME.equals(barcodeReadEvent.getSymbologyName())) {
            if (barcode.startsWith(GS1_128_CONTROL_PREFIX)) {
                barcode = barcode.substring(GS1_128_CONTROL_PREFIX.length());
            }
        }

        return barcode;
    }

    private void initScannerService() {
        // The connection completes asynchronously, and onDisconnect clears nothing, so the old
        // reader reference stays in place.
        AidcManager.connectService(BarcodeService_CN51.this, new AidcManager.IServiceListener() {

            /**
             * This call back is received when the service becomes connected
             */
            public void onConnect() {

                initScanner();

                OnLogger.d(TAG, "initScannerService");
            }

            /**
             * This call back is received if the service becomes disconnected.
             */
            public void onDisconnect() {
            }

        });
    }

    private void initScanner() {
        try {
            // A failure is only logged and no bind feedback is sent; if it happens after
            // construction, m_barcodeScanner stays set.
            m_barcodeScanner = new BarcodeReader();

            // Read before forcing the reader on, so enableTrigger can later tell whether the
            // reader was enabled before this service changed it.
            triggerWasEnabled = m_barcodeScanner.isScannerEnabled();
            m_barcodeScanner.addBarcodeReadListener(this);

            m_barcodeScanner.setScannerEnable(true);

            new BrcBroadcastSender().sendBindFeedback(this, true);
        } catch (Exception e) {
            OnLogger.e(this, TAG, "initScanner", e);
        }
    }

    /**
     * Called on every enable so the wedge is off while this service takes the reads.
     */
    private void disableVirtualWedge() {
        try {
            if (m_wedge == null) {
                m_wedge = new VirtualWedge();
            }
            // A second enable finds the wedge off already: keep what the first one found.
            wedgeWasEnabled |= m_wedge.isEnabled();

            if (wedgeWasEnabled) {
                m_wedge.setEnable(false);
            }
        } catch (VirtualWedgeException e) {
            OnLogger.e(this, TAG, "Disable wedge", e);
        }
    }

    private void enableVirtualWedge() {
        // A wedge that no disable found on is left off.
        if (wedgeWasEnabled) {

            try {
                if (m_wedge == null) {
                    m_wedge = new VirtualWedge();
                }
                m_wedge.setEnable(true);
            } catch (VirtualWedgeException e) {
                OnLogger.e(this, TAG, "Enable wedge", e);
            }
        }
    }

    private void enableTrigger() {
        // Acts only if the reader was enabled when initScanner first read its state.
        if (triggerWasEnabled) {
            try {
                m_barcodeScanner.setScannerEnable(true);
            } catch (BarcodeReaderException e) {
                e.printStackTrace();
            }
        }
    }

    private void stopScan() {
        // Turns the scan off without disabling the reader; used by the stop command and by the
        // timer that startScan posts.
        if (m_barcodeScanner != null) {
            try {
                m_barcodeScanner.setScannerOn(false);
            } catch (BarcodeReaderException e) {
                OnLogger.e(this, TAG, "Stop scan", e);
            }
        }
    }

    private void startScan() {
        if (m_barcodeScanner != null) {
            try {
                // A disabled reader is not turned on, but the stop timer is still posted.
                if (m_barcodeScanner.isScannerEnabled()) {
                    m_barcodeScanner.setScannerOn(true);
                }
            } catch (BarcodeReaderException e) {
                OnLogger.e(this, TAG, "Start scan", e);
            }

            // Each start posts its own timer. If a start comes at 0 ms and another at 2000 ms, the
            // first timer fires at 3000 ms and stops the second scan after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScan();
                }
            }, DELAYED_CLOSE_SCANNER_TIME);
        }
    }

    /**
     * With no reader yet, it opens a new AIDC connection instead, and the wedge stays untouched
     * until a later enable finds the reader.
     */
    private void enableBarcodeScanner() {
        try {
            if (m_barcodeScanner != null) {
                if (!m_barcodeScanner.isScannerEnabled()) {
                    m_barcodeScanner.setScannerEnable(true);
                    OnLogger.d(TAG, "scanner enabled");
                }

                // Runs even when the reader was already enabled.
                disableVirtualWedge();
            } else {
                initScannerService();
            }
        } catch (BarcodeReaderException e) {
            OnLogger.e(this, TAG, "Enable scanner", e);
        }
    }

    /**
     * Only disables the reader; unlike dispose, it restores neither the wedge nor the trigger.
     */
    private void disableBarcodeScanner() {
        try {
            if (m_barcodeScanner != null) {
                if (m_barcodeScanner.isScannerEnabled()) {
                    m_barcodeScanner.setScannerEnable(false);
                }
            }
        } catch (BarcodeReaderException e) {
            OnLogger.e(this, TAG, "Disable scanner", e);
        }
    }
}
