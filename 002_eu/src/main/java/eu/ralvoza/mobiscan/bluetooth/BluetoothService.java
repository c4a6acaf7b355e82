/*
 * Runs an Android service that owns a BluetoothHelper, turns the helper's handler messages into
 * app-wide broadcasts, and keeps trying to reach a bonded interface device. onStartCommand creates
 * the helper once, starts it when idle and launches a single background search thread. That thread
 * checks the helper's state about every six seconds. When the helper is listening, the thread
 * connects to the first bonded device whose name matches a configured prefix. The handler and the
 * thread both write the shared state field, and bound clients use LocalBinder to send text while
 * connected.
 */
package eu.ralvoza.mobiscan.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.common.core.logging.ActivityLogger;
import eu.ralvoza.mobiscan.R;

import java.nio.charset.Charset;

public class BluetoothService extends Service {
    private final IBinder binder = new LocalBinder();
    private StringBuffer outBuffer;
    /**
     * Mirrors the helper's state as reported through the handler, and is also reset to STATE_NONE
     * by the search thread; getState returns it.
     */
    private ConnectionState state = ConnectionState.STATE_NONE;
    /**
     * Set only by message code 4 and sent in every status broadcast, so it is null until a device
     * name has arrived.
     */
    private String connectedName = null;
    /**
     * Written by the search thread from the matched bonded device and read by connectToDevice to
     * look up the remote device.
     */
    private String deviceAddress = null;
    private String deviceName = null;
    private BluetoothAdapter adapter = null;
    private BluetoothHelper connection = null;
    /**
     * Volatile because the main thread writes it in onStartCommand and onDestroy while the search
     * thread polls it.
     */
    private volatile boolean searchStarted = false;
    /**
     * True only while connectToDevice is inside the helper's connect call;
     * turnOffAutomaticConnection polls it.
     */
    private volatile boolean connectInProgress = false;
    /**
     * Static, so it is shared by every instance and by setAutoConnect. Clearing it makes the
     * search loop and its sleep loop exit at their next check.
     */
    public static volatile boolean autoConnect = true;  //Attivo = true

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * these cases run there rather than on the helper's threads. The codes are 1 state change, 2
     * read, 3 write, 4 device name, 5 toast and 6 connection failure.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getLogger().log("MESSAGE_STATE_CHANGE: " + msg.arg1);

                    // fromValue maps arg1 to an enum, for example 3 to STATE_CONNECTED, which
                    // updates state and broadcasts it. An arg1 of -1 gives STATE_NULL, which has
                    // no case here, so state stays unchanged.
                    switch (ConnectionState.fromValue(msg.arg1)){
                        case STATE_CONNECTED:
                            state = ConnectionState.STATE_CONNECTED;
                            broadcastStatusChange(state);
                            break;
                        case STATE_CONNECTING:
                            state = ConnectionState.STATE_CONNECTING;
                            broadcastStatusChange(state);
                            break;
                        case STATE_LISTEN:
                            state = ConnectionState.STATE_LISTEN;
                            broadcastStatusChange(state);
                            break;
                        case STATE_NONE:
                            state = ConnectionState.STATE_NONE;
                            broadcastStatusChange(state);
                            break;
                    }
                    break;
                case 3:
                    // Write echoes are only logged, decoded with the platform default charset.
                    byte[] writeBuf = (byte[]) msg.obj;
                    String writeMessage = new String(writeBuf);
                    getLogger().log("MESSAGE_WRITE: " + writeMessage);
                    break;
                case 2:
                    byte[] readBuf = (byte[]) msg.obj;
                    // Only the first arg1 bytes of the buffer are valid. CP1252 is single-byte, so
                    // the decoded text has exactly arg1 characters.
                    String readMessage = new String(readBuf, 0, msg.arg1, Charset.forName("CP1252"));
                    getLogger().log("MESSAGE_READ: " + readMessage);
                    BluetoothService.this.broadcastNewMessage(readMessage);
                    break;
                case 4:
                    getLogger().log("MESSAGE_DEVICE_NAME: " + msg.getData().getString("device_name"));
                    // Kept so that later status broadcasts can carry the connected device's name.
                    connectedName = msg.getData().getString("device_name");
                    Toast.makeText(getApplicationContext(), BluetoothService.this.getString(R.string.bt_connected_to) + " " + connectedName, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    getLogger().log("MESSAGE_UNABLE_CONNECT_DEVICE: " + msg.getData().getString("toast"));
                    // Passes the helper's toast text on to listeners instead of showing it.
                    broadcastConnectionFailed(msg.getData().getString("toast"));
                    break;

            }
        }
    };
    private ActivityLogger logger = new ActivityLogger(this);

    private void broadcastConnectionFailed(String msg){
        Intent intent = new Intent("gf.eu.aton.bluetooth.intent.bluetoothStatusDidConnectionFailed");
        intent.putExtra("gf.eu.aton.bluetooth.intent.bluetoothStatusDidConnectionFailed.msg", msg);
        sendBroadcast(intent);
    }

    private void broadcastNewMessage(String msg){
        Intent intent = new Intent("gf.eu.aton.bluetooth.intent.bluetoothGetNewMsg");
        intent.putExtra("gf.eu.aton.bluetooth.intent.bluetoothGetNewMsg.msg", msg);
        sendBroadcast(intent);
    }

    private void broadcastStatusChange(ConnectionState status){
        Intent intent = new Intent("gf.eu.aton.bluetooth.intent.bluetoothStatusDidChange");
        // Despite the key suffix, this extra carries connectedName, the name received with message
        // code 4.
        intent.putExtra("gf.eu.aton.bluetooth.intent.bluetoothStatusDidChange.macAddress", connectedName);
        intent.putExtra("gf.eu.aton.bluetooth.intent.bluetoothStatusDidChange.status", status.getValue());
        sendBroadcast(intent);
    }

    /**
     * Callers must skip devices with a null name first, since getName is dereferenced. Returns
     * true on the first of the ten prefix resources that the name starts with.
     */
    private boolean isInterfaceDevice(BluetoothDevice f)
    {
        return f.getName().startsWith(getString(R.string.bt_interface_prefix)) ||
                f.getName().startsWith(getString(R.string.bt_interface_prefix2)) ||
                f.getName().startsWith(getString(R.string.bt_interface_prefix3)) ||
                f.getName().startsWith(getString(R.string.bt_interface_prefix4)) ||
                f.getName().startsWith(getString(R.string.bt_interface_prefix5)) ||
                f.getName().startsWith(getString(R.string.bt_interface_prefix6)) ||
                f.getName().startsWith(getString(R.string.bt_interface_prefix7)) ||
                f.getName().startsWith(getString(R.string.bt_interface_prefix8)) ||
                f.getName().startsWith(getString(R.string.bt_interface_prefix9)) ||
                f.getName().startsWith(getString(R.string.bt_interface_prefix10));
    }

    private void connectToDevice() {
        BluetoothDevice device = null;
        // deviceAddress is set by the search thread just before each call.
        if (deviceAddress != null) {
            device = adapter.getRemoteDevice(deviceAddress);
        }

        Log.i("Connection", "Trying to connect: " + device.getName() + "|"+autoConnect + "|" + device.getType());
        // LE-only devices go through connectLE. Every other type, including dual-mode devices,
        // uses the classic connect.
        if (autoConnect && device != null) {
            int deviceType = device.getType();
            connectInProgress = true;
            if (deviceType == BluetoothDevice.DEVICE_TYPE_LE) {
                connection.connectLE(device);
            } else {
                connection.connect(device, true);
            }
            connectInProgress = false;
        }
    }

    private ActivityLogger getLogger() {
        return logger;
    }

    /**
     * Static, so it changes behaviour for the running search thread of any instance.
     */
    public static void setAutoConnect(boolean connect)
    {
        autoConnect = connect;
    }

    /**
     * searchStarted is set before the thread starts and cleared only when the service is destroyed,
     * which ends the thread, so at most one search thread is launched per service instance.
     */
    private void startSearchThread(){
        searchStarted = true;
        new Thread(){
            private void updateState(boolean trovato){
                if(!trovato){
                    BluetoothService.this.state = ConnectionState.STATE_NONE;
                    BluetoothService.this.broadcastStatusChange(state);
                }
            }

            @Override
            public void run(){
                Log.i("Connection", "Thread ricerca START");
                boolean trovato = true;
                // Step 1 enable thread
                while (BluetoothService.autoConnect && searchStarted) {
                    Log.i("Connection", "Bluetooth state:" + connection.getState());

                    //Step 2 search bonded devices
                    if (connection.getState().equals(ConnectionState.STATE_LISTEN)) {
                        trovato = false;
                        // The device fields are cleared first, so that if no bonded device
                        // matches, getDeviceName returns "" instead of a stale name.
                        deviceAddress = null;
                        deviceName = null;
                        for (BluetoothDevice f : BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray(new BluetoothDevice[0])) {
                            if(f.getName() == null) continue;

                            if (isInterfaceDevice(f)) {
                                deviceAddress = f.getAddress();
                                deviceName = f.getName();
                                connectToDevice();
                                trovato = true;
                                break;
                            }
                        }
                    } else if (connection.getState().equals(ConnectionState.STATE_CONNECTED) || connection.getState().equals(ConnectionState.STATE_CONNECTING)){
                        // While connecting or connected, a rescan happens only if the previous
                        // pass found no matching device.
                        if(!trovato) {
                            for (BluetoothDevice f : BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray(new BluetoothDevice[0])) {
                                if(f.getName() == null) continue;

                                if (isInterfaceDevice(f)) {
                                    deviceAddress = f.getAddress();
                                    deviceName = f.getName();
                                    connectToDevice();
                                    trovato = true;
                                    break;
                                }
                            }
                        }
                    }

                    //Step 3 wait for new connection or new search
                    try {
                        // Broadcasts STATE_NONE only when this pass found no match, once before
                        // and once after the wait.
                        updateState(trovato);
                        // 20 sleeps of 300 ms give roughly 6 s between passes, cut short once
                        // autoConnect goes false or the service is destroyed.
                        int sleeps = 20;
                        while ((BluetoothService.autoConnect) && searchStarted && (sleeps > 0)) {
                            Thread.sleep(300);
                            sleeps = sleeps - 1;
                        }
                        updateState(trovato);

                    } catch (InterruptedException e) {
                            // An interrupt clears the static autoConnect, which ends the outer
                            // loop and disables auto-connection for every instance.
                            Log.i("Connection", "Exception thread: isActive = false");
                            BluetoothService.autoConnect = false;
                    }

                }
            }
        }.start();
    }

    private void enableAutoConnection() {
        Log.i("Connection", "+++");
        Log.i("Connection", "Turn on automatic connection");
        Log.i("Connection", "+++");
        // autoConnect is set before the thread starts, so its while condition is already true on
        // the first check.
        BluetoothService.autoConnect = true;
        startSearchThread();
    }

    public BluetoothService() {
    }

    /**
     * Returned from onBind so that clients in the same process can call the service's methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        adapter = BluetoothAdapter.getDefaultAdapter();

        // Without an adapter the service stops itself, because connectToDevice later depends on
        // adapter.
        if (adapter == null) {
            Toast.makeText(this, R.string.bt_not_available, Toast.LENGTH_LONG).show();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the search thread leave both of its loops within about 300 ms.
        searchStarted = false;

        if (connection != null) {
            connection.stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The helper and buffer are created only on the first start command, so repeated starts
        // reuse the same connection.
        if (connection == null) {
            connection = new BluetoothHelper(this, handler);
            outBuffer = new StringBuffer("");
        }

        // Only an idle helper is started. A listening or connected helper is left alone.
        if (connection.getState().equals(ConnectionState.STATE_NONE)) {
            connection.start();
        }

        // Guarantees that only one search thread is launched, however many start commands arrive.
        if (!searchStarted) {
            enableAutoConnection();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public String getDeviceName()
    {
        // Returns "" when no device has matched yet or the last listening pass found none.
        if (deviceName == null) return "";
        return deviceName;
    }

    public ConnectionState getState() {
        return state;
    }

    public void sendMessage(String message) {
        // Requires onStartCommand to have run, because connection is created there. When not
        // connected, it returns silently and drops the message.
        if (!connection.getState().equals(ConnectionState.STATE_CONNECTED)) {
            return;
        }

        if (message.length() > 0) {
            // Encoded with the platform default charset, unlike incoming data, which is decoded as
            // CP1252.
            byte[] send = message.getBytes();
            connection.write(send);

            // outBuffer is cleared only after a non-empty write.
            outBuffer.setLength(0);
        }
    }

    /**
     * Same checks as sendMessage, but shows a toast when not connected.
     */
    public void sendMessageChecked(String message) {
        // Unlike sendMessage, it leaves outBuffer untouched.
        if (connection.getState().equals(ConnectionState.STATE_CONNECTED)) {
            if (message.length() > 0) {
                byte[] send = message.getBytes();
                connection.write(send);
            }
        } else {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean turnOffAutomaticConnection()
    {
        Log.i("Connection", "TurnOffAutomaticConnection()");
        // Waits once for 500 ms if a connect is in progress, then returns the flag as it stands.
        // True means a connect was still running after the wait.
        if (connectInProgress) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                connectInProgress = false;
            }
        }

        return connectInProgress;
    }

}
