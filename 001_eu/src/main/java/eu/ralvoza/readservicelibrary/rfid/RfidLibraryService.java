/*
 * Abstract started service that owns one RFIDSdkManager, built by the subclass in onCreate, and
 * turns local command intents into calls on it. Commands arrive in onStartCommand as
 * ACTION_CMD_LOCAL, with an int under CMD_KEY and arguments under EXT_1 or EXT_2. Nearly every
 * command is skipped with a log line unless the manager reports a connection. The manager sends
 * status back through the same path, and the service shows it in a foreground notification with
 * the device name, battery and power percentage. Replies to callers go out through
 * RfBroadcastSender.
 */
package eu.ralvoza.readservicelibrary.rfid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import eu.ralvoza.readUtils.common.GlobalIntentValues;
import eu.ralvoza.readUtils.rfid.ReaderConfig;
import eu.ralvoza.readUtils.rfid.ReaderMessage;
import eu.ralvoza.readUtils.rfid.ReaderStatus;
import eu.ralvoza.readservicelibrary.OnLogger;
import eu.ralvoza.readservicelibrary.R;
import eu.ralvoza.readservicelibrary.rfid.interfaces.IWriteResultListener;
import eu.ralvoza.readservicelibrary.rfid.ui.AntennaPowerDialog;

import java.util.Locale;

public abstract class RfidLibraryService extends Service {

    private static final String TAG = RfidLibraryService.class.getSimpleName();
    /**
     * The same id is used for startForeground and for later updates, so each update replaces the
     * foreground notification in place.
     */
    private static int NTF_ID = 12;

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Null until onCreate runs; it is created once and kept for the life of the service.
     */
    private RFIDSdkManager rfidSDKManager;

    /**
     * Builds a custom RemoteViews layout. An empty or null status means no device and shows
     * placeholder dashes instead of numbers; battery and power are printed as whole percentages.
     */
    private Notification getServiceNotification(final String status, final int battery, final int power) {
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);

        if (TextUtils.isEmpty(status)) {
            contentView.setTextViewText(R.id.ntf_device, "Not connected");
            contentView.setTextViewText(R.id.ntf_battery, "-");
            contentView.setTextViewText(R.id.ntf_power, "-");
        } else {
            contentView.setTextViewText(R.id.ntf_device, status);
            // Locale.ROOT keeps the digits ASCII whatever the device language.
            contentView.setTextViewText(R.id.ntf_battery, String.format(Locale.ROOT, "%d %%", battery));
            contentView.setTextViewText(R.id.ntf_power, String.format(Locale.ROOT, "%d %%", power));
        }
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_service_ntf)
                        .setContent(contentView)
                        .setWhen(System.currentTimeMillis());

        return notificationBuilder.build();
    }

    private void updateServiceNotification(final ReaderStatus readerStatus) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int pwr = 0;
        // Negative power is shown as 0; otherwise it is scaled into the min..max range, so
        // currentPwr 200 with minPwr 100 and maxPwr 300 gives 50.
        if (readerStatus.currentPwr >= 0) {
            pwr = Utils.scaledPercentage(readerStatus.currentPwr, readerStatus.minPwr, readerStatus.maxPwr);
        }
        if (mNotificationManager != null) {
            mNotificationManager.notify(NTF_ID, getServiceNotification(readerStatus.name, readerStatus.batteryLevel, pwr));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system can receive a null intent; here it is only
        // logged.
        if (intent == null) {
            OnLogger.d(this, "OnStartCommand: null");
        } else {
            final String action = intent.getAction();
            if (action == null) {
                // Any intent without an action puts the service in the foreground with the
                // not-connected notification.
                startForeground(NTF_ID, getServiceNotification("", 0, 0));
            } else {
                OnLogger.d(this, "OnStartCommand: " + action);
                // Actions other than the local command are logged and otherwise ignored.
                if ("eu.ralvoza.readservice.actions.ACTION_CMD_LOCAL".equals(action)) {
                    // A missing CMD_KEY yields -1.
                    final int cmd = intent.getIntExtra("CMD_KEY", -1);
                    switch (cmd) {
                        case GlobalIntentValues.RF_CMD_SET_EPC_FILTERS: {
                            String epcFilter = intent.getStringExtra("EXT_1");
                            setEpcFilters(epcFilter);
                            break;
                        }


                        // Not gated on connection state; the CONNECTING message is broadcast
                        // before the attempt, and connectToDevice reports a failure itself.
                        case GlobalIntentValues.RF_CMD_CONNECT_TO: {
                            RfBroadcastSender.sendGenericMsg(RfidLibraryService.this, ReaderMessage.CONNECTING);
                            final String address = intent.getStringExtra("EXT_2");
                            connectToDevice(address);
                            break;
                        }
                        case GlobalIntentValues.RF_CMD_DISCONNECT:
                            disconnectDevice(RfidLibraryService.this);
                            break;
                        case GlobalIntentValues.RF_CMD_START_BRC_READ:
                            requestForScanBarcode();
                            break;
                        case GlobalIntentValues.RF_CMD_START_RF_USER_DATA_READ:
                            requestForUserDataContent();
                            break;
                        case GlobalIntentValues.RF_CMD_WRITE_TAG: {
                            String epcFilter = intent.getStringExtra("EXT_1");
                            String epcTarget = intent.getStringExtra("EXT_2");
                            // Only a failure is reported back, as a WRITE_EPC message; a
                            // successful write sends nothing from here.
                            writeEPConTag(epcFilter, epcTarget, new IWriteResultListener() {
                                @Override
                                public void onWriteResult(boolean success, String result) {
                                    if (!success)
                                        RfBroadcastSender.sendGenericMsg(RfidLibraryService.this, ReaderMessage.WRITE_EPC);
                                }
                            });
                            break;
                        }
                        case GlobalIntentValues.RF_CMD_SET_CONFIG: {
                            // The Bundle in EXT_1 is turned into a ReaderConfig before the
                            // connection check, so it is built even when it is then discarded.
                            this.setNewReaderConfiguration(new ReaderConfig(intent.getBundleExtra("EXT_1")));
                            break;
                        }
                        case GlobalIntentValues.RF_CMD_SET_FIND_EPC: {
                            String epc = intent.getStringExtra("EXT_1");
                            this.setEpcToFind(epc);
                            break;
                        }
                        case GlobalIntentValues.RF_CMD_REQUEST_UPDATE:
                            this.requestReaderStatusUpdate();
                            break;
                        case GlobalIntentValues.RF_CMD_RESET:
                            this.resetReader();
                            break;
                        case GlobalIntentValues.RF_CMD_SET_ANTENNA_PWR: {
                            // A missing EXT_1 passes -1 on to the manager.
                            int pwr = intent.getIntExtra("EXT_1", -1);
                            setAntennaPower(pwr);
                            break;
                        }
                        case GlobalIntentValues.RF_CMD_SHOW_PWR_MAN: {
                            ReaderStatus status = null;
                            // Needs a connected manager; otherwise status stays null and only a
                            // toast is shown.
                            if (rfidSDKManager != null && rfidSDKManager.isConnected())
                                status = rfidSDKManager.getReaderStatus();
                            if (status == null) {
                                Toast.makeText(this, R.string.pow_device_not_connected_msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Intent serverIntent = new Intent(this, AntennaPowerDialog.class);
                                serverIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // NEW_TASK is needed to start an activity from a Service context,
                                // and CLEAR_TOP closes any activities above an existing instance
                                // of the dialog.
                                serverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                serverIntent.putExtra("POW_ST", status.createBundle());
                                startActivity(serverIntent);
                            }
                            break;
                        }
                        case GlobalIntentValues.RF_SERVICE_UPD_STATUS: {
                            // Sent by RFIDSdkManager.notifyService on connect, disconnect and
                            // status requests; this case only touches the notification.
                            ReaderStatus r = new ReaderStatus(intent.getBundleExtra("EXT_1"));
                            updateServiceNotification(r);
                        }
                    }
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, possibly with
        // the null intent handled above.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service only through started intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OnLogger.d(this, "onCreate");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Built once per service instance, and the subclass chooses which reader driver is used.
        rfidSDKManager = createSdkManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OnLogger.d(this, "onDestroy");
        // Disconnects only if the manager still reports a connection.
        disconnectDevice(this);
    }

    private void connectToDevice(String address) {
        OnLogger.d(TAG, "Connecting to " + address);
        // getRemoteDevice throws on a missing address, so only look it up when one is given
        BluetoothDevice device = TextUtils.isEmpty(address) ? null : mBluetoothAdapter.getRemoteDevice(address);

        // Any missing piece is reported as a failed connection, with "ND" as the device name.
        if (TextUtils.isEmpty(address) || rfidSDKManager == null || device == null) {
            RfBroadcastSender.deviceFailedToConnect(this, "ND", address);
            OnLogger.e(TAG, "Unable to obtain BluetoothDevice!");
        } else {
            // A connected manager ignores the request even when the address differs from the
            // current device.
            if (rfidSDKManager.isConnected()) {
                OnLogger.d(TAG, "Service already connected");
            } else {
                rfidSDKManager.connect(this, device);
            }
        }
    }

    private void disconnectDevice(Context context) {
        // The empty description is used only in the log line.
        if (!this.checkForDeviceDisconnected("")) {
            rfidSDKManager.disconnect(context);
        }
    }

    private void requestForUserDataContent() {
        if (!this.checkForDeviceDisconnected("Scan For UserData Content")) {
            rfidSDKManager.scanForUserDataContent();
        }
    }

    private void requestForScanBarcode() {
        if (!this.checkForDeviceDisconnected("Scan For Barcode")) {
            rfidSDKManager.scanForBarcodeRead();
        }
    }

    private void requestReaderStatusUpdate() {
        if (!this.checkForDeviceDisconnected("ReaderStatusUpdate")) {
            rfidSDKManager.notifyReaderStatus();
        }
    }

    private void setAntennaPower(final int powerDB) {
        if (!this.checkForDeviceDisconnected("set Antenna Power")) {
            rfidSDKManager.setAntennaPower(powerDB);
        }
    }

    private void resetReader() {
        if (!this.checkForDeviceDisconnected("Reset Reader")) {
            rfidSDKManager.resetReader();
        }
    }

    private void writeEPConTag(String filterEPC, String newEPC, IWriteResultListener listener) {
        if (!this.checkForDeviceDisconnected("Writing TAG")) {
            rfidSDKManager.writeEPC(filterEPC, newEPC, listener);
        }
    }

    private void setNewReaderConfiguration(final ReaderConfig readerConfig) {
        if (!this.checkForDeviceDisconnected("Set reader config")) {
            rfidSDKManager.setReaderConfig(readerConfig);
        }
    }

    private void setEpcToFind(final String EPCFilter) {
        if (!this.checkForDeviceDisconnected("Setting EPC to find")) {
            rfidSDKManager.setEpcToFind(EPCFilter);
        }
    }

    private void setEpcFilters(final String epcRegexFilter) {
        if (!this.checkForDeviceDisconnected("Setting EPC filters")) {
            rfidSDKManager.setEpcFilters(epcRegexFilter);
        }
    }

    /**
     * Returns true, after logging desc, when there is no manager or it is not connected; every
     * private wrapper above calls it first and skips the manager call when it returns true.
     */
    private boolean checkForDeviceDisconnected(String desc) {
        boolean result = false;
        if ((rfidSDKManager == null) || !rfidSDKManager.isConnected()) {
            OnLogger.d(TAG, "Device disconnected --> " + desc);
            result = true;
        }
        return result;
    }

    /**
     * Called once from onCreate; the returned manager receives every command.
     */
    protected abstract RFIDSdkManager createSdkManager();
}
