/*
 * Adapts a handheld RFID reader with a built-in barcode scanner to the RFIDSdkManager base class.
 * The constructor registers for reader discovery and sets up the barcode SDK, subscribing to
 * scanner appearance, session and barcode events and filling the shared scanner list. connect runs
 * ConnectionTask in the background: it finds the reader whose address matches the Bluetooth
 * device, connects it and opens a barcode session, then onPostExecute reports success or failure
 * to the base class. initReaderAfterConnect installs the event listener that turns trigger presses
 * into inventory, locationing or user-bank reads and turns batches of read tags into Bundles.
 * Reader handle, reader list, scanner list and current instance are static, so the static helpers
 * and tasks reach only the most recently constructed manager.
 */
package eu.ralvoza.zebra_rfid;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zebra.rfid.api3.Antennas;
import com.zebra.rfid.api3.BEEPER_VOLUME;
import com.zebra.rfid.api3.DYNAMIC_POWER_OPTIMIZATION;
import com.zebra.rfid.api3.Events;
import com.zebra.rfid.api3.HANDHELD_TRIGGER_EVENT_TYPE;
import com.zebra.rfid.api3.InvalidUsageException;
import com.zebra.rfid.api3.MEMORY_BANK;
import com.zebra.rfid.api3.OperationFailureException;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.RFIDResults;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.RegulatoryConfig;
import com.zebra.rfid.api3.RfidEventsListener;
import com.zebra.rfid.api3.RfidReadEvents;
import com.zebra.rfid.api3.RfidStatusEvents;
import com.zebra.rfid.api3.STATUS_EVENT_TYPE;
import com.zebra.rfid.api3.TagAccess;
import com.zebra.rfid.api3.TagData;
import com.zebra.scannercontrol.DCSSDKDefs;
import com.zebra.scannercontrol.DCSScannerInfo;
import com.zebra.scannercontrol.FirmwareUpdateEvent;
import com.zebra.scannercontrol.IDcsSdkApiDelegate;
import com.zebra.scannercontrol.SDKHandler;

import eu.ralvoza.readUtils.rfid.ReaderConfig;
import eu.ralvoza.readUtils.rfid.ReaderMessage;
import eu.ralvoza.readUtils.rfid.TriggerState;
import eu.ralvoza.readservicelibrary.OnLogger;
import eu.ralvoza.readservicelibrary.rfid.RFIDSdkManager;
import eu.ralvoza.readservicelibrary.rfid.interfaces.IWriteResultListener;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Implements both the reader discovery handler and the barcode SDK delegate, so one object
 * receives the RFID and the barcode event streams.
 */
public class ZebraRFD8500_SdkManager extends RFIDSdkManager implements Readers.RFIDReaderEventHandler, IDcsSdkApiDelegate {

    private static final String TAG = "ZebraRFD8500_SdkManager";

    /**
     * Set by each constructor; static helpers and nested static tasks call back into the manager
     * through it and skip their work while it is null.
     */
    private static ZebraRFD8500_SdkManager instance;
    /**
     * Null whenever no reader is connected: ConnectionTask assigns it and resetInternalStatus
     * clears it. Delayed and background tasks test it for null first, because a disconnect may
     * clear it before they run.
     */
    private static RFIDReader rfidReader;
    /**
     * Created in the constructor; ConnectionTask asks it for the list of available readers.
     */
    private static Readers readers;

    /**
     * Cleared and refilled by the constructor; ConnectionTask matches the Bluetooth device name
     * against the scanner names in it to find the barcode scanner to open.
     */
    private static ArrayList<DCSScannerInfo> mScannerInfoList = new ArrayList<>();

    /**
     * Built from the name and address given to the constructor; ConnectionTask attaches the found
     * reader to it.
     */
    private static ReaderDevice connectingDevice;

    private SDKHandler sdkBarcodeHandler;
    /**
     * -1 means unknown. Set from battery status events, reset to -1 on disconnect, and returned
     * unchanged by getBatteryStatus.
     */
    private int batteryLevel = -1;

    /**
     * Scanner ID of the current barcode session; stays 0 until executeBarcodeCommunicateCmd(int)
     * succeeds, and is used for the pull-trigger and terminate commands.
     */
    private int barcodeScannerId = 0;

    /**
     * Created lazily by the first setAntennaPower call; it and the runner below let a newer power
     * request cancel one still waiting.
     */
    private Handler handlerAntenna;
    private DelayedConfigRunner antennaDelayedConfigRunner;
    /**
     * Cached config of antenna 1, refreshed by storeLocalAntennaConfig. getAntennaPower reads its
     * power index, and all three power getters return 0 while it is null.
     */
    private Antennas.AntennaRfConfig antennaRfConfig;

    /**
     * Set by scanForUserDataContent and cleared by every initReaderAfterConnect; while set, and no
     * EPC filter is set, a trigger press reads the user memory bank instead of running an
     * inventory.
     */
    private boolean userBankAccess = false;
    /**
     * When not empty, a trigger press starts locationing for this EPC, and every read tag is
     * reported; cleared by every initReaderAfterConnect.
     */
    private String EPC_Filter = "";

    /**
     * Does not connect anything: it only prepares both SDKs, and the reader is found and connected
     * later by connect().
     */
    public ZebraRFD8500_SdkManager(Context context, String name, String address) {
        super(context);
        instance = this;
        rfidReader = null;
        barcodeScannerId=0;

        connectingDevice = new ReaderDevice(name, address);
        //initializing readers
        readers = new Readers();
        // Registers this object for RFIDReaderAppeared and RFIDReaderDisappeared callbacks.
        Readers.attach(this);
        // create sdk handler with a specific context
        sdkBarcodeHandler = new SDKHandler(context);
        sdkBarcodeHandler.dcssdkSetDelegate(this);

        //setting operational mode
        sdkBarcodeHandler.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_BT_NORMAL);
        // enabling detection of available Scanners
        sdkBarcodeHandler.dcssdkEnableAvailableScannersDetection(true);
        //Setting asynch event mask
        int notifications_mask = 0;
        // Event flags are OR-ed into one bit mask; image, video and firmware events are not in it,
        // so only the appearance, session and barcode delegate callbacks are subscribed.
        notifications_mask |= (DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_APPEARANCE.value |
                DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_DISAPPEARANCE.value);
        notifications_mask |= (DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_ESTABLISHMENT.value |
                DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_TERMINATION.value);
        notifications_mask |= (DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_BARCODE.value);

        // Subscribes using the mask built above.
        sdkBarcodeHandler.dcssdkSubsribeForEvents(notifications_mask);

        // get all available scanners information
        mScannerInfoList.clear();
        // The static list outlives earlier instances, hence the clear first; available scanners
        // and then active scanners are appended to the same list.
        sdkBarcodeHandler.dcssdkGetAvailableScannersList(mScannerInfoList);
        // get all active scanner information
        sdkBarcodeHandler.dcssdkGetActiveScannersList(mScannerInfoList);
    }

    @Override
    protected Intent getMyIntentService(Context ctx) {
        // Supplies the base class with an Intent targeting ZebraService.
        return new Intent(ctx, ZebraService.class);
    }

    @Override
    public void connect(Context context, BluetoothDevice device) {
        // The base class is told first; the reader lookup and the blocking connect then run on an
        // AsyncTask thread, and the result arrives through ConnectionTask.onPostExecute.
        super.connect(context, device);
        new ConnectionTask(device).execute();
    }

    @Override
    public void disconnect(Context context) {
        // Uses the same teardown as a reader disconnection event, so both paths clear the same
        // state.
        onDeviceDisconnected();
    }

    @Override
    protected void onDeviceConnected(String address, String devName) {
        // After the base class is notified, a barcode session is opened with barcodeScannerId,
        // which ConnectionTask may already have set through the static overload.
        super.onDeviceConnected(address, devName);
        executeBarcodeCommunicateCmd();
    }

    @Override
    protected void onDeviceDisconnected() {
        // Teardown order: disconnect the reader (errors are only logged so teardown goes on),
        // close the barcode session, clear reader and battery, and tell the base class last, when
        // isConnected() already returns false.
        try {
            if (rfidReader != null) {
                rfidReader.disconnect();
            }
        } catch (InvalidUsageException | OperationFailureException e) {
            OnLogger.d(TAG, "onDeviceDisconnected", e);
        }
        executeBarcodeTerminateCmd();
        resetInternalStatus();
        super.onDeviceDisconnected();
    }

    @Override
    protected void initReaderAfterConnect() {
        // Clearing the locate filter and user-bank flag here means every connect and every
        // resetReader starts in plain inventory mode.
        EPC_Filter = "";
        userBankAccess = false;
        // The listener works on the SDK's event thread: read events become tag Bundles, status
        // events drive trigger, battery and disconnect handling.
        RfidEventsListener eventsListener = new RfidEventsListener() {

            @Override
            public void eventReadNotify(RfidReadEvents rfidReadEvents) {
                OnLogger.d(TAG, "event start ");
                try {
                    // Fetches up to 1000 buffered tags at once; with batch mode enabled below one
                    // notification may carry several tags.
                    TagData[] ts = rfidReader.Actions.getReadTags(1000);
                    ArrayList<Bundle> listOfTags = new ArrayList<>();
                    // Null means nothing was buffered; returns without notifying anyone.
                    if (ts == null) {
                        OnLogger.d(TAG, "event finish read null");
                        return;
                    }
                    OnLogger.d(TAG, "readEvent: " + ts.length);
                    // Locationing case: with a filter set and a single tag carrying location info,
                    // a Bundle holding the filter EPC and the relative distance under RF_DATA_PERC
                    // is added ahead of the tag Bundles.
                    if (ts.length == 1 && ts[0].isContainsLocationInfo() && !TextUtils.isEmpty(EPC_Filter)) {
                        OnLogger.d(TAG, "Distance: " + ts[0].LocationInfo.getRelativeDistance());
                        Bundle b = new Bundle();
                        b.putString("READ_TYPE_KEY ", "RFID");
                        b.putString("RF_DATA_EPC", EPC_Filter);
                        b.putInt("RF_DATA_PERC", ts[0].LocationInfo.getRelativeDistance());
                        listOfTags.add(b);
                    }
                    // The loop stops at the first tag with no ID, so any tags after it in the
                    // array are dropped.
                    for (TagData tag : ts) {
                        if (tag.getTagID() == null) {
                            break;
                        }
                        OnLogger.d(TAG, tag.getTagID() + "|" + tag.getPC() + "|" + tag.getPeakRSSI() + "|" + tag.getTagSeenCount());
                        String epc = tag.getTagID();
                        // A tag is kept when matchFilters accepts it, or whenever an EPC filter is
                        // set; during locationing every tag with an ID is therefore reported
                        // regardless of matchFilters.
                        if (matchFilters(epc)|| !TextUtils.isEmpty(EPC_Filter)) {
                            Bundle b = new Bundle();
                            b.putString("READ_TYPE_KEY ", "RFID");
                            b.putInt("RF_DATA_CRC", tag.getCRC());
                            b.putString("RF_DATA_EPC", epc);
                            // Memory bank data, such as the result of a user-bank read, is stored
                            // as the bytes of its string form in the platform default charset.
                            if (!TextUtils.isEmpty(tag.getMemoryBankData())){
                                b.putByteArray("RF_DATA_DATA", tag.getMemoryBankData().getBytes());
                            }
                            b.putInt("RF_DATA_RSSI", tag.getPeakRSSI());
                            // The timestamp is taken when the batch is processed, so all tags of
                            // one batch get nearly the same time.
                            b.putLong("RF_DATA_TS", System.currentTimeMillis());
                            listOfTags.add(b);
                        }
                    }

                    // One random UUID labels the whole batch; the list is sent even when every tag
                    // was filtered out and it is empty.
                    notifyListOfTagRead(listOfTags, UUID.randomUUID().toString());

                } catch (Exception e) {
                    // Any exception is logged here instead of being thrown out of the SDK
                    // callback.
                    OnLogger.d(TAG, "eventReadNotify Error", e);
                }
                OnLogger.d(TAG, "event finish ");
            }

            @Override
            public void eventStatusNotify(RfidStatusEvents rfidStatusEvents) {
                OnLogger.d(TAG, "READER_STATUS: " + rfidStatusEvents.StatusEventData.getStatusEventType());
                try {
                    STATUS_EVENT_TYPE type = rfidStatusEvents.StatusEventData.getStatusEventType();
                    // A press starts reading; any other handheld event stops both inventory and
                    // locationing, because either may be running, and then reports the scan button
                    // as released.
                    if (type == STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT) {
                        if (rfidStatusEvents.StatusEventData.HandheldTriggerEventData.getHandheldEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED) {
                            startPerformReading();
                        } else {
                            rfidReader.Actions.Inventory.stop();
                            rfidReader.Actions.TagLocationing.Stop();
                            notifyTriggerStateChanged(new TriggerState(TriggerState.BTN_SCAN, false));
                        }
                    }
                    // A battery event updates the cached level and pushes it to listeners; events
                    // without battery data are ignored.
                    if (type == STATUS_EVENT_TYPE.BATTERY_EVENT) {
                        Events.BatteryData batteryData = rfidStatusEvents.StatusEventData.BatteryData;
                        if (batteryData != null) {
                            batteryLevel = batteryData.getLevel();
                            notifyReaderStatus();
                        }
                    }
                    // The reader dropping the link runs the same teardown as disconnect().
                    if (type == STATUS_EVENT_TYPE.DISCONNECTION_EVENT) {
                        onDeviceDisconnected();
                    }
                } catch (InvalidUsageException | OperationFailureException e) {
                    OnLogger.d(TAG, "eventStatusNotify Error", e);
                }
                OnLogger.d(TAG, "Status Notification finish: " + rfidStatusEvents.StatusEventData.getStatusEventType());
            }
        };

        try {
            // A registration failure is only logged; setup continues with the event flags below.
            rfidReader.Events.addEventsListener(eventsListener);
        } catch (InvalidUsageException | OperationFailureException e) {
            OnLogger.d(TAG, "initializing Error", e);
        }

        try {
            // These flags choose which events the reader sends; eventStatusNotify acts only on
            // handheld trigger, battery and disconnection events and just logs the others.
            rfidReader.Events.setBatchModeEvent(true);
            rfidReader.Events.setReaderDisconnectEvent(true);
            rfidReader.Events.setBatteryEvent(true);
            rfidReader.Events.setInventoryStopEvent(true);
            rfidReader.Events.setInventoryStartEvent(true);
            rfidReader.Events.setTagReadEvent(true);
            rfidReader.Events.setAntennaEvent(true);
            rfidReader.Events.setHandheldEvent(true);
            rfidReader.Events.setPowerEvent(true);
            rfidReader.Events.setOperationEndSummaryEvent(true);

            // Caching the antenna config here lets the power getters work straight after
            // connecting.
            storeLocalAntennaConfig();

            try {
                // A failure here is logged and the remaining setup still runs.
                rfidReader.PostConnectReaderUpdate();
            } catch (InvalidUsageException | OperationFailureException e) {
                OnLogger.d(TAG, "initializing Error", e);
            }
            // Dynamic power optimization is turned off in the background; a failure reaches the
            // base class as DISABLING_DYN_POW_MNG, and the null check covers a disconnect before
            // the task runs.
            AsyncTask<Void, Void, Boolean> task = new GenericReaderTask(ReaderMessage.DISABLING_DYN_POW_MNG, new AsyncTaskHandler() {
                @Override
                public void doInBackground() throws InvalidUsageException, OperationFailureException {
                    // Finally disabling dyn power
                    if (rfidReader != null) {
                        rfidReader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.DISABLE);
                    }
                }
            });
            task.execute();
        } catch (Exception e) {
            OnLogger.d(TAG,"cannot init the reader, forced disconnection", e);
            onDeviceDisconnected();
        }

    }

    @Override
    protected void updateStatus() {
        try {
            if(rfidReader != null) {
                OnLogger.d(TAG, "Timer request status");
                // The return value is not used; getBatteryStatus only changes when a BATTERY_EVENT
                // later reaches eventStatusNotify.
                rfidReader.Config.getDeviceStatus(true, false, false);
            }
        } catch (InvalidUsageException | OperationFailureException e) {
            OnLogger.d(TAG, "requesting status update", e);
        }
    }

    /**
     * Chooses the read mode by priority: a non-empty EPC filter starts locationing, else the
     * user-bank flag starts a user memory read, else an inventory runs with the beeper set from
     * readerConfig.
     */
    private void startPerformReading() {
        try {
            // The trigger is reported as pressed before starting, so listeners see the press even
            // if the start call then fails.
            notifyTriggerStateChanged(new TriggerState(TriggerState.BTN_SCAN, true));
            if (!TextUtils.isEmpty(EPC_Filter)) {
                rfidReader.Actions.TagLocationing.Perform(EPC_Filter, null, null);
            } else if (userBankAccess) {
                TagAccess tagAccess = new TagAccess();
                TagAccess.ReadAccessParams rap = tagAccess.new ReadAccessParams();
                // Byte count and offset are both 0, starting the user-bank read at the beginning
                // of the bank.
                rap.setByteCount(0);
                rap.setByteOffset(0);
                rap.setMemoryBank(MEMORY_BANK.MEMORY_BANK_USER);
                rfidReader.Actions.TagAccess.readEvent(rap, null, null);
            } else {
                try {
                    // A beeper failure is caught on its own so it does not stop the inventory from
                    // starting.
                    if (!readerConfig.isAlarmOnInventory()) {
                        rfidReader.Config.setBeeperVolume(BEEPER_VOLUME.QUIET_BEEP);
                    } else {
                        rfidReader.Config.setBeeperVolume(BEEPER_VOLUME.MEDIUM_BEEP);
                    }
                }catch (OperationFailureException e){
                    OnLogger.d(TAG, "Operation failure on setting beeperVolume");
                }
                rfidReader.Actions.Inventory.perform();
            }
        } catch (InvalidUsageException | OperationFailureException e) {
            OnLogger.d(TAG, "startPerformReading Error", e);
        }
    }

    /**
     * After this isConnected() returns false and getBatteryStatus returns -1 until new data
     * arrives.
     */
    private void resetInternalStatus() {
        rfidReader = null;
        batteryLevel = -1;
    }

    @Override
    public int getBatteryStatus() {
        return batteryLevel;
    }

    @Override
    public boolean isConnected() {
        // Both checks are needed: the handle can exist while the link is down.
        return rfidReader != null && rfidReader.isConnected();
    }

    @Override
    public void scanForUserDataContent() {
        // The flag stays set until the next initReaderAfterConnect; a set EPC filter still takes
        // priority over it.
        userBankAccess = true;
    }

    @Override
    public void scanForBarcodeRead() {
        // Sends a pull-trigger command in the background. The boolean command result is only
        // logged; SCAN_BARCODE_ERR is reported only when the handler throws.
        if(sdkBarcodeHandler != null){
            (new GenericReaderTask(ReaderMessage.SCAN_BARCODE_ERR, new AsyncTaskHandler() {
                        @Override
                        public void doInBackground() throws InvalidUsageException, OperationFailureException {
                            OnLogger.d(TAG, "Starting readBarcode: ");
                            StringBuilder outXML = new StringBuilder();
                            // The command's input names the scanner of the current session, as the
                            // SDK's XML argument format expects.
                            String inXML = "<inArgs>" +
                                    "<scannerID>" + barcodeScannerId + "</scannerID>" +
                                    "</inArgs>";
                            boolean res =  executeCommand(DCSSDKDefs.DCSSDK_COMMAND_OPCODE.DCSSDK_DEVICE_PULL_TRIGGER,
                                    inXML, outXML, barcodeScannerId);
                            OnLogger.d(TAG, "Executed readBarcode: " + res + "|" + outXML.toString());
                        }
                    }
            )).execute();
        }
    }

    @Override
    public void setAntennaPower(final int powerDb) {
        // The requested power must equal an entry of the reader's power table exactly; otherwise
        // the index is -1 and the task below leaves the reader unchanged.
        final int indexOfLevel = getPowerLevelIndex(powerDb);
        // Debounce: each call cancels the pending runner and schedules a new one, so calls at 0,
        // 300 and 500 ms apply only the last value, at 1300 ms. new Handler() binds to the calling
        // thread's Looper.
        if(handlerAntenna==null){
            handlerAntenna = new Handler();
        }else if(antennaDelayedConfigRunner != null){
            handlerAntenna.removeCallbacks(antennaDelayedConfigRunner);
        }
        antennaDelayedConfigRunner = new DelayedConfigRunner(new GenericReaderTask(ReaderMessage.SETTING_POWER_ERR, new AsyncTaskHandler() {
            @Override
            public void doInBackground() throws InvalidUsageException, OperationFailureException {
                // The reader may be nulled by a disconnect within the delay, hence the check.
                if (rfidReader == null)
                    return;
                // Reads the current config of antenna 1, changes only its power index, checks the
                // index took effect, writes it back and refreshes the cached copy used by the
                // getters.
                Antennas.AntennaRfConfig config = rfidReader.Config.Antennas.getAntennaRfConfig(1);
                config.setTransmitPowerIndex(indexOfLevel);
                if (config.getTransmitPowerIndex() < 0) {
                    OnLogger.d(TAG, "Wrong value for antenna index " + indexOfLevel);
                    return;
                }
                rfidReader.Config.Antennas.setAntennaRfConfig(1, config);
                storeLocalAntennaConfig();
            }
        }));

        // The task starts 800 ms after the last call; until then the cached config still reports
        // the old power.
        handlerAntenna.postDelayed(antennaDelayedConfigRunner, 800);
    }

    @Override
    public int getAntennaPower() {
        // Returns the table entry at the cached index: with a table of {100, 110, 120} and index 2
        // it returns 120. It is 0 when not connected, no config is cached, or the lookup throws,
        // such as for an out-of-range index.
        int power = 0;
        if (rfidReader != null && antennaRfConfig != null) {
            try {
                int[] powerLevels = rfidReader.ReaderCapabilities.getTransmitPowerLevelValues();
                power = powerLevels[antennaRfConfig.getTransmitPowerIndex()];
            } catch (Exception e) {
                OnLogger.d(TAG, "Error retrieving antenna power", e);
            }
        }
        return power;
    }

    @Override
    public int getMinimumCarrierPower() {
        int power = 0;
        if (rfidReader != null && antennaRfConfig != null) {
            try {
                int[] powerLevels = rfidReader.ReaderCapabilities.getTransmitPowerLevelValues();
                // The first table entry is returned as the minimum; it needs antennaRfConfig
                // cached even though it is not read.
                power = powerLevels[0];
            } catch (Exception e) {
                OnLogger.d(TAG, "Error retrieving antenna power", e);
            }
        }
        return power;
    }

    @Override
    public int getMaximumCarrierPower() {
        int power = 0;
        if (rfidReader != null && antennaRfConfig != null) {
            try {
                int[] powerLevels = rfidReader.ReaderCapabilities.getTransmitPowerLevelValues();
                // The last table entry is returned as the maximum; an empty table throws, which is
                // logged and leaves 0.
                power = powerLevels[powerLevels.length - 1];
            } catch (Exception e) {
                OnLogger.d(TAG, "Error retrieving antenna power", e);
            }

        }
        return power;
    }


    @Override
    public void writeEPC(final String epcFilter, final String epcToWrite, final IWriteResultListener listener) {
        (new GenericReaderTask(ReaderMessage.WRITE_EPC, new AsyncTaskHandler() {
            @Override
            public void doInBackground() throws InvalidUsageException, OperationFailureException {
                try {
                    TagAccess ta = new TagAccess();
                    TagAccess.WriteAccessParams writeAccessParams = ta.new WriteAccessParams();
                    // Long.decode of this string gives 0, so the write uses access password 0.
                    writeAccessParams.setAccessPassword(Long.decode("0X00"));
                    // Length is counted in words of four hex characters: a 24-character EPC string
                    // gives 6.
                    writeAccessParams.setWriteDataLength(epcToWrite.length() / 4);
                    writeAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
                    writeAccessParams.setByteOffset(2);
                    writeAccessParams.setWriteData(epcToWrite);

                    OnLogger.d(TAG, "DYN: " + rfidReader.Config.getDPOState());
                    // The listener alone is told the result, so a failed write reaches the client
                    // once, as on TSL. The listener is called on the background thread.
                    rfidReader.Actions.TagAccess.writeWait(epcFilter, writeAccessParams, null, null);
                    listener.onWriteResult(true, "");
                } catch (InvalidUsageException e) {
                    listener.onWriteResult(false, e.getInfo());
                } catch (OperationFailureException e) {
                    listener.onWriteResult(false, e.getVendorMessage());
                }
            }
        })).execute();
    }

    @Override
    public void resetReader() {
        // After the base reset, the reader setup is re-run in the background when a reader is
        // present: event settings are applied again, EPC filter and user-bank flag are cleared,
        // and the antenna config is cached again.
        super.resetReader();
        (new GenericReaderTask(ReaderMessage.RESET_FAILED, new AsyncTaskHandler() {
            @Override
            public void doInBackground() throws InvalidUsageException, OperationFailureException {
                if (rfidReader != null)
                    initReaderAfterConnect();
            }
        })).execute();
    }

    @Override
    public void setEpcToFind(String EPCFilter) {
        // Takes effect at the next trigger press; null or empty ends locate mode, since
        // TextUtils.isEmpty treats both as empty.
        EPC_Filter = EPCFilter;
    }

    @Override
    public void RFIDReaderAppeared(ReaderDevice readerDevice) {
        // Only logged; connecting relies on ConnectionTask's list lookup, not on these callbacks.
        OnLogger.d(TAG, "rfid reader appeared " + readerDevice.getName());
    }

    @Override
    public void RFIDReaderDisappeared(ReaderDevice readerDevice) {
        OnLogger.d(TAG, "reader disappeared " + readerDevice.getName());
    }

    /*******************************************************************************/
    /* UTIL SECTION - to get antennas settings                                     */
    private void storeLocalAntennaConfig() {
        // Any missing link in the chain leaves the previously cached config in place.
        if (rfidReader == null || rfidReader.Config == null || rfidReader.Config.Antennas == null) {
            OnLogger.d(TAG, "saving antenna config, reader null");
            return;
        }
        try {
            // Only antenna 1 is cached, the same antenna setAntennaPower changes.
            antennaRfConfig = rfidReader.Config.Antennas.getAntennaRfConfig(1);
        } catch (InvalidUsageException | OperationFailureException e) {
            OnLogger.d(TAG, "saving antenna config", e);
        }
    }

    /**
     * Linear search for the first table entry equal to powerLevel: with a table of {100, 110,
     * 120}, 110 gives 1 and 115 gives -1. Also -1 when no reader or capabilities exist or the
     * lookup throws.
     */
    private int getPowerLevelIndex(int powerLevel) {
        int foundIndex = -1;
        int[] levels;

        if (rfidReader != null && rfidReader.ReaderCapabilities != null) {
            try {
                levels = rfidReader.ReaderCapabilities.getTransmitPowerLevelValues();
                for (int i = 0; i < levels.length; i++) {
                    if (powerLevel == levels[i]) {
                        foundIndex = i;
                        break;
                    }
                }
            } catch (Exception e) {
                OnLogger.d(TAG, "Retrieving power level", e);
            }

        }
        return foundIndex;
    }

    @Override
    public void dcssdkEventScannerAppeared(DCSScannerInfo dcsScannerInfo)
    {
        // Scanner discovery, session and media callbacks are only logged; barcode sessions are
        // opened from ConnectionTask and onDeviceConnected instead.
        OnLogger.d(TAG, "BRC Scanner APPEARED");
    }

    @Override
    public void dcssdkEventScannerDisappeared(int scannerId)
    {
        OnLogger.d(TAG, "BRC Scanner DISAPPEARED");
    }

    @Override
    public void dcssdkEventCommunicationSessionEstablished(DCSScannerInfo dcsScannerInfo)
    {
        OnLogger.d(TAG, "BRC Scanner com session Established");
    }

    @Override
    public void dcssdkEventCommunicationSessionTerminated(int scannerId)
    {
        OnLogger.d(TAG, "BRC Scanner comm session terminated");
    }


    @Override
    public void dcssdkEventBarcode(byte[] barcodeData, int barcodeType, int fromScannerId) {
        OnLogger.d(TAG, "BRC Scanner event Barcode");
        if(barcodeData != null){
            // Barcode bytes are decoded with the platform default charset, and the numeric type is
            // turned into a name by BarcodeTypes; null data is ignored.
            notifyBarcodeRead(new String(barcodeData), BarcodeTypes.getBarcodeTypeName(barcodeType));
        }
    }

    @Override
    public void dcssdkEventImage(byte[] imageData, int scannerId)
    {
        OnLogger.d(TAG, "BRC Scanner Image");
    }

    @Override
    public void dcssdkEventVideo(byte[] videoFrame, int scannerId)
    {
        OnLogger.d(TAG, "BRC Scanner Video");
    }

    @Override
    public void dcssdkEventFirmwareUpdate(FirmwareUpdateEvent firmwareUpdateEvent)
    {
        OnLogger.d(TAG, "BRC Scanner event Firmware");
    }

    @Override
    public void dcssdkEventAuxScannerAppeared(DCSScannerInfo dcsScannerInfo, DCSScannerInfo auxScannerInfo)
    {
        OnLogger.d(TAG, "BRC Scanner event Scanner Appeared");
    }

    private void executeBarcodeCommunicateCmd(){
        // Opens the session for the scanner ID already stored, 0 when ConnectionTask found no
        // scanner with the device's name.
        if(instance != null){
            executeBarcodeCommunicateCmd(barcodeScannerId);
        }
    }

    /**
     * Static so it works through instance; any exception is swallowed so the disconnect teardown
     * continues.
     */
    private static void executeBarcodeTerminateCmd(){
        if(instance!=null) {
            try {
                if(instance.sdkBarcodeHandler != null) {
                    instance.sdkBarcodeHandler.dcssdkTerminateCommunicationSession(instance.barcodeScannerId);
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * The scanner ID is stored only after the establish call returns without throwing; errors are
     * logged.
     */
    private static void executeBarcodeCommunicateCmd(int scannerId){
        try {
            if(instance != null) {
                instance.sdkBarcodeHandler.dcssdkEstablishCommunicationSession(scannerId);
                instance.barcodeScannerId = scannerId;
            }
        }catch (Exception e){
            OnLogger.d(TAG, "Error on initializing Barcode", e);
        }
    }


    /**
     * Runs when connect fails because the reader's region is not configured: it sets the region,
     * four enabled channels from the comma-separated list, and frequency hopping. After success it
     * tears the connection down through onDeviceDisconnected.
     */
    private static void executeRegularityCmd(){
        AsyncTaskHandler atr = new AsyncTaskHandler() {
            @Override
            public void doInBackground() throws InvalidUsageException, OperationFailureException {
                OnLogger.d(TAG, "Setting regularity");
                try {
                    RegulatoryConfig regulatoryConfig = new RegulatoryConfig();
                    regulatoryConfig.setRegion("ETSI");
                    String freqChannelsString = "865700,866300,866900,867500";
                    regulatoryConfig.setEnabledChannels(freqChannelsString.split(","));
                    regulatoryConfig.setIsHoppingOn(true);
                    // The region is written with a reader obtained by ConnectionTask even though
                    // its connect just failed.
                    rfidReader.Config.setRegulatoryConfig(regulatoryConfig);
                } catch (Exception e) {
                    OnLogger.d(TAG, "Error on Regularity cmd", e);
                    // Any failure is rethrown as InvalidUsageException carrying the stack trace,
                    // so GenericReaderTask reports SETTING_REGULARITY to the base class.
                    String stackTrace = "";
                    if(Log.getStackTraceString(e)!=null){
                        stackTrace = Log.getStackTraceString(e);
                    }
                    throw new InvalidUsageException("Error on Regularity cmd", stackTrace);
                }
                if ( instance != null) {
                    instance.onDeviceDisconnected();
                }
            }
        };
        (new GenericReaderTask(ReaderMessage.SETTING_REGULARITY, atr)).execute();
    }

    /**
     * True only for DCSSDK_RESULT_SUCCESS; any other result, or no handler, gives false.
     */
    private boolean executeCommand(DCSSDKDefs.DCSSDK_COMMAND_OPCODE opCode, String inXML, StringBuilder outXML, int scannerID) {
        boolean bResult = false;
        if( sdkBarcodeHandler != null) {
            DCSSDKDefs.DCSSDK_RESULT result = sdkBarcodeHandler.dcssdkExecuteCommandOpCodeInXMLForScanner(opCode, inXML, outXML, scannerID);
            if (result == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS) {
                bResult = true;
            } else if (result == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE) {
                bResult = false;

            }
        }
        return bResult;
    }

    /**
     * Static, so it reaches the manager through the static fields and instance; the whole lookup
     * and connect run in doInBackground, off the UI thread.
     */
    protected static class ConnectionTask extends AsyncTask<Void, Void, Boolean> {
        private final BluetoothDevice device;

        ConnectionTask(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Get all RFID readers list by BlueTooth
            ArrayList<ReaderDevice> rfidReaders = readers.GetAvailableRFIDReaderList();

            // The first reader whose address equals the Bluetooth device's is used; with no match
            // rfidReader keeps its previous value, null after construction or disconnect.
            for (ReaderDevice dev : rfidReaders) {
                if (device.getAddress().equals(dev.getAddress())) {
                    rfidReader = dev.getRFIDReader();
                    connectingDevice.setRFIDRReader(rfidReader);
                    break;
                }
            }

            if (rfidReader == null) {
                OnLogger.d(TAG, "Connection: device not found");
                return false;
            }

            try {
                // A blocking connect; on failure the method returns false and onPostExecute
                // reports onConnectionFailed.
                rfidReader.connect();
            } catch (OperationFailureException | InvalidUsageException e) {
                OnLogger.d(TAG, "Connection error", e);
                // A region-not-configured failure also starts executeRegularityCmd, but this
                // attempt is still reported as failed.
                if (e instanceof OperationFailureException && ((OperationFailureException)e).getResults() == RFIDResults.RFID_READER_REGION_NOT_CONFIGURED) {
                        ZebraRFD8500_SdkManager.executeRegularityCmd();
                }
                return false;
            }

            //execute Barcode cmd
            for(DCSScannerInfo infoScanner : mScannerInfoList) {
                if (device.getName().equals(infoScanner.getScannerName())) {
                    executeBarcodeCommunicateCmd(infoScanner.getScannerID());
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (instance != null) {
                // Reports connected only when the task succeeded and the reader still says it is
                // connected when the UI thread runs this.
                if(rfidReader!=null && rfidReader.isConnected() && result) {
                    instance.onDeviceConnected(device.getAddress(), device.getName());
                }
                else{
                    instance.onConnectionFailed();
                }
            }
        }
    }

    /*******************************************************************************/
    /* GENERIC ASYNC TASK TO EXECUTE AN ACTION ON THE READER SAFELY                */

    private static class GenericReaderTask extends AsyncTask<Void, Void, Boolean>{
        /**
         * Message sent to the base class when the handler throws one of the two checked reader
         * exceptions.
         */
        private final ReaderMessage errorMsg;
        private final AsyncTaskHandler asyncTaskHandler;

        GenericReaderTask(ReaderMessage errorMsg, AsyncTaskHandler asyncTaskHandler){
            this.errorMsg = errorMsg;
            this.asyncTaskHandler = asyncTaskHandler;
        }

        /**
         * Only InvalidUsageException and OperationFailureException are caught and turned into
         * false; a normal return gives true.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                asyncTaskHandler.doInBackground();
                return true;
            } catch (InvalidUsageException e) {
                OnLogger.d(TAG, "Generic task "+errorMsg+" "+e.getInfo() , e);
            } catch (OperationFailureException e) {
                OnLogger.d(TAG, "Generic task "+errorMsg+" "+e.getVendorMessage() , e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure, the error message is sent on the UI thread, provided a manager instance
            // exists.
            if(!result) {
                if (instance != null) {
                    instance.notifyMessage(errorMsg);
                }
            }
        }
    }

    /**
     * Lets each caller pass the background reader work as an anonymous class whose checked
     * exceptions GenericReaderTask handles.
     */
    private interface AsyncTaskHandler{
        void doInBackground() throws InvalidUsageException, OperationFailureException;
    }

    /**
     * Wraps one AsyncTask for Handler.postDelayed; an AsyncTask can run only once, so
     * setAntennaPower builds a new runner for each call.
     */
    private class DelayedConfigRunner implements Runnable {
        private AsyncTask<Void, Void, Boolean> task;

        DelayedConfigRunner(AsyncTask<Void, Void, Boolean> task){
            this.task = task;
        }

        @Override
        public void run() {
            // Starts the wrapped task when the delay ends.
            if (task != null) {
                task.execute();
            }
        }
    }
}
