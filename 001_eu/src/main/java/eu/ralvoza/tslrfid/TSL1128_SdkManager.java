/*
 * Adapts a TSL ASCII-protocol RFID and barcode reader, reached over Bluetooth through an
 * AsciiCommander, to the RFIDSdkManager base class. Settings are sent to the reader by executing
 * the long-lived inventory or barcode command with take-no-action set. Real scans and EPC writes
 * execute commands whose delegates feed results back to listeners. Inventory and user-bank reads
 * share one transponder delegate and one lifecycle delegate: responseBegan starts a fresh tag list
 * and read id, each accepted transponder adds a Bundle, and responseEnded reports the list.
 * Connection state arrives as a local broadcast and trigger presses through a switch responder,
 * while writes run on a background thread and report through IWriteResultListener.
 */
package eu.ralvoza.tslrfid;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.commands.BarcodeCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.BatteryStatusCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.FactoryDefaultsCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.InventoryCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.ReadTransponderCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.SwitchActionCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.WriteTransponderCommand;
import com.uk.tsl.rfid.asciiprotocol.enumerations.Databank;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySelect;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QueryTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.IBarcodeReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.ICommandResponseLifecycleDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.ISwitchStateReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.ITransponderReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.SwitchResponder;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;
import com.uk.tsl.utils.HexEncoding;

import eu.ralvoza.readUtils.rfid.ReaderConfig;
import eu.ralvoza.readUtils.rfid.RfData;
import eu.ralvoza.readUtils.rfid.TriggerState;
import eu.ralvoza.readservicelibrary.OnLogger;
import eu.ralvoza.readservicelibrary.rfid.RFIDSdkManager;
import eu.ralvoza.readservicelibrary.rfid.interfaces.IWriteResultListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;

public class TSL1128_SdkManager extends RFIDSdkManager {

    private static final String TAG = "RFIDSdkManager_TSL1128";

    /**
     * True once any transponder is kept in the current response; responseBegan clears it and
     * responseEnded uses it to choose between sending an empty list and the collected tags.
     */
    private boolean mAnyTagSeen;

    /**
     * Set by any transponder that answers the current write, cleared in responseBegan and read in
     * responseEnded.
     */
    private boolean mAnyTagWritten;

    /**
     * Long-lived inventory command whose settings are changed on this instance and sent to the
     * reader by executing it with take-no-action, so later executions carry the last configured
     * settings.
     */
    private InventoryCommand inventoryCommand = InventoryCommand.synchronousCommand();
    private BarcodeCommand barcodeCommand = BarcodeCommand.synchronousCommand();
    private WriteTransponderCommand mWriteCommand = WriteTransponderCommand.synchronousCommand();

    private AsciiCommander commander;
    /**
     * Random id generated in each responseBegan and sent alongside the tag list, so listeners can
     * tell one read from another.
     */
    private String readId;
    /**
     * Bundles collected during one response; replaced rather than cleared at each responseBegan,
     * so a list already passed to notifyListOfTagRead is left untouched.
     */
    private ArrayList<Bundle> tagList = new ArrayList<>();
    /**
     * Power used by user-bank reads and EPC writes, defaulting to 30, while the inventory command
     * starts at the device's maximum carrier power, so the two can differ until setAntennaPower is
     * called.
     */
    private int antennaPower = 30;
    /**
     * EPC hex mask set by setEpcToFind; empty means no mask, which switches scanForUserDataContent
     * to plain inventory and stops the transponder delegate from keeping tags that matchFilters
     * rejects.
     */
    private String EPC_Filter = "";

    /**
     * Maps an RSSI value linearly from -80..-37 onto 0..100 with integer division and clamps
     * values outside that range: -58 gives 100*22/43 = 51, -80 gives 0, -37 gives 100.
     */
    private int calculateScaledPercentage(int x) {
        int minRSSI = -80;
        int maxRSSI = -37;

        if (x < minRSSI) {
            return 0;
        } else if (x > maxRSSI) {
            return 100;
        } else {
            int range = maxRSSI - minRSSI;
            return 100 * (x - minRSSI) / range;
        }
    }

    /**
     * Shared by the inventory command and the user-bank read command; turns each accepted
     * transponder into a Bundle holding CRC, EPC, RSSI, PC, timestamp, TID and read data where
     * present, and appends it to tagList for responseEnded to report.
     */
    private ITransponderReceivedDelegate iTransponderReceivedDelegate = new ITransponderReceivedDelegate() {
        @Override
        public void transponderReceived(TransponderData transponder, boolean moreAvailable) {
            // matchFilters is checked first, but a tag it rejects is still kept whenever an EPC
            // filter is set.
            if ((matchFilters(transponder.getEpc())) || (!TextUtils.isEmpty(EPC_Filter))) {
                mAnyTagSeen = true;
                Bundle b = new Bundle();
                if (transponder.getCrc() != null)
                    b.putInt("RF_DATA_CRC", transponder.getCrc());
                b.putString("RF_DATA_EPC", transponder.getEpc());
                if (transponder.getRssi() != null)
                    b.putInt("RF_DATA_RSSI", transponder.getRssi());
                if (transponder.getPc() != null)
                    b.putInt("RF_DATA_PC", transponder.getPc());
                // Falls back to the phone's current time when the reader sent no timestamp, so
                // every Bundle carries RF_DATA_TS.
                if (transponder.getTimestamp() != null)
                    b.putLong("RF_DATA_TS", transponder.getTimestamp().getTime());
                else
                    b.putLong("RF_DATA_TS", System.currentTimeMillis());
                if (transponder.getTidData() != null)
                    b.putByteArray("RF_DATA_TID", transponder.getTidData());
                if (transponder.getReadData() != null)
                    b.putByteArray("RF_DATA_DATA", transponder.getReadData());

                // Add percentage in case of epc filter
                if (!TextUtils.isEmpty(EPC_Filter)) {
                    // Only EPC-search results get a 0..100 signal percentage, computed from the
                    // RSSI by calculateScaledPercentage.
                    b.putInt("RF_DATA_PERC", calculateScaledPercentage(transponder.getRssi()));
                }

                b.putString("READ_TYPE_KEY ", "RFID");

                RfData data = new RfData(b);
                // The RfData is built from the Bundle only to read the RSSI back for this log
                // line.
                OnLogger.d(TAG, "EPC: " + transponder.getEpc() + " | RSSI: " + data.getRssi());
                tagList.add(b);
            }
        }
    };

    /**
     * Brackets each inventory or user-bank read: responseBegan resets the per-response state, and
     * responseEnded hands the collected tags, or an empty list, to listeners together with the
     * read id.
     */
    private ICommandResponseLifecycleDelegate iCommandResponseLifecycleDelegate = new ICommandResponseLifecycleDelegate() {
        @Override
        public void responseEnded() {
            // Listeners get an empty list rather than nothing, so a read that found no tag still
            // produces a result.
            if (!mAnyTagSeen) {
                OnLogger.d(TAG, "No transponders seen");
                // Send empty list
                notifyListOfTagRead(new ArrayList<Bundle>(), readId);
            } else {
                if (tagList != null && tagList.size() > 0)
                    notifyListOfTagRead(tagList, readId);
            }
        }

        @Override
        public void responseBegan() {
            mAnyTagSeen = false;
            tagList = new ArrayList<>();
            readId = UUID.randomUUID().toString();
        }
    };

    /**
     * Translates trigger reports from the reader. A single or double press reports the scan button
     * as pressed, with the double press flagged. OFF reports no button, released. Other states are
     * only logged.
     */
    private final ISwitchStateReceivedDelegate mSwitchDelegate = new ISwitchStateReceivedDelegate() {
        @Override
        public void switchStateReceived(SwitchState state) {
            OnLogger.d(TAG, "State Arg: " + state.getArgument() + " |desc " + state.getDescription());
            if (SwitchState.DOUBLE.equals(state)) {
                TriggerState triggerState = new TriggerState(TriggerState.BTN_SCAN, true);
                triggerState.setDoublePressed(true);
                notifyTriggerStateChanged(triggerState);
            }
            if (SwitchState.SINGLE.equals(state))
                notifyTriggerStateChanged(new TriggerState(TriggerState.BTN_SCAN, true));
            if (SwitchState.OFF.equals(state))
                notifyTriggerStateChanged(new TriggerState(TriggerState.NO_BTN, false));
        }
    };

    /**
     * Reacts to AsciiCommander connection broadcasts: on connect it sends the current inventory
     * settings and reports the device name, and on loss it reports a disconnect.
     */
    private BroadcastReceiver mCommanderMessageReceiver = new BroadcastReceiver() {
        // Remembers that a connection was seen, so onDeviceDisconnected fires only after a real
        // connection and not for a not-connected broadcast that comes before one.
        boolean oldStatusConnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            OnLogger.d(TAG, "AsciiCommander state changed - isConnected: " + commander.isConnected());
            if (commander.isConnected()) {
                oldStatusConnected = true;
                // Take-no-action makes the reader store the inventory settings without starting a
                // read.
                inventoryCommand.setTakeNoAction(TriState.YES);
                commander.executeCommand(inventoryCommand);
                onDeviceConnected("", getDeviceName());
            } else {
                if (oldStatusConnected)
                    onDeviceDisconnected();
                oldStatusConnected = false;
            }
        }
    };

    /**
     * The commander must exist before the command set-up, because both initialise methods register
     * their commands as responders on it.
     */
    TSL1128_SdkManager(Context context) {
        super(context);
        commander = new AsciiCommander(context);
        commander.addSynchronousResponder();
        initialiseInventoryCommand();
        initialiseBarcodeCommand();
    }

    @Override
    protected Intent getMyIntentService(Context ctx) {
        return new Intent(ctx, TslService.class);
    }

    private void initialiseBarcodeCommand() {
        // Replaces the field's initial instance, so the delegate and escape settings belong to the
        // command that is registered below.
        barcodeCommand = BarcodeCommand.synchronousCommand();
        barcodeCommand.setCaptureNonLibraryResponses(true);
        barcodeCommand.setUseEscapeCharacter(TriState.YES);
        // Barcode Delegate
        barcodeCommand.setBarcodeReceivedDelegate(new IBarcodeReceivedDelegate() {
            @Override
            public void barcodeReceived(String barcode) {
                notifyBarcodeRead(barcode, "");
            }
        });
        // Registering it as a responder lets its delegate receive barcode responses passing
        // through the commander.
        commander.addResponder(barcodeCommand);
    }

    private void initialiseInventoryCommand() {
        inventoryCommand.setTransponderReceivedDelegate(iTransponderReceivedDelegate);
        // readerConfig may still be unset when this runs from the constructor; the alert is turned
        // off only when a config exists and disables it.
        if ((readerConfig != null) && (!readerConfig.isAlarmOnInventory()))
            inventoryCommand.setUseAlert(TriState.NO);
        // Starts at the device's maximum carrier power until setAntennaPower replaces it.
        inventoryCommand.setOutputPower(commander.getDeviceProperties().getMaximumCarrierPower());
        inventoryCommand.setResponseLifecycleDelegate(iCommandResponseLifecycleDelegate);
        inventoryCommand.setResetParameters(TriState.YES);
        inventoryCommand.setCaptureNonLibraryResponses(true);
        inventoryCommand.setIncludeChecksum(TriState.YES);
        inventoryCommand.setIncludePC(TriState.YES);
        inventoryCommand.setIncludeIndex(TriState.YES);
        inventoryCommand.setIncludeTransponderRssi(TriState.YES);
        inventoryCommand.setIncludeDateTime(TriState.YES);
        inventoryCommand.setQuerySelect(QuerySelect.ALL);
        inventoryCommand.setQuerySession(QuerySession.SESSION_0);
        inventoryCommand.setQueryTarget(QueryTarget.TARGET_A);
        // Offset and length -1 with an unspecified action and target leave the inventory without a
        // select mask, querying all tags in session 0, target A.
        inventoryCommand.setSelectOffset(-1);
        inventoryCommand.setSelectLength(-1);
        inventoryCommand.setSelectAction(SelectAction.NOT_SPECIFIED);
        inventoryCommand.setSelectTarget(SelectTarget.NOT_SPECIFIED);
        commander.addResponder(inventoryCommand);
    }

    private void initialiseButtonTrigger() {
        // Configure the SwitchResponder
        SwitchResponder switchResponder = new SwitchResponder();
        switchResponder.setSwitchStateReceivedDelegate(mSwitchDelegate);
        // The responder is in place before asynchronous switch reporting is enabled, so reports
        // sent right after the command reach mSwitchDelegate.
        commander.addResponder(switchResponder);
        // Configure the reader to send switch state notifications
        SwitchActionCommand saCommand = SwitchActionCommand.synchronousCommand();
        saCommand.setAsynchronousReportingEnabled(TriState.YES);
        commander.executeCommand(saCommand);
    }

    @Override
    public void resetReader() {
        super.resetReader();
        // Reset factory defaults
        FactoryDefaultsCommand fdCommand = FactoryDefaultsCommand.synchronousCommand();
        // Factory defaults wipe the reader-side settings, so switch reporting and the barcode and
        // inventory settings must be sent again afterwards.
        commander.executeCommand(fdCommand);
        // Set the button
        initialiseButtonTrigger();
        // Set inventory
        initialiseInventoryCommand();
        // Apply barcode settings without scanning
        barcodeCommand.setTakeNoAction(TriState.YES);
        commander.executeCommand(barcodeCommand);
        // Apply inventory settings without reading
        inventoryCommand.setTakeNoAction(TriState.YES);
        commander.executeCommand(inventoryCommand);
        // Clearing the filter returns scanForUserDataContent to plain inventory.
        EPC_Filter = "";
    }

    @Override
    public void setEpcToFind(String EPC_Filter) {
        this.EPC_Filter = EPC_Filter;
        // SelectData is the EPC to look for
        inventoryCommand.setSelectData(EPC_Filter);
        // SelectBank is the memory bank to apply the mask to, in this case EPC memory
        inventoryCommand.setSelectBank(Databank.ELECTRONIC_PRODUCT_CODE);
        // InventoryOnly set to false to ensure that more data is returned
        inventoryCommand.setInventoryOnly(TriState.NO);

        String epcHex = inventoryCommand.getSelectData();
        // The mask starts after the 16-bit CRC and 16-bit PC words, at bit 32, and spans four bits
        // per hex character, so a 24-character EPC gives 96 bits. Matching tags get their session
        // 2 inventoried flag set to B and all others to A, so a query on target B inventories only
        // the matching tags.
        if (epcHex != null) {
            // Offset is in bits and begins after the CRC and PC
            inventoryCommand.setSelectOffset(32);
            // SelectLength is the mask length in bits
            inventoryCommand.setSelectLength(epcHex.length() * 4);
            // Match tags that are not asserted inventoried Session_2 flag state
            inventoryCommand.setSelectAction(SelectAction.DEASSERT_SET_B_NOT_ASSERT_SET_A);
            // Define Session_2 as the target flag to apply the Action to
            inventoryCommand.setSelectTarget(SelectTarget.SESSION_2);
            // Inventory for flag not set which will be tags not inventoried in Session_2
            inventoryCommand.setQuerySelect(QuerySelect.ALL);
            inventoryCommand.setQuerySession(QuerySession.SESSION_2);
            inventoryCommand.setQueryTarget(QueryTarget.TARGET_B);
        }
        // Apply inventory settings without reading
        inventoryCommand.setTakeNoAction(TriState.YES);
        commander.executeCommand(inventoryCommand);
    }

    @Override
    protected void initReaderAfterConnect() {
        initialiseButtonTrigger();
    }

    /**
     * Finishes the write command after writeEPC has set the bank, power, select data and data. It
     * targets the EPC field, sizes the write, applies the EPC mask and installs fresh result
     * delegates bound to listener.
     */
    private void prepareWriteCommand(final IWriteResultListener listener) {
        // Word offset 2 skips the CRC word and the PC word, so the write starts at the first EPC
        // word.
        mWriteCommand.setOffset(2);
        mWriteCommand.setResetParameters(TriState.YES);

        // Length is counted in 16-bit words: 12 bytes of data give 6 words, and an odd byte count
        // leaves its last byte out of the count.
        if (mWriteCommand.getData() == null)
            mWriteCommand.setLength(0);
        else
            mWriteCommand.setLength(mWriteCommand.getData().length / 2);

        String epcHex = mWriteCommand.getSelectData();
        // Uses the same mask layout as setEpcToFind, from bit 32 with four bits per hex character;
        // without select data only the action and session settings below are applied.
        if (epcHex != null) {
            // SelectOffset is in bits and begins after the CRC and PC
            mWriteCommand.setSelectOffset(32);
            // SelectLength is the mask length in bits
            mWriteCommand.setSelectLength(epcHex.length() * 4);
        }
        // Match tags that are not asserted inventoried Session_2 flag state
        mWriteCommand.setSelectAction(SelectAction.DEASSERT_SET_B_NOT_ASSERT_SET_A);
        // Define Session_2 as the target flag to apply the Action to
        mWriteCommand.setSelectTarget(SelectTarget.SESSION_2);
        // Inventory for flag not set which will be tags not inventoried in Session_2
        mWriteCommand.setQuerySelect(QuerySelect.ALL);
        mWriteCommand.setQuerySession(QuerySession.SESSION_2);
        mWriteCommand.setQueryTarget(QueryTarget.TARGET_B);

        // A new delegate is created for each write, so its error count and result text start empty
        // on every call.
        mWriteCommand.setTransponderReceivedDelegate(new ITransponderReceivedDelegate() {
            private int mErrors;
            private String resultStr = "";

            @Override
            public void transponderReceived(TransponderData transponder, boolean moreAvailable) {
                mAnyTagWritten = true;
                // Access (EA) and backscatter (EB) error descriptions are gathered, and either one
                // counts the transponder as failed.
                String eaMsg = transponder.getAccessErrorCode() == null ? "" : "\n" + transponder.getAccessErrorCode().getDescription() + " (EA)";
                String ebMsg = transponder.getBackscatterErrorCode() == null ? "" : "\n" + transponder.getBackscatterErrorCode().getDescription() + " (EB)";
                String errorMsg = eaMsg + ebMsg;
                if (errorMsg.length() > 0) {
                    errorMsg = "Error: " + errorMsg + "\n";
                    mErrors++;
                }
                // Each answering transponder appends its EPC and the words written out of the
                // requested length, for example Words Written: 6 of 6.
                resultStr = resultStr + String.format(Locale.ROOT, "\nEPC: %s\nWords Written: %d of %d\n%s",
                        transponder.getEpc(),
                        transponder.getWordsWritten(),
                        mWriteCommand.getLength(),
                        errorMsg);
                OnLogger.d(TAG, resultStr);
                // The listener is told when the last transponder of the response arrives, and
                // success means no transponder reported an error.
                if (!moreAvailable) {
                    boolean success = mErrors == 0;
                    if (listener != null) {
                        listener.onWriteResult(success, resultStr);
                    } else {
                        OnLogger.d(TAG, "Write command --> listener null");
                    }
                }
            }
        });
        // No tag in range matches the filter: no transponder answers, and the write has failed.
        mWriteCommand.setResponseLifecycleDelegate(new ICommandResponseLifecycleDelegate() {
            @Override
            public void responseBegan() {
                // Cleared at the start of each write response, so the check in responseEnded
                // covers only this write.
                mAnyTagWritten = false;
            }

            @Override
            public void responseEnded() {
                // Failure is reported here only when no transponder answered; otherwise the result
                // comes from the transponder delegate.
                if (!mAnyTagWritten && listener != null)
                    listener.onWriteResult(false, "No transponder");
            }
        });
    }

    @Override
    public void setReaderConfig(ReaderConfig readerConfig) {
        super.setReaderConfig(readerConfig);
        // After the base class stores the config, its inventory alarm flag is mirrored into the
        // inventory alert and sent to the reader without reading.
        if (readerConfig.isAlarmOnInventory())
            inventoryCommand.setUseAlert(TriState.YES);
        else
            inventoryCommand.setUseAlert(TriState.NO);
        inventoryCommand.setTakeNoAction(TriState.YES);
        commander.executeCommand(inventoryCommand);
    }

    @Override
    public void connect(Context context, BluetoothDevice device) {
        // The state receiver is registered before commander.connect, so the connection broadcast
        // cannot arrive before anything listens for it.
        super.connect(context, device);
        // Register to receive notifications from the AsciiCommander
        LocalBroadcastManager.getInstance(context).registerReceiver(mCommanderMessageReceiver, new IntentFilter("TSLAsciiCommanderStateChangedNotification"));
        // Connect to the reader
        commander.connect(device);
    }

    @Override
    public void disconnect(Context context) {
        commander.disconnect();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mCommanderMessageReceiver);
        // Reported directly here, because the receiver is unregistered straight after
        // disconnecting.
        onDeviceDisconnected();
    }

    @Override
    public int getBatteryStatus() {
        // Executes a fresh battery command and returns the level it holds once executeCommand
        // returns.
        BatteryStatusCommand batteryStatusCommand = BatteryStatusCommand.synchronousCommand();
        commander.executeCommand(batteryStatusCommand);
        return batteryStatusCommand.getBatteryLevel();
    }

    @Override
    public boolean isConnected() {
        return ((commander != null) && (commander.isConnected()));
    }

    @Override
    public void scanForUserDataContent() {
        /**
         * To read User bank data the TransponderReader command is the most versatile one
         * it supports reading multiple transponder (Inventory) and mask (Select) best.
         * However it does not benefit from the library's filtering of the InventoryCommand.
         * For that reason each Epc found by this command is checked
         * using matchFilters() in the transponder delegate
         */
        ReadTransponderCommand mReadCommand = ReadTransponderCommand.synchronousCommand();
        mReadCommand.setResetParameters(TriState.YES);
        mReadCommand.setIncludeTransponderRssi(TriState.YES);
        // Uses the stored antennaPower, not the inventory command's power.
        mReadCommand.setOutputPower(antennaPower);

        // The mask is the EPC to find, as set by setEpcToFind.
        String epcHex = EPC_Filter;
        // Without an EPC mask the command runs as plain inventory in session 0, target A; with one
        // it uses the same session 2, target B select as setEpcToFind.
        if ((epcHex == null) || (epcHex.length() == 0)) {
            // no EPC mask: plain inventory
            mReadCommand.setInventoryOnly(TriState.YES);
            mReadCommand.setQuerySelect(QuerySelect.ALL);
            mReadCommand.setQuerySession(QuerySession.SESSION_0);
            mReadCommand.setQueryTarget(QueryTarget.TARGET_A);
            mReadCommand.setSelectData(null);
            mReadCommand.setSelectOffset(-1);
            mReadCommand.setSelectLength(-1);
            mReadCommand.setSelectAction(SelectAction.NOT_SPECIFIED);
            mReadCommand.setSelectTarget(SelectTarget.NOT_SPECIFIED);
        } else {
            // select tags by EPC mask
            mReadCommand.setSelectData(epcHex);
            mReadCommand.setInventoryOnly(TriState.NO);
            // offset in bits
            mReadCommand.setSelectOffset(32);
            // match length in bits (hexlen * 4 bit)
            mReadCommand.setSelectLength(epcHex.length() * 4);
            // assert/de-assert logic to match
            mReadCommand.setSelectAction(SelectAction.DEASSERT_SET_B_NOT_ASSERT_SET_A);
            mReadCommand.setSelectTarget(SelectTarget.SESSION_2);

            mReadCommand.setQuerySelect(QuerySelect.ALL);
            mReadCommand.setQuerySession(QuerySession.SESSION_2);
            mReadCommand.setQueryTarget(QueryTarget.TARGET_B);
        }

        // read user data: offset in words
        mReadCommand.setOffset(0);
        // One word, which is two bytes, of user memory from word 0 arrives in each Bundle as
        // RF_DATA_DATA.
        mReadCommand.setLength(1); // number of words
        mReadCommand.setBank(Databank.USER);
        // Reusing the inventory delegates sends these results through the same tag list and
        // listener notifications as an inventory.
        mReadCommand.setTransponderReceivedDelegate(iTransponderReceivedDelegate);
        mReadCommand.setResponseLifecycleDelegate(iCommandResponseLifecycleDelegate);

        if (commander != null)
            commander.executeCommand(mReadCommand);
    }

    @Override
    public void scanForBarcodeRead() {
        // Take-no-action is switched off so that this execution actually scans; the barcode
        // reaches notifyBarcodeRead through the command's delegate.
        barcodeCommand.setTakeNoAction(TriState.NO);
        commander.executeCommand(barcodeCommand);
    }

    @Override
    public void setAntennaPower(int powerDb) {
        // The value is kept for reads and writes and is also sent to the reader through the
        // inventory command without reading.
        this.antennaPower = powerDb;
        inventoryCommand.setOutputPower(antennaPower);
        inventoryCommand.setTakeNoAction(TriState.YES);
        if (commander != null)
            commander.executeCommand(inventoryCommand);
    }

    @Override
    public int getAntennaPower() {
        // Returns the inventory command's power, which before setAntennaPower is the device
        // maximum rather than antennaPower.
        return inventoryCommand.getOutputPower();
    }

    @Override
    public int getMinimumCarrierPower() {
        return commander.getDeviceProperties().getMinimumCarrierPower();
    }

    @Override
    public int getMaximumCarrierPower() {
        return commander.getDeviceProperties().getMaximumCarrierPower();
    }

    @Override
    public String getDeviceName() {
        return commander.getConnectedDeviceName();
    }

    @Override
    public void writeEPC(String epcFilter, String epcToWrite, final IWriteResultListener listener) {
        mWriteCommand.setBank(Databank.ELECTRONIC_PRODUCT_CODE);
        mWriteCommand.setOutputPower(antennaPower);
        // The EPC filter becomes the write's select data, so only tags matching it are written;
        // prepareWriteCommand derives the mask length from it.
        mWriteCommand.setSelectData(epcFilter);

        try {
            // Hex text that cannot be decoded is reported to the listener as a failed write, and
            // the command is not sent.
            byte[] data = HexEncoding.stringToBytes(epcToWrite);
            mWriteCommand.setData(data);
        } catch (Exception e) {
            listener.onWriteResult(false, "EPC (+ " + epcToWrite + ") is invalid");
            return;
        }

        // Must run after setData, because the write length is taken from the data.
        prepareWriteCommand(listener);

        // Go
        performTask(new Runnable() {
            @Override
            public void run() {
                // The write runs on a background thread, and its result arrives through the
                // delegates set in prepareWriteCommand.
                commander.executeCommand(mWriteCommand);
            }
        });
    }

    @Override
    protected void updateStatus() {
        notifyReaderStatus();
    }

    private void performTask(Runnable task) {
        // Each call creates a new single-thread executor for just this one task.
        Executors.newSingleThreadExecutor().execute(task);
    }
}
