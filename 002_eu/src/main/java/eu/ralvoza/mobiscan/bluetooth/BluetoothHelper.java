/*
 * Manages one device link at a time, either a classic RFCOMM socket or a GATT connection, and
 * turns incoming bytes into length-prefixed frames posted to the Handler as message 2, alongside
 * state changes (message 1), echoed socket writes (3), the connected device name (4) and failure
 * or loss toasts (6). connect() runs ConnectThread, whose success hands the socket through
 * connected() to ConnectedThread; connectLE() builds ConnectLEThread, whose gattCallback drives
 * service discovery, indication setup and frame reassembly. Every outgoing LE operation passes
 * through writeQueue and writeReady so that only one GATT request is pending, each completion
 * callback releasing the next. The connection state is shared by all threads, and any failure or
 * loss calls start(), which tears every link down and returns to listening. Frame codes, progress,
 * battery text and the secondary prolunga GATT handles are kept in public static fields.
 */
package eu.ralvoza.mobiscan.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import app.common.core.logging.ActivityLogger;
import app.fitting.label.ProtocolParser;
import app.sdr.WeldTimeCalculator;

import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.ui.BarcodeReaderActivityWeldinair;
import eu.ralvoza.mobiscan.ui.FusionPreparationTopActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;

/**
 * Sets up and manages classic Bluetooth (RFCOMM) and Bluetooth LE
 * connections and forwards the received frames to a Handler.
 */
@SuppressLint("NewApi")
public class BluetoothHelper {

    /**
     * Byte count parsed from the digits in front of an <A004> tag on the LE path; static, so it is
     * shared by every instance.
     */
    public static int totalBytes;
    /**
     * Set to 1 when an LE packet contains S001 and back to 0 once the battery reading has been
     * sent; only while it is 1 does prolungaCallback forward the reading.
     */
    public static int prolungaMode=0;
    /**
     * Percentage text from 0 to 100 written by updateProgress for each LE packet after a TOP
     * header; it drops to 0 once more packets arrive than frameValue announced.
     */
    public static String progressPercent;
    /**
     * Battery level wrapped as <ec>value</ec>, built in prolungaCallback.onCharacteristicRead and
     * sent over the main LE link.
     */
    public static String ecString;
    /**
     * Found on a prolunga GATT after discovery and shared by both prolunga callbacks, so the
     * second link overwrites what the first found.
     */
    public static BluetoothGattCharacteristic batteryCharacteristic;
    public static BluetoothGattService batteryService;
    /**
     * Secondary GATT links opened when S001 arrives: the first while
     * BarcodeReaderActivityWeldinair.pendingReset is false, the second once it is true; each
     * callback nulls its own field on disconnect.
     */
    public static BluetoothGatt prolungaGatt;
    public static BluetoothGatt prolungaGatt2;
    public static int prolungaState;
    /**
     * Bytes of ecString; positions 4 and 6 are turned into ecFirstByte and ecSecondByte.
     */
    private byte[] ecBytes;
    /**
     * Decimal value of the first byte after <ec>, e.g. "55" when the reading starts with the
     * character 7.
     */
    public static String ecFirstByte;
    /**
     * flipDigit of the decimal value of byte 6 of ecBytes: "5" only when that byte is zero, "0"
     * otherwise.
     */
    public static String ecSecondByte;
    // Member fields
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Receives every message of this class; the what codes are 1 state, 2 received frame, 3 bytes
     * sent on the socket, 4 device name, 6 toast.
     */
    private final Handler handler;

    /**
     * At most one of each thread is kept; connect(), connected(), start() and stop() cancel the
     * old one before replacing or clearing it, always under the instance lock.
     */
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private ConnectLEThread leThread;
    /**
     * Written only through the synchronized setState, but read without the lock by readFully,
     * bleConnectLoop and onServicesDiscovered on their own threads.
     */
    private ConnectionState state;
    private ActivityLogger logger;
    /**
     * True after <A001>, <A00X> or <A005> headers, false after <A002> or <A00M>; stored as
     * sharedTypeMachine by the two branches that run ProtocolParser.
     */
    private boolean isDownloadFromMSA;
    /**
     * Reset to 0 by each recognized header and then raised by 20 on every parseFirstPackage call,
     * so a header packet followed by two more leaves 60.
     */
    private int sharedCharCount;

    /**
     * Pending GATT requests (type 0 data, 1 read, 2 enable indications) drained one at a time by
     * processWriteQueue.
     */
    private WriteQueue writeQueue = new WriteQueue();
    /**
     * True when no GATT operation is outstanding; cleared before each request is issued and set
     * again by the descriptor, write or read callback, or when the request is refused.
     */
    private boolean writeReady = true;
    /**
     * Payload length of the LE frame being collected, derived from the digits in front of its tag.
     */
    private int expectedLength;
    /**
     * Bytes copied into receiveBuffer since the current frame started; reaching expectedLength
     * while writing is true delivers the frame.
     */
    private int receivedLength;
    /**
     * Allocated at each frame start with 40 bytes over expectedLength, because packets are copied
     * whole and the last one can run past the announced length.
     */
    private byte[] receiveBuffer;
    /**
     * Set when an <A004> header arrives over LE and never cleared here; from then on every packet
     * advances the progress counter.
     */
    private boolean topFrameSeen;

    /**
     * Packets counted since the last <A004> header; updateProgress compares it with frameValue.
     */
    private int progressCounter = 0;
    /**
     * Packet count announced by the last <A004> header, as text; null until such a header is seen,
     * which keeps updateProgress from running.
     */
    public static String frameValue;
    /**
     * Last tag chosen by selectFrameCode; kept across packets that match none of its rules.
     */
    public static String frameCode;

    // Unique UUID for this application
    private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Same value as sppUuid; only the socket factory call differs between the secure and insecure
     * paths.
     */
    private static final UUID insecureSppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Service that must exist on the LE device; if discovery does not find it the attempt is
     * reported as a failure.
     */
    private final static UUID leServiceUuid = UUID.fromString("0bd51666-e7cb-469b-8e4d-2742f1ba77cc");

    /**
     * Characteristic used both for outgoing writes and for incoming indications on the main LE
     * link.
     */
    private final static UUID leCharacteristicUuid = UUID.fromString("e7add780-b042-4876-aae1-112855353cc1");
    private final static UUID leCharacteristicAltUuid = UUID.fromString("e7add780-b042-4876-aae1-112855353cc2");
    // Client characteristic configuration descriptor
    private final static UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Needed for string resources, shared preferences and every connectGatt call.
     */
    private Context context;


    /**
     * Constructor. Prepares a new Bluetooth session.
     *
     * @param context The UI Activity Context
     * @param handler A Handler to send messages back to the UI Activity
     */
    public BluetoothHelper(Context context, Handler handler) {
        this.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Starts in STATE_NONE; nothing connects until connect() or connectLE() is called.
        state = ConnectionState.STATE_NONE;
        this.handler = handler;
        logger = new ActivityLogger(this);


    }

    /**
     * Parses WeldTimeCalculator.totalTime as an int and throws NumberFormatException when it is
     * not a plain integer; the totalBytes field plays no part.
     */
    public static int getTotalBytesCount(){
        return Integer.parseInt(WeldTimeCalculator.totalTime);
    }


    /**
     * Posts message 4 with the name under device_name, then sets STATE_CONNECTED, the state that
     * write(), writeLE() and readFully() need before they act.
     */
    private void onDeviceConnected(BluetoothDevice device) {
        Message msg = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
        Log.i("Connection", "Connected " + device.getName());
        Log.i("Connection","----------------------------------------------");

        setState(ConnectionState.STATE_CONNECTED);
    }

    /**
     * Reports the failure as toast message 6 and calls start(), which cancels every thread and
     * sets STATE_LISTEN; being synchronized, it waits for any other holder of the instance lock.
     */
    private synchronized void connectionFailed() {

        Log.i("Connection","Connection failed");
        Log.i("Connection","..............................");
        Message msg = handler.obtainMessage(6);
        Bundle bundle = new Bundle();
        bundle.putString("toast", context.getString(R.string.unable_connect_device));
        msg.setData(bundle);
        handler.sendMessage(msg);
        start();// Start the service over to restart listening mode
    }

    /**
     * GATT counterpart of connectionFailed; callers set STATE_NONE first, and start() then
     * replaces it with STATE_LISTEN and closes the GATT through closeGatt.
     */
    private synchronized void leConnectionFailed(){
        Log.i("Connection", "LE: impossibile collegarsi");
        Message msg = handler.obtainMessage(6);
        Bundle bundle = new Bundle();
        bundle.putString("toast", context.getString(R.string.unable_connect_device));
        msg.setData(bundle);
        handler.sendMessage(msg);
        start();
    }

    /**
     * Called from ConnectedThread when its stream fails; toasts the loss and calls start(), which
     * also cancels the calling thread's socket.
     */
    private synchronized void connectionLost() {
        Log.i("Connection", "Connection lost");
        Log.i("Connection","..............................");

        Message msg = handler.obtainMessage(6);
        Bundle bundle = new Bundle();
        bundle.putString("toast", context.getString(R.string.device_connection_lost));
        msg.setData(bundle);
        handler.sendMessage(msg);

        start();
    }

    /**
     * Called when the main GATT reports a disconnect, after the GATT has been closed and
     * STATE_NONE set.
     */
    private synchronized void leConnectionLost(){

        Log.i("Connection", "LE: connection lost");
        Log.i("Connection","..............................");

        Message msg = handler.obtainMessage(6);
        Bundle bundle = new Bundle();
        bundle.putString("toast", context.getString(R.string.device_connection_lost));
        msg.setData(bundle);
        handler.sendMessage(msg);

        start();
    }



    /**
     * Returns the tag last stored by selectFrameCode, or null before any LE frame header has been
     * seen.
     */
    public static String getFrameCode() {
        return frameCode;
    }

    /**
     * Holds one GATT connection: the constructor opens it, run() only waits in bleConnectLoop, and
     * all real work happens on the callbacks, which share the outer frame and queue fields without
     * locking.
     */
    private class ConnectLEThread extends Thread {
        private BluetoothGatt gatt;
        private final BluetoothDevice device;
        private BluetoothGattService leService;
        private BluetoothGattCharacteristic writeCharacteristic;
        private final int deviceType;
        private boolean writing = false;
        public ConnectLEThread(BluetoothDevice device) {
            this.device = device;
            this.deviceType = device.getType();

            // Only LE-only devices get a GATT; for other types gatt stays null, run() skips the
            // loop and handleCharacteristic returns at once.
            if (deviceType == BluetoothDevice.DEVICE_TYPE_LE) {
                int api = Build.VERSION.SDK_INT;
                // From API 23 the LE transport is requested explicitly; autoConnect false asks for
                // a direct connection attempt.
                gatt = (api >= Build.VERSION_CODES.M)
                        ? device.connectGatt(context, false, gattCallback,
                        BluetoothDevice.TRANSPORT_LE)
                        : device.connectGatt(context, false, gattCallback);
            }



        }

        /**
         * Resets the download counters on <A001>, <A00X> or <A005>, on <A002>, or on <A00M> only
         * while calcProtocolsCNC is set, stores the machine type and parser results in
         * shared_chars, and always adds 20 to sharedCharCount. writing is set true on entry and
         * cleared only by a matched header, so an unmatched packet makes onCharacteristicChanged
         * skip frame-start detection for it.
         */
        @SuppressLint("NewApi")
        private void parseFirstPackage(String psubstring) {

            SharedPreferences shared_chars = context.getSharedPreferences("shared_chars", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared_chars.edit();


            SharedPreferences calc_protocols=context.getSharedPreferences("calc_protocols_cnc", Context.MODE_PRIVATE);
            // One-shot flag: handling an <A00M> header clears it below, so later <A00M> packets
            // only update the counter.
            boolean calcProto=calc_protocols.getBoolean("calcProtocolsCNC",false);

            writing=true;

            // contains rather than startsWith, because the tag follows the length digits in the
            // packet.
            if (psubstring.contains("<A001>")) {

                receivedLength=0;
                writing=false;
                sharedCharCount=0;
                isDownloadFromMSA=true;
            }
            else if (psubstring.contains("<A00X>") || psubstring.contains("<A005>")) {
                Log.i("development", "parseFirstPackage BTHelper "+ receivedLength);
                receivedLength=0;
                writing=false;
                sharedCharCount=0;
                isDownloadFromMSA=true;
                // ProtocolParser fills initialByte and numberOfProtocols from this header, and
                // both are stored under sharedInitialByte and sharedNumberOfProtocols.
                ProtocolParser protocol=new ProtocolParser();
                protocol.parseFirstPackage(psubstring);
                editor.putInt("sharedInitialByte",protocol.initialByte);
                editor.putInt("sharedNumberOfProtocols",protocol.numberOfProtocols);

                editor.putBoolean("sharedTypeMachine",isDownloadFromMSA);

            }
            else if (psubstring.contains("<A002>")) {
                isDownloadFromMSA=false;
                sharedCharCount=0;

                receivedLength=0;

                writing=false;

            }
            else if (psubstring.contains("<A00M>") && calcProto==true) {
                ProtocolParser protocol=new ProtocolParser();
                isDownloadFromMSA=false;

                protocol.parseCncPackage(psubstring);


                Log.i("development", "in btHelper isDownloadFromMSA " + isDownloadFromMSA);

                sharedCharCount=0;

                receivedLength=0;

                writing=false;


                // Same preferences file read at the top; clearing the flag makes the <A00M> branch
                // run once per time the flag is set.
                SharedPreferences calc_protocols_cnc=context.getSharedPreferences("calc_protocols_cnc", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = calc_protocols_cnc.edit();
                editor1.putBoolean("calcProtocolsCNC",false);
                editor1.apply();

                editor.putInt("sharedInitialByte",protocol.initialByte);
                editor.putInt("sharedNumberOfProtocols",protocol.numberOfProtocols);


                editor.putBoolean("sharedTypeMachine",isDownloadFromMSA);

            }

            // Runs for every call, matched or not; after a matched header the total restarts at
            // 20.
            sharedCharCount+=20;
            editor.putInt("sharedChars",sharedCharCount);

            // apply() commits asynchronously, so a reader on another thread can briefly see the
            // previous values.
            editor.apply();
        }

        /**
         * Read from the default preferences on every packet; false when the key is unset.
         */
        private boolean shouldCheckDownload() {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getBoolean("check_download", false);
        }

        /**
         * True when the text begins with one of the tags, or contains <A004> or <A00F> anywhere;
         * callers pass the packet with its leading characters cut, and the result becomes writing,
         * which gates delivery of the frame.
         */
        private boolean isKnownFrame(String pchar) {
            if (
                            pchar.startsWith("<A001>")
                            || pchar.startsWith("<A00X>")
                            || pchar.startsWith("<A002>")
                            || pchar.startsWith("<A003>")
                            || pchar.contains("<A004>")
                            || pchar.startsWith("<A00M>")
                            | pchar.contains("<A00F>")
                            || pchar.startsWith("<B001>")
                            || pchar.startsWith("<B002>")
                            || pchar.startsWith("<B003>")
                            || pchar.startsWith("<Wn>")
                            || pchar.startsWith("<Wa>")
                            || pchar.startsWith("<WB>")
                            || pchar.startsWith("<C002>")
                            || pchar.startsWith("<Wm>")) {
                return true;
            }
            return false;
        }

        /**
         * Groups tags into MSA, CNC or TOP, testing the groups in that order, so a packet holding
         * tags of two groups gets the first; empty for anything else. The group decides how many
         * leading characters are cut before isKnownFrame.
         */
        private String frameType(String pchar) {
            if (pchar.contains("<A001>")
                    || pchar.contains("<A003>")
                    || pchar.contains("<A00X>")
                    || pchar.contains("<A00F>")
                  )
            {
                return "MSA";
            }
            else if (pchar.contains("<A002>")
                    || pchar.contains("<Wa>")
                    || pchar.contains("<A00M>"))
            {
                return "CNC";
            }
            else if (pchar.contains("<C002>")
                    || pchar.contains("<WB>")
                    || pchar.contains("<A004>")
                )
            { return "TOP"; }
            return "";
        }

        /**
         * Returns the index of the first tag found by a fixed priority, not by position: a packet
         * holding <A004> before <A002> yields the <A002> index. -1 means no tag; otherwise the
         * index also counts the length characters in front of the tag.
         */
        private int findFrameStart(String pchar) {
            int idx=pchar.indexOf("<A001>");
            if (idx==-1) {
                idx=pchar.indexOf("<A002>");
            }
            if (idx==-1) {
                idx=pchar.indexOf("<A004>");
            }
            if (idx==-1) {
                idx=pchar.indexOf("<A003>");
            }
            if (idx==-1) {
                idx=pchar.indexOf("<A00X>");
            }
            if (idx==-1) {
                idx=pchar.indexOf("<A00M>");
            }
            if (idx==-1) {
                idx=pchar.indexOf("<A00F>");

            }
            if (idx==-1) {
                idx = pchar.indexOf("<B001>");
            }
            if (idx==-1) {
                idx = pchar.indexOf("<B002>");
            }
            if (idx==-1) {
                idx = pchar.indexOf("<B003>");
            }
            if (idx==-1) {
                idx = pchar.indexOf("<Wn>");
            }
            if (idx==-1) {
                idx = pchar.indexOf("<WB>");
            }
            if (idx==-1) {
                idx = pchar.indexOf("<Wa>");
            }
            if (idx==-1) {
                idx = pchar.indexOf("<C002>");
            }
            if (idx==-1) {
                idx = pchar.indexOf("<Wm>");
            }

            return idx;
        }

        /**
         * Maps the packet to a canonical tag: <Wn> gives <A001>, <Wa> gives <A002>, <WB> or <A004>
         * gives <A004>, anything else keeps frameCode. For an <A004> packet once topFrameSeen is
         * set, it also turns the leading byte count into a packet count and restarts progress.
         */
        public String selectFrameCode(String pchar){
            if ( topFrameSeen && pchar.contains("<A004>") ) {

                // leading number is the byte count, progress counts 20-byte packets from this first one
                String[] data = pchar.split("<");
                // Expects the text before the first < to be a bare integer; anything else throws
                // NumberFormatException out of the caller, which at the TOP call site is not
                // inside a try.
                int count=Integer.parseInt(data[0]);
                // Ceiling division into 20-byte packets: 45 bytes give (45+19)/20 = 3, 40 bytes
                // give 2.
                int frameValueTotalBytes=(count+19)/20;
                frameValue= String.valueOf(frameValueTotalBytes);
                progressCounter=0;



            }
                // The only rule tested with startsWith, so <Wn> must open the passed text.
                if (pchar.startsWith("<Wn>")) {
                    frameCode = "<A001>";
                    return frameCode;
                }else if (pchar.contains("<Wa>")) {
                    frameCode = "<A002>";
                    return frameCode;
                }else if (pchar.contains("<WB>")
                        ||
                        pchar.contains("<A004>") ) { //TOP
                    frameCode = "<A004>";
                    return frameCode;
                }
            return frameCode;
        }



        /**
         * Queues an indication-enable request only when the characteristic advertises notify, then
         * kicks the queue; indicate is passed through to WriteQueue unchanged.
         */
        public void handleCharacteristic(BluetoothGattCharacteristic pchar, boolean indicate) {
            if ( gatt == null ) return;

            int cprop = pchar.getProperties();
            final int mask = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
            // PROPERTY_NOTIFY is a single bit, so > 0 is a plain bit test.
            if ( (cprop & mask) > 0 ) {
                writeQueue.enqueueCharacteristic(pchar, indicate);
            }
            processWriteQueue();

        }

        /**
         * Invoked on a Bluetooth callback thread, not on this thread, and touches the outer frame
         * and queue fields with no lock.
         */
        private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

            // Advances progressCounter and sets progressPercent to 100*counter/frameValue: with
            // frameValue 4 the packets give 25, 50, 75, 100 and a fifth gives 0; frameValue 0 also
            // gives 0 because the counter is already 1.
            private void updateProgress() {

                int framevalueInt=Integer.parseInt(frameValue);
                progressCounter++;

                if (framevalueInt >= progressCounter) {
                    int progress=100*progressCounter/framevalueInt;
                    progressPercent = String.valueOf(progress);
                }
                else {
                    progressPercent = String.valueOf(0);
                }

            }

            // Works on the stored gatt rather than the parameter. Connected starts discovery;
            // disconnected closes the GATT, sets STATE_NONE and reports a loss. The 133 and 62
            // status checks are reached only when the new state is neither connected nor
            // disconnected.
            public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
                if ( newState == BluetoothProfile.STATE_CONNECTED ) {
                    // onServicesDiscovered continues the setup once discovery completes.
                    ConnectLEThread.this.gatt.discoverServices();
                } else if ( newState == BluetoothProfile.STATE_DISCONNECTED ) {
                    if ( ConnectLEThread.this.gatt != null) {
                        ConnectLEThread.this.gatt.close();
                    }
                    setState(ConnectionState.STATE_NONE);
                    leConnectionLost();

                } else if ( status == 133 || status == 62) {
                    if ( ConnectLEThread.this.gatt != null) {
                        ConnectLEThread.this.gatt.close();
                    }
                    setState(ConnectionState.STATE_NONE);
                    leConnectionFailed();
                }
            }

            // A failed discovery returns without touching the state, so bleConnectLoop keeps
            // waiting. On success the service and the characteristic must both exist, each missing
            // piece being reported as a failure; then indications are enabled, priority is raised,
            // the device is declared connected and <A999> is sent.
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if ( status != BluetoothGatt.GATT_SUCCESS ) {
                    return;
                }
                if ( ConnectLEThread.this.gatt == null || gatt == null ) {
                    setState(ConnectionState.STATE_NONE);
                    leConnectionFailed();
                    return;
                }
                try {
                    leService = ConnectLEThread.this.gatt.getService(leServiceUuid);
                } catch (RuntimeException e) {
                    Log.i("exception", "15");
                    setState(ConnectionState.STATE_NONE);
                    leConnectionFailed();
                    return;
                }
                if (leService == null) {
                    setState(ConnectionState.STATE_NONE);
                    leConnectionFailed();
                    return;
                }
                writeCharacteristic = leService.getCharacteristic(leCharacteristicUuid);
                if ( writeCharacteristic == null ) {
                    setState(ConnectionState.STATE_NONE);
                    leConnectionFailed();
                    return;
                }
                // Sets CONNECTING and then tests for it, so the block runs unless another thread
                // changed the state in between.
                setState(ConnectionState.STATE_CONNECTING);
                if (state.equals(ConnectionState.STATE_CONNECTING) ) {
                    writeCharacteristic.setWriteType( BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    // The descriptor is written here directly and queued again by
                    // handleCharacteristic; if the GATT is still busy with the first write,
                    // processWriteQueue requeues the second until onDescriptorWrite frees the
                    // queue.
                    BluetoothGattDescriptor descriptor = writeCharacteristic.getDescriptor(descriptorUuid);
                    if (ConnectLEThread.this.gatt != null) {
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            ConnectLEThread.this.gatt.writeDescriptor(descriptor);
                        }
                    }
                    ConnectLEThread.this.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    handleCharacteristic(writeCharacteristic, true);
                    // Posts the device name and sets STATE_CONNECTED, which ends bleConnectLoop
                    // and lets write() and writeLE() reach this thread.
                    onDeviceConnected(device);
                    // First outgoing packet on the link; sendBytes pads it to 20 bytes and queues
                    // it behind the descriptor request.
                    sendBytes("<A999>".getBytes());
                }


            }

            // Frees the queue whatever the status, so a failed descriptor write does not stall
            // later requests.
            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                writeReady = true;
                processWriteQueue();
            }

            // Reassembles frames from indication packets. A packet with a tag starts a frame: the
            // digits before the tag give its length, the buffer is reset and writing records
            // whether the tag is known. Each packet, the header from its tag onward, is appended,
            // and once receivedLength reaches expectedLength while writing is true the buffer is
            // posted as message 2. Side paths handle S001 battery relay, header bookkeeping
            // through parseFirstPackage, the C002 monitor flag and TOP progress.
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic
                    characteristic) {
                if (characteristic == null)
                    return;

                byte[] data = characteristic.getValue();


                String frame="";

                // US-ASCII decoding yields one char per byte, so string indexes match byte indexes
                // into data, which the arraycopy below depends on.
                String pchar=new String(data, 0, data.length, Charset.forName("US-ASCII"));
                // just to register data received over Bluetooth
                Log.i("bthelper", "BluetoothHelper->|" + pchar + "|<-" + pchar.length());

                // S001 drops any open first prolunga link and opens a GATT to a fixed hardware
                // address; pendingReset, set once the first reading has been sent, decides which
                // of the two callbacks is used.
                if(pchar.contains("S001")){

                    prolungaMode=1;
                    prolungaState=0;

                    Log.i("prolunga", "Ho ricevuto S001 da MSA");

                    if(prolungaGatt!=null){

                        Log.i("prolunga", "Mi devo disconnettere da prolunga");
                        prolungaGatt.disconnect();
                        prolungaGatt.close();
                        prolungaGatt=null;
                    }

                    if(!BarcodeReaderActivityWeldinair.pendingReset) {
                        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice("88:6B:0F:A5:F8:15");
                        if (BluetoothAdapter.checkBluetoothAddress("88:6B:0F:A5:F8:15")) {
                            prolungaGatt = device.connectGatt(context, false, prolungaCallback);
                            Log.i("prolunga", "Mi collego alla prolunga");
                            // Called right after connectGatt, before the link is up; the callback
                            // calls discoverServices again on STATE_CONNECTED.
                            prolungaGatt.discoverServices();
                        }
                    }else if(prolungaGatt2==null) {
                        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice("88:6B:0F:A5:F8:15");
                        if (BluetoothAdapter.checkBluetoothAddress("88:6B:0F:A5:F8:15")) {
                            prolungaGatt2 = device.connectGatt(context, false, prolungaCallback2);
                            Log.i("prolunga", "Mi collego alla prolunga la seconda volta");
                            prolungaGatt2.discoverServices();
                        }

                    }
                }

                // With check_download on, every packet lacking these tags goes to
                // parseFirstPackage, so continuation packets add 20 each and headers such as
                // <A00X>, <A00M> or <A004> are parsed here too.
                if (shouldCheckDownload()) {
                    if (!pchar.contains("<B001>") && !pchar.contains("<B002>") && !pchar.contains("<B003>")&& !pchar.contains("<Wn>") && !pchar.contains("<Wa>")&& !pchar.contains("<Wm>") && !pchar.contains("<A001>") && !pchar.contains("<A002>") && !pchar.contains("<A00F>")) {

                        parseFirstPackage(pchar);
                    }


                }

                // <A005> is parsed even with check_download off; with it on such a packet is
                // parsed twice, the second call resetting the same counters again.
                if (pchar.contains("<A005>")){
                    parseFirstPackage(pchar);}

                int idx;
                // writing is still true while a known frame is being collected, so tag text inside
                // its payload does not restart it; it is also true after parseFirstPackage matched
                // no header.
                if ( !writing ) {

                    try {

                        pchar=new String(data, 0, data.length, Charset.forName("US-ASCII"));
                        // A packet with two characters in front of <C002> sets the TOP monitor
                        // flag; a trimmed packet shorter than two characters throws into the catch
                        // and is handled as a continuation.
                        if (pchar.trim().substring(2).startsWith("<C002>")) {
                            Log.i("bthelper","ricevo C002");
                            FusionPreparationTopActivity.monitorRequested=true;
                        }
                        // The digits before <A004> become totalBytes; a parse failure lands in the
                        // catch, which sets idx to -1 and treats the packet as a continuation.
                        if (pchar.trim().contains("<A004>")) {
                            Log.i("bthelper", "entro IF |" + pchar.trim() + "|");
                            topFrameSeen = true;
                            totalBytes = Integer.parseInt(pchar.trim().substring(0, findFrameStart(pchar)));

                            Log.i("bthelper","Tot byte:" + totalBytes);

                        }
                        // idx is both the tag position and the number of length characters before
                        // it.
                        idx = findFrameStart(pchar);
                        if (idx != -1) {
                            frame = frameType(pchar);
                        }

                    } catch (Exception e) {
                        idx=-1;
                        Log.i("bthelper", "onCharacteristicChanged " + e);
                        getLogger().warn("onCharacteristicChanged " + e.getMessage());
                    }
                } else {
                    idx = -1;
                }
                // A continuation packet is appended whole, from offset 0.
                if ( idx == -1 ) {
                    idx = 0;
                } else {
                    // compute expected length
                    String sval = pchar.substring(0, idx).trim();

                    // The announced length includes the characters in front of the tag: "
                    // 60<A001>..." has the tag at 4, the trimmed digits give 60, and
                    // expectedLength becomes 56.
                    expectedLength = Integer.parseInt(sval)-idx;
                    receivedLength = 0;
                    receiveBuffer = new byte[expectedLength+40];

                    // How many characters are cut before the known-tag test depends on the group:
                    // 6 for CNC, 2 for TOP, 5 otherwise; a packet whose tag sits at index 5 keeps
                    // the tag at the front after the MSA cut.
                    if ( frame.equals("CNC") ) {

                        writing = isKnownFrame(pchar.substring(6));
                        selectFrameCode(pchar.substring(6));
                    } else if (frame.equals("TOP")){
                        writing = isKnownFrame(pchar.substring(2));
                        selectFrameCode(pchar);

                        Log.i("bthelper", "+++++++ |"+ pchar +"---"+ selectFrameCode(pchar)+"");


                    } else {
                        writing = isKnownFrame(pchar.substring(5));
                        selectFrameCode(pchar.substring(5));
                    }
                }
                // Copies from idx, so the header packet contributes its tag and what follows; a
                // copy past the slack, or into a buffer never allocated, is caught and the packet
                // dropped.
                try {
                    System.arraycopy(data, idx, receiveBuffer, receivedLength, data.length - idx);
                    receivedLength += data.length - idx;
                    // Delivered once per frame: writing is cleared so later packets do not resend.
                    // arg1 is expectedLength while obj is the whole buffer, slack included.
                    if ( receivedLength >= expectedLength && writing) {
                        writing = false;
                        handler.obtainMessage(2, expectedLength, -1, receiveBuffer).sendToTarget();
                    }
                } catch (Exception e) {
                    Log.i("exception", "17");
                }
                // Progress advances for every packet after the first TOP header, including packets
                // of other frames.
                if ( topFrameSeen && frameValue != null ) {
                    updateProgress();
                }
            }

            // Only a successful write frees the queue; with another status writeReady stays false
            // until some other callback sets it.
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
                    characteristic, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    writeReady = true;
                    processWriteQueue();
                }
            }

            // Completes type 1 requests the same way a write completes type 0.
            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic
                    characteristic, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    writeReady = true;
                    processWriteQueue();
                }
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            }


        };

        /**
         * Splits bytes into 20-byte packets filled with 0x14 and queues each as a data request,
         * kicking the queue once at the end: 25 bytes give one full packet and a second with bytes
         * 20 to 24 followed by 15 pad bytes. An empty array throws, because the first byte is read
         * before the length check.
         */
        @SuppressLint("NewApi")
        public void sendBytes(byte[] bytes) {
            int ofs = 0;

            // split into 20-byte packets, padded with 0x14
            do {
                byte[] buf = new byte[20];
                Arrays.fill(buf, (byte) 0x14);

                for (int i = 0; i < 20; ++i) {

                        buf[i] = bytes[ofs];
                        ++ofs;
                        if (ofs >= bytes.length) {
                            break;
                        }

                }
                // Tested for every packet; without the write property nothing is queued and the
                // bytes are dropped.
                if ((writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    writeQueue.enqueueData(buf);
                }

            } while (ofs < bytes.length);
            processWriteQueue();
        }



        /**
         * Issues at most one GATT operation and relies on the completion callbacks to call it
         * again, since the Android GATT client handles one outstanding operation at a time.
         */
        @SuppressLint("NewApi")
        private void processWriteQueue() {
            if ( writeReady == false ) return;

            writeReady = false;

            // An empty queue restores writeReady so the next enqueue can proceed at once.
            WriteRequest req = writeQueue.pollNext();
            if ( req==null ) {
                writeReady = true;
                return;
            }
            boolean rc = false;
            BluetoothGattDescriptor descriptor = null;
            switch (req.type) {
                case 0: // write data
                    writeCharacteristic.setValue(req.data);
                    // Every data write re-requests high priority and re-enables local notification
                    // on the characteristic before writing.
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    gatt.setCharacteristicNotification(writeCharacteristic, true);
                    rc = gatt.writeCharacteristic(writeCharacteristic);
                    break;
                case 1: // read characteristic
                    // A refused read is not put back; only data and descriptor requests are
                    // requeued.
                    rc = gatt.readCharacteristic(req.characteristic);
                    break;
                case 2: // enable indications
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    gatt.setCharacteristicNotification(req.characteristic, true);
                    descriptor = req.characteristic.getDescriptor(descriptorUuid);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        rc = gatt.writeDescriptor(descriptor);
                    }
                    break;
            }
            if ( rc == false ) {
                writeReady = true;
                // a busy GATT refuses the call: the request waits for the next callback
                if ( req.type == 0 || descriptor != null ) writeQueue.requeue(req);
            }
            return;
        }

        /**
         * In STATE_LISTEN it calls connect() and sleeps 1.5 s, at most 10 times, about 15 s;
         * STATE_NONE or STATE_CONNECTED ends it. In STATE_CONNECTING it loops without sleeping or
         * counting until a callback changes the state.
         */
        private void bleConnectLoop() throws IOException {
            Log.i("Connection", "LE: Thread.ble_connect()");
            int n_try = 0;
            // retries connect() while listening; keeps waiting while the state is connecting
            do {
                if ( state.equals(ConnectionState.STATE_LISTEN) ) {
                    if ( gatt != null ) {
                        gatt.connect();
                    }
                    try {
                        // An interrupt only shortens the wait; the attempt still counts.
                        sleep(1500);
                    } catch ( InterruptedException e ) {

                    }
                    ++n_try;
                } else if (state.equals(ConnectionState.STATE_NONE)) {
                    return;
                } else if (state.equals(ConnectionState.STATE_CONNECTED)) {
                    return;
                }
            } while ( n_try < 10 );
        }

        /**
         * disconnect and close are guarded separately so a failure of one still lets the other
         * run; the thread itself keeps running.
         */
        public synchronized void closeGatt() {
            if ( gatt != null ) {
                try {
                    gatt.disconnect();
                } catch (Exception e) {
                    Log.i("exception", "12");
                }
                try {
                    gatt.close();
                } catch (Exception e) {
                    Log.i("exception", "13");
                }
            }
        }

        /**
         * Serves the first prolunga link: after discovery, if pendingSend is set, it reads the
         * battery level, and the read result is forwarded over the main link as <ec>...</ec>.
         */
        private final BluetoothGattCallback prolungaCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);

                Log.i("prolunga", "onConnectionStateChange "+status);

                if(newState == BluetoothGatt.STATE_CONNECTED){
                    Log.i("prolunga", "onConnectionStateChange STATE_CONNECTED");
                    gatt.discoverServices();

                }else if(newState == BluetoothGatt.STATE_DISCONNECTED){
                    Log.i("prolunga", "onConnectionStateChange STATE_DISCONNECTED");
                    Log.i("prolunga", "****************************");
                    Log.i("prolunga", "\n");
                    gatt.disconnect();
                    gatt.close();
                    // Cleared so the next S001 can open a fresh first link.
                    prolungaGatt=null;
                }



            }



            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                Log.i("prolunga", "onServicesDiscovered SENDSTRING "+BarcodeReaderActivityWeldinair.pendingSend);

                if(status == BluetoothGatt.GATT_SUCCESS ){

                    // Without pendingSend the link stays open but nothing is read.
                    if(!BarcodeReaderActivityWeldinair.pendingSend) return;
                        batteryService = prolungaGatt.getService(UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb"));
                        if (batteryService == null) return;

                        batteryCharacteristic = batteryService.getCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"));
                        if (batteryCharacteristic == null) return;

                        try {
                            gatt.readCharacteristic(batteryCharacteristic);
                            Log.i("prolunga", "leggo la battery level");

                        } catch (Exception e) {
                            Log.i("prolunga", "catch battery level");
                        }
                }else
                    Log.i("prolunga", "GATT not success");


            }

            // Formats the shared batteryCharacteristic rather than the parameter, so it uses
            // whichever was found last. Sends only while prolungaMode is 1, then sets pendingReset
            // so the next S001 opens the second link.
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                Log.i("testproject", "onCharacteristicRead");



                if(status == BluetoothGatt.GATT_SUCCESS){

                    if(prolungaMode==1) {

                        // getStringValue(0) decodes the characteristic value from offset 0 as a
                        // string.
                        ecString = "<ec>" + batteryCharacteristic.getStringValue(0) + "</ec>";

                        ecBytes = ecString.getBytes();
                        // Index 4 is the first byte after <ec>; both bytes are kept as decimal
                        // numbers, e.g. a reading starting with 7 gives "55".
                        ecFirstByte=String.valueOf(ecBytes[4]);
                        ecSecondByte=flipDigit(String.valueOf(ecBytes[6]));

                        prolungaMode = 0;

                        // Goes out through this thread's write queue on the main LE link, not to
                        // the prolunga.
                        sendBytes(ecBytes);


                        Log.i("prolunga", "invio 3 bytes alla MSA");
                        prolungaMode=0;
                        BarcodeReaderActivityWeldinair.pendingReset=true;
                    }

                }
            }


        };



        /**
         * Same flow for the second link, except that it tracks prolungaGatt2 and hands reads to
         * prolungaCallback, so the same prolungaMode test and send apply.
         */
        private final BluetoothGattCallback prolungaCallback2 = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);

                Log.i("prolunga", "onConnectionStateChange2 "+status);

                if(newState == BluetoothGatt.STATE_CONNECTED){
                    Log.i("prolunga", "onConnectionStateChange2 STATE_CONNECTED");
                    gatt.discoverServices();

                }else if(newState == BluetoothGatt.STATE_DISCONNECTED){
                    Log.i("prolunga", "onConnectionStateChange2 STATE_DISCONNECTED");
                    Log.i("prolunga", "****************************");
                    Log.i("prolunga", "\n \n \n \n \n");
                    gatt.disconnect();
                    gatt.close();
                    prolungaGatt2=null;
                }



            }



            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                Log.i("prolunga", "onServicesDiscovered SENDSTRING "+BarcodeReaderActivityWeldinair.pendingSend);

                if(status == BluetoothGatt.GATT_SUCCESS ){

                    if(!BarcodeReaderActivityWeldinair.pendingSend) return;
                    batteryService = prolungaGatt2.getService(UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb"));
                    if (batteryService == null) return;

                    batteryCharacteristic = batteryService.getCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"));
                    if (batteryCharacteristic == null) return;

                    try {
                        gatt.readCharacteristic(batteryCharacteristic);

                        Log.i("prolunga", "leggo la battery level 2");
                    } catch (Exception e) {
                        Log.i("prolunga", "catch battery level");
                    }
                }else
                    Log.i("prolunga", "GATT not success");


            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                prolungaCallback.onCharacteristicRead(gatt, characteristic, status);
            }

        };

        /**
         * Only LE devices enter bleConnectLoop; the GATT was already opened by the constructor and
         * all traffic runs on the callbacks, so the thread ends when the loop returns. Discovery
         * is cancelled first because an ongoing scan slows connection setup.
         */
        @Override
        public void run() {

            this.setName("ConnectLEThread run");
            bluetoothAdapter.cancelDiscovery();
            try {

                if ( deviceType == BluetoothDevice.DEVICE_TYPE_LE ) {
                    bleConnectLoop();
                }
            } catch (IOException e) {

                Log.i("exception", "10");
                closeGatt();

                setState(ConnectionState.STATE_NONE);
                leConnectionFailed();
            }
            return;
        }
    }

    /**
     * Opens an RFCOMM socket to a non-LE device; connect() blocks on this thread and, on success,
     * connected() takes over the socket.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket socket;
        private final BluetoothDevice device;
        private String socketTypeName;
        private final int deviceType;

        public ConnectThread(BluetoothDevice device, boolean secure) {
            this.device = device;
            BluetoothSocket tmp = null;
            socketTypeName = secure ? "Secure" : "Insecure";
            deviceType = device.getType();
            Log.i("Connection", "STD Bluetooth");

            // LE-only devices get no socket, and run() then reports a failure at once.
            if (deviceType != BluetoothDevice.DEVICE_TYPE_LE) {
                try {
                    if (secure) {
                        tmp = device.createRfcommSocketToServiceRecord(sppUuid);
                    } else {
                        tmp = device.createInsecureRfcommSocketToServiceRecord(insecureSppUuid);
                    }
                } catch (IOException e) {
                    Log.i("exception", "1");
                    getLogger().error("Socket Type: " + socketTypeName + "create() failed", e);
                }
            }
            // Null when socket creation threw; run() treats that as a failure.
            socket = tmp;
        }

        public void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                getLogger().error("close() of connect " + socketTypeName + " socket failed", e);
            }
        }

        @Override
        public void run() {
            getLogger().log("BEGIN mConnectThread SocketType:" + socketTypeName);

            this.setName("ConnectThread" + socketTypeName);
            bluetoothAdapter.cancelDiscovery();

            try {
                // connect() blocks until the link is up and throws on failure, which closes the
                // socket and reports through connectionFailed.
                if (deviceType != BluetoothDevice.DEVICE_TYPE_LE && socket != null) {
                    socket.connect();
                } else {
                    connectionFailed();
                }
            } catch (IOException e) {
                try {
                    if (socket != null)
                        socket.close();
                } catch (IOException ee) {
                    getLogger().error("unable to close() " + socketTypeName + " socket during connection failure", ee);
                }
                connectionFailed();
                return;
            }
            // Cleared under the lock before connected() runs so that connected() does not cancel
            // this thread and close the socket it is about to hand over.
            synchronized (BluetoothHelper.this) {
                connectThread = null;
            }

            if ((deviceType != BluetoothDevice.DEVICE_TYPE_LE) && socket !=null)
                connected(socket, device, socketTypeName);
        }
    }

    // This thread runs while a connection is in progress with a remote device.
    // It handles all incoming and outgoing transmissions.
    private class ConnectedThread extends Thread {
        private final InputStream inputStream;
        private final OutputStream outputStream;
        private final BluetoothSocket socket;

        public ConnectedThread(BluetoothSocket socket, String socketType) {
            getLogger().log("create ConnectedThread: " + socketType);
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                // Buffered, so the small header reads in run() are served from memory rather than
                // each going to the socket.
                tmpIn = new BufferedInputStream(socket.getInputStream());
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.i("exception", "5");
                getLogger().error("temp sockets not created", e);
            }

            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        public void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
                Log.i("exception", "9");
                getLogger().error("close() of connect socket failed", e);
            }
        }

        /**
         * Blocks on the caller's thread; the bytes are echoed to the Handler as message 3 only
         * after the write succeeds.
         */
        public void write(byte[] buffer) {
            try {
                outputStream.write(buffer);
                handler.obtainMessage(3, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.i("exception", "8");
                getLogger().error("Exception during write", e);
            }
        }

        /**
         * Reads one frame per pass: a 5-byte head holding the length digits and possibly the start
         * of the tag, then the rest sized from that length. Each frame is posted as message 2
         * without its length digits. A non-numeric length skips to the next head; an IOException
         * counts as a disconnect and ends the thread.
         */
        @Override
        public void run() {
            getLogger().log("BEGIN mConnectedThread");

            while (true) {
                try {

                    // a frame starts with its length in ASCII, followed by the frame tag
                    byte[] strlen = readFully(inputStream, 5);
                    String pchar=new String(strlen, 0, strlen.length, Charset.forName("US-ASCII"));
                    byte[] rdata;
                    // idx counts the length characters; a head without < is all length.
                    int idx = pchar.indexOf('<');
                    if (idx == -1) idx = pchar.length();

                    String lenText = pchar.substring(0, idx).trim();
                    // A head of only spaces, or one with a tag and no digits, is skipped;
                    // substring never returns null, so only the empty test matters.
                    if (lenText == null || lenText.isEmpty()) {
                        continue;
                    }

                    getLogger().log("" + pchar);
                    int len = Integer.parseInt(pchar.substring(0, idx).trim());
                    // totlen is how many tag characters the head already holds: head "60<A0" gives
                    // idx 2 and totlen 3, head "00060" gives idx 5 and totlen 0.
                    int totlen = 5 - idx;

                    byte[] rest_frame = new byte[0];
                    byte[] last_frame = new byte[0];

                    // Head "00060" followed by "<A001" reads 61 payload bytes and 7 trailing
                    // bytes, a 73-byte frame; followed by any other five bytes it reads 55, a
                    // 60-byte frame.
                    if ( totlen == 0 ) { // frame is not partial

                        rest_frame = readFully(inputStream, 5);
                        String restFrame = new String(rest_frame, 0, rest_frame.length, Charset.forName("US-ASCII"));
                        if (restFrame.equals("<A001") || restFrame.equals("<A002") || restFrame.equals("<A003") || restFrame.equals("<A004") || restFrame.equals("<A00X") || restFrame.equals("<A00M") || restFrame.equals("<A005") || restFrame.trim().equals("<A00F")) {
                            Log.i("development", "entro if run()");

                            rdata = readFully(inputStream, len + 1);
                            // last_frame is still empty here, so this always reads 7 bytes.
                            last_frame = readFully(inputStream, last_frame.length + 7);

                        } else {
                            rdata = readFully(inputStream, len - 5);
                        }
                    } else { // frame is partial
                        // The remaining len - totlen bytes complete the frame: "60<A0" reads 57
                        // more, giving a 60-byte frame that starts with <A0.
                        rdata = readFully(inputStream, len - totlen);
                    }
                    // Built from the tag part of the head onward; the length digits are left out.
                    byte[] full_frame = new byte[totlen + rest_frame.length + rdata.length + last_frame.length];
                    System.arraycopy(strlen, idx, full_frame, 0, totlen);
                    System.arraycopy(rest_frame, 0, full_frame, totlen, rest_frame.length);
                    System.arraycopy(rdata, 0, full_frame, totlen + rest_frame.length, rdata.length);
                    System.arraycopy(last_frame, 0, full_frame, totlen + rest_frame.length + rdata.length, last_frame.length);
                    pchar=new String(full_frame, 0, full_frame.length, Charset.forName("US-ASCII"));
                    // the TOP monitor request, as the LE path takes it
                    if (pchar.startsWith("<C002>")) FusionPreparationTopActivity.monitorRequested = true;
                    handler.obtainMessage(2, full_frame.length, -1, full_frame).sendToTarget();
                } catch (NumberFormatException e) {
                    // Only the bad head is dropped; reading resumes with the next five bytes of
                    // the stream.
                    getLogger().error("NumberFormatException", e);
                    continue;
                } catch (IOException e) {
                    // STATE_NONE is posted first, then connectionLost() toasts and calls start(),
                    // which cancels this thread's own socket.
                    getLogger().error("disconnected", e);
                    Log.i("Connection", "++++++++++richiamo connectionLost()");
                    setState(ConnectionState.STATE_NONE);
                    connectionLost();
                    break;
                }
            }
        }
    }

		/**
		 * Loops because read() may return fewer bytes than asked. Returns an empty array for plen
		 * <= 0, a zero-filled array of plen bytes without reading when the state is not
		 * STATE_CONNECTED, and a shorter array if the stream ends first, e.g. asking 10 with 4
		 * left gives 4 bytes; stream errors propagate.
		 */
		private byte[] readFully(InputStream pin, int plen) throws IOException {
			if ( plen <= 0 ) {
				return new byte[0];
			}
			byte[] rc = new byte[plen];

			if ( !state.equals(ConnectionState.STATE_CONNECTED) ) {
				return rc;
			}

			int totlen = plen;
			int cnt = 0;
			while ( totlen > 0 ) {
				int n = pin.read(rc, cnt, totlen);
				if ( n < 0 ) break;
				cnt += n;
				totlen-= n;
			}
			// stream ended early: return only the bytes read
			if ( cnt < plen ) {
                byte[] rrc = new byte[cnt];
				System.arraycopy(rc, 0, rrc, 0, cnt);
				return rrc;
			}
			// return the read buffer
            return rc;
		}

    /**
     * Maps "0" to "5" and every other string to "0"; a null argument throws, as a switch on a
     * String does.
     */
    private String flipDigit(String arg) {
        switch (arg) {
            case "0":
                return "5";
            default:
                return "0";
        }
    }

    // Set the current state of the chat connection
    private synchronized void setState(ConnectionState newState) {
        // Every call, even to the same state, posts message 1 with the state's value as arg1;
        // synchronized so the change is ordered with the other locked methods.
        getLogger().log("setState() " + this.state + " -> " + newState);
        state = newState;
        // Give the new state to the Handler so the UI Activity can update
        handler.obtainMessage(1, newState.getValue(), -1).sendToTarget();
    }

    private ActivityLogger getLogger() {
        return logger;
    }

    /**
     * Start the ConnectThread to initiate a connection to a remote device.
     *
     * @param device remote Bluetooth device
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        // Cancels a pending attempt only while CONNECTING, always drops an existing connection,
        // then starts ConnectThread and sets CONNECTING; the LE thread is left alone. The new
        // thread's connected() or connectionFailed() wait for this lock, so CONNECTING is always
        // set first.
        getLogger().log("connect to: " + device);
        // Cancel any thread attempting to make a connection
        if (state.equals(ConnectionState.STATE_CONNECTING)) {
            if (connectThread != null) {connectThread.cancel(); connectThread = null;}
        }
        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        // Start the thread to connect with the given device
        connectThread = new ConnectThread(device, secure);
        connectThread.start();
        setState(ConnectionState.STATE_CONNECTING);
    }

    /**
     * Closes any earlier GATT, builds the thread, whose constructor calls connectGatt on the
     * caller's thread, sets CONNECTING and starts run(); the callbacks' setState calls wait for
     * this lock.
     */
    public synchronized void connectLE(BluetoothDevice device){
        getLogger().log("connectLE to: " + device);

        if (leThread != null) {leThread.closeGatt(); leThread = null;}

        if (leThread == null) {
            Log.i("Connection", "+++++++ connectLE: ConnectionLEThread Start");
            leThread = new ConnectLEThread(device);
            setState(ConnectionState.STATE_CONNECTING);
            leThread.start();
        }
    }
    /**
     * Start the ConnectedThread to begin managing a Bluetooth connection
     *
     * @param socket The BluetoothSocket on which the connection was made
     * @param device The BluetoothDevice that has been connected
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device, final String socketType) {
        // Takes over the socket: cancels the finished connect thread, already null when called
        // from ConnectThread.run, and any running connection, starts ConnectedThread, then reports
        // the device and sets CONNECTED.
        getLogger().log("connected, Socket Type:" + socketType);
        // Cancel the thread that completed the connection
        if (connectThread != null) {connectThread.cancel(); connectThread = null;}
        // Cancel any thread currently running a connection
        if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}
        // Start the thread to manage the connection and perform transmissions
        connectedThread = new ConnectedThread(socket, socketType);
        connectedThread.start();
        onDeviceConnected(device);
    }

    public synchronized ConnectionState getState(){
        return state;
    }
    /**
     * Cancel all connection threads and enter the listening state.
     */
    public synchronized void start() {
        // Serves both as reset and as the recovery after every failure or loss: all classic and LE
        // links are closed and the state ends as STATE_LISTEN, the state in which bleConnectLoop
        // calls connect().
        getLogger().log("start");
        Log.i("Connection","start()");

        // Cancel any thread attempting to make a connection
        if ( connectThread != null) {connectThread.cancel(); connectThread = null;}

        // Cancel any thread currently running a connection
        if ( connectedThread != null) {connectedThread.cancel(); connectedThread = null;}

        if ( leThread != null) {leThread.closeGatt(); leThread = null;}

        setState(ConnectionState.STATE_LISTEN);

    }

    /**
     * Stop all threads
     */
    public synchronized void stop() {
        // Like start(), but it also calls BluetoothService.setAutoConnect(false) and ends in
        // STATE_NONE, which makes bleConnectLoop return.
        getLogger().log("stop");
        Log.i("Connection", "stop()");
        // Cancel any thread attempting to make a connection
        if ( connectThread != null) {connectThread.cancel(); connectThread = null;}
        // Cancel any thread currently running a connection
        if ( connectedThread != null) {connectedThread.cancel(); connectedThread = null;}

        if ( leThread != null) { leThread.closeGatt(); leThread = null; }


        BluetoothService.setAutoConnect(false);

        setState(ConnectionState.STATE_NONE);
    }

    /**
     * Write to the ConnectedThread in an unsynchronized manner
     *
     * @param out The bytes to write
     * @see ConnectedThread#write(byte[])
     */
    public void write(byte[] out) {
        // Sends only while STATE_CONNECTED, to the LE thread when one exists and otherwise to the
        // classic connection; the thread is picked under the lock but written to after it is
        // released, so a slow write does not block other callers.
        ConnectedThread r;
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {

            if (!state.equals(ConnectionState.STATE_CONNECTED)) return;
            r = connectedThread;

        }
        ConnectLEThread rLE;
        synchronized (this) {
            if (!state.equals(ConnectionState.STATE_CONNECTED)) return;
            rLE=leThread;
        }

        if (rLE != null) {
            rLE.sendBytes(out);
        } else {

            // Perform the write unsynchronized
            r.write(out);
        }
    }

    /**
     * LE-only variant: with no LE thread it does nothing instead of falling back to the socket.
     */
    public void writeLE(byte[] out) {

        synchronized (this) {
            if (!state.equals(ConnectionState.STATE_CONNECTED)) return;

        }
        ConnectLEThread rLE;

        synchronized (this) {
            if (!state.equals(ConnectionState.STATE_CONNECTED)) return;

            rLE = leThread;

        }

        if (rLE != null) {
            rLE.sendBytes(out);

        }
    }
}
