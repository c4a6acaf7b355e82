/*
 * Base class for an RFID reader driver. It records the Bluetooth device being connected, filters
 * tag EPCs by a regular expression, and turns connection events and reads into broadcasts through
 * RfBroadcastSender. It also sends status updates to the service, using an intent that the
 * subclass builds. A subclass calls connect first so that mDevice is set, then reports
 * onDeviceConnected, onDeviceDisconnected or onConnectionFailed as its SDK dictates, and these
 * start or stop a shared status timer. The static device name and timer are shared by every
 * instance in the process.
 */
package eu.ralvoza.readservicelibrary.rfid;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import eu.ralvoza.readUtils.common.GlobalIntentValues;
import eu.ralvoza.readUtils.rfid.ReaderConfig;
import eu.ralvoza.readUtils.rfid.ReaderMessage;
import eu.ralvoza.readUtils.rfid.ReaderStatus;
import eu.ralvoza.readUtils.rfid.TriggerState;
import eu.ralvoza.readservicelibrary.OnLogger;
import eu.ralvoza.readservicelibrary.rfid.interfaces.IRFIDSdkManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class RFIDSdkManager implements IRFIDSdkManager {

    private static final String TAG = RFIDSdkManager.class.getSimpleName();
    /**
     * Static so it can be read without an instance; it is set on connect and cleared to an empty
     * string on disconnect or on a failed connection.
     */
    private static String connectedDeviceName = "";
    private Context m_Context;
    private BluetoothDevice mDevice;
    /**
     * One timer per process, shared by all instances; it is null whenever no status polling is
     * running.
     */
    private static Timer statusTimer;

    /**
     * An empty value means no filtering; see matchFilters.
     */
    private String epcRegexFilter = "";

    protected ReaderConfig readerConfig = ReaderConfig.getConfiguration();

    public RFIDSdkManager(Context mContext) {
        m_Context = mContext;
    }

    public static String getConnectedDeviceName() {
        return connectedDeviceName;
    }

    @Override
    public void connect(Context context, BluetoothDevice mDevice) {
        // Only records the device, so later callbacks can fall back to its address and name;
        // opening the link is left to overriding code.
        this.mDevice = mDevice;
    }

    @Override
    public void resetReader() {
        // Clearing the filter makes every tag pass matchFilters afterwards.
        epcRegexFilter = "";
    }

    public void setEpcFilters(String regexFilter) {
        // A null or empty value turns filtering off instead of storing an empty pattern.
        if (TextUtils.isEmpty(regexFilter)) {
            epcRegexFilter = "";
        } else {
            epcRegexFilter = regexFilter;
            OnLogger.d(TAG, "Set epc filter: " + epcRegexFilter);
        }
    }

    /**
     * Passes every tag when no filter is set or the EPC is null or empty. Otherwise String.matches
     * needs the whole EPC to match, so the filter "E2.*" accepts "E2801160" while "28" rejects it.
     */
    protected boolean matchFilters(final String epc) {
        if (epcRegexFilter == null || epcRegexFilter.isEmpty() ||
                epc == null || epc.isEmpty())
            return true;
        return (epc.matches(epcRegexFilter));
    }

    protected void onDeviceConnected(final String address, final String devName) {

        String nAddress = address;
        String nDevName = devName;
        // Empty arguments fall back to the device passed to connect, if there is one; with neither
        // source, empty values are stored.
        if (TextUtils.isEmpty(nAddress) && mDevice != null)
            nAddress = mDevice.getAddress();
        if (TextUtils.isEmpty(nDevName) && mDevice != null)
            nDevName = mDevice.getName();

        OnLogger.d(TAG, "Device connected " + getDeviceName() + " | " + nAddress);

        // Runs before the status is read below, so the status that is broadcast and sent to the
        // service reflects any setup the subclass does here.
        initReaderAfterConnect();

        final Context ctx = m_Context;

        //salvataggio info dispositivo collegato
        SharedPreferences.Editor editor = ctx.getSharedPreferences("ON_SCAN_SETTING", Context.MODE_PRIVATE).edit();
        editor.putString("DEV_ADR_KEY", nAddress);
        editor.putString("DEV_NAME_KEY", nDevName);
        editor.putString("DEV_NAME_KEY", nDevName);
        connectedDeviceName = nDevName;
        editor.apply();

        // Status polling starts only here, after the device details are saved.
        startTimer();

        RfBroadcastSender.deviceConnected(ctx, getReaderStatus());

        notifyService();
    }

    protected void onDeviceDisconnected() {
        OnLogger.d(TAG, "Device Disconnected " + getDeviceName());
        connectedDeviceName = "";

        // "ND" is reported as the address when no device was recorded.
        String address = "ND";
        if (mDevice != null)
            address = mDevice.getAddress();

        // Broadcast before mDevice is cleared, because both the name and the address are read from
        // it.
        RfBroadcastSender.deviceDisconnected(m_Context, getDeviceName(), address);

        // Once mDevice is cleared, getReaderStatus and getDeviceName return an empty name and
        // address.
        mDevice = null;
        stopTimer();

        notifyService();
    }

    protected void onConnectionFailed() {
        connectedDeviceName = "";
        // With no recorded device nothing is broadcast; only the static name is cleared.
        if (mDevice != null) {
            OnLogger.d(TAG, "Connection Failed " + getDeviceName());

            String address = "ND";
            if (mDevice != null)
                address = mDevice.getAddress();

            RfBroadcastSender.deviceFailedToConnect(m_Context, getDeviceName(), address);
            mDevice = null;
        }
    }

    protected ReaderStatus getReaderStatus() {

        ReaderStatus status = new ReaderStatus();

        if (mDevice == null) {
            status.address = "";
            status.name = "";
        } else {
            status.address = mDevice.getAddress();
            status.name = getDeviceName();
        }

        // Any exception from the subclass getters sets current power and battery to 0; maxPwr and
        // minPwr keep whatever was assigned before the failure.
        try {
            status.maxPwr = getMaximumCarrierPower();
            status.minPwr = getMinimumCarrierPower();
            status.currentPwr = getAntennaPower();
            status.batteryLevel = getBatteryStatus();
        } catch (Exception ex) {
            status.currentPwr = 0;
            status.batteryLevel = 0;
        }
        return status;
    }

    @Override
    public String getDeviceName() {
        return (mDevice == null ? "" : mDevice.getName());
    }

    /**
     * Hook with no default behaviour, called once per connection from onDeviceConnected before the
     * status is broadcast.
     */
    protected void initReaderAfterConnect() {
        //do inerited init if needed
    }

    @Override
    public void setReaderConfig(ReaderConfig readerConfig) {
        this.readerConfig = readerConfig;
    }

    /**
     * Hands the current status to the service as a local command, which the service handles under
     * RF_SERVICE_UPD_STATUS by redrawing its notification. Without a context nothing is sent.
     */
    private void notifyService() {
        if (m_Context != null) {
            final Context ctx = m_Context;
            Intent i = getMyIntentService(ctx);
            ReaderStatus r = getReaderStatus();
            if (r != null) {
                i.setAction("eu.ralvoza.readservice.actions.ACTION_CMD_LOCAL");
                i.putExtra("CMD_KEY", GlobalIntentValues.RF_SERVICE_UPD_STATUS);
                i.putExtra("EXT_1", r.createBundle());
                ctx.startService(i);
            }
        }
    }

    /**
     * Supplies the intent that targets the concrete service, so that startService reaches the
     * right subclass.
     */
    protected abstract Intent getMyIntentService(Context ctx);

    protected void notifyListOfTagRead(ArrayList<Bundle> tagList, String readID) {
        RfBroadcastSender.sendTagRead(m_Context, tagList);
    }

    protected void notifyBarcodeRead(String barcode, String codeType) {

        // A null or empty barcode is dropped without a broadcast.
        if (!TextUtils.isEmpty(barcode))
            RfBroadcastSender.sendBarcodeBroadcast(m_Context, barcode, codeType);

    }

    protected void notifyTriggerStateChanged(TriggerState newTriggerState) {
        if (newTriggerState != null) {
            RfBroadcastSender.triggerStateChanged(m_Context, newTriggerState);
        }
    }

    /**
     * Broadcasts the status and also refreshes the service notification; the service calls this
     * for RF_CMD_REQUEST_UPDATE.
     */
    public void notifyReaderStatus() {
        RfBroadcastSender.deviceStatusChange(m_Context, getReaderStatus());
        notifyService();
    }

    protected void notifyMessage(ReaderMessage readerMessage) {
        RfBroadcastSender.sendGenericMsg(m_Context, readerMessage);
    }


    // -------------------------------------------------------------------------------------------------------------
    // STATUS TIMER
    private void startTimer() {
        // Does nothing if a timer is already running, so repeated connects never stack timers.
        if (statusTimer == null) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own thread; once the reader reports it is disconnected,
                    // the timer stops itself.
                    if (isConnected())
                        updateStatus();
                    else
                        stopTimer();
                }
            };

            statusTimer = new Timer();
            // The first check runs after 5000 ms, then every 5 * 60 * 1000 = 300000 ms; at a fixed
            // rate, delayed runs are caught up rather than shifted.
            statusTimer.scheduleAtFixedRate(task, 5000L, 5 * 60L * 1000L);

        }
    }

    /**
     * Static because it clears the shared timer. cancel stops future runs, purge drops the
     * cancelled task, and resetting to null lets startTimer create a new timer.
     */
    private static void stopTimer() {
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer.purge();
        }
        statusTimer = null;
    }

    protected abstract void updateStatus();
}
