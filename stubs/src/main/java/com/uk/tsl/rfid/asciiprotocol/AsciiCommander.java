// Stand-in for the TSL ASCII protocol SDK's AsciiCommander (com.uk.tsl): the reader is a device and is not rebuilt.
// It opens the reader's Bluetooth serial link, posts each change of its state as the local broadcast
// "TSLAsciiCommanderStateChangedNotification", and runs the commands on the reader held here: the tags in its field
// (putTagInField), its trigger (pressTrigger), the barcode in front of its scanner (presentBarcode), its battery
// (setBatteryLevel) and the inventory alert it was last sent (getUseAlert).
package com.uk.tsl.rfid.asciiprotocol;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.uk.tsl.rfid.asciiprotocol.commands.AsciiCommand;
import com.uk.tsl.rfid.asciiprotocol.enumerations.Databank;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.IResponder;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;
import com.uk.tsl.utils.HexEncoding;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class AsciiCommander {
    private static final String STATE_CHANGED_NOTIFICATION = "TSLAsciiCommanderStateChangedNotification";
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static AsciiCommander reader;
    private static final List<Tag> field = new ArrayList<>();
    private static String barcode;

    private final Context context;
    private final List<IResponder> responders = new ArrayList<>();
    private final DeviceProperties deviceProperties = new DeviceProperties();
    private BluetoothSocket socket;
    private String connectedName;
    private boolean reportingSwitch;
    private int batteryLevel = 80;
    private TriState useAlert;

    public AsciiCommander(Context context) {
        this.context = context;
        synchronized (field) {
            field.clear();
        }
        barcode = null;
        reader = this;
    }

    /** Puts a tag in the reader's field: its EPC and user memory in hex, and the signal strength it answers with. */
    public static void putTagInField(String epc, String userData, int rssi) {
        synchronized (field) {
            field.add(new Tag(epc, userData, rssi));
        }
    }

    /** Presses and releases the reader's trigger. */
    public static void pressTrigger() {
        reader.switchChanged(SwitchState.SINGLE);
        reader.switchChanged(SwitchState.OFF);
    }

    /** Puts a barcode in front of the reader's scanner. */
    public static void presentBarcode(String code) {
        barcode = code;
    }

    /** Sets the charge of the reader's battery, in percent. */
    public static void setBatteryLevel(int level) {
        reader.batteryLevel = level;
    }

    /** Whether the reader alerts on an inventory, as the inventory settings it was last sent say. */
    public static TriState getUseAlert() {
        return reader.useAlert;
    }

    /**
     * Does nothing in this stub, and commands here run without it; in the TSL SDK it adds the
     * responder that synchronous commands wait on for their reply.
     */
    public void addSynchronousResponder() {
    }

    public synchronized void addResponder(IResponder responder) {
        if (!responders.contains(responder))
            responders.add(responder);
    }

    public synchronized void executeCommand(AsciiCommand command) {
        if (isConnected())
            command.execute(this);
    }

    public void connect(BluetoothDevice device) {
        try {
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            connectedName = device.getName();
        } catch (IOException e) {
            socket = null;
        }
        stateChanged();
    }

    public void disconnect() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            // the link is gone either way
        }
        socket = null;
        reportingSwitch = false;
        stateChanged();
    }

    public boolean isConnected() {
        return socket != null;
    }

    public String getConnectedDeviceName() {
        return isConnected() ? connectedName : null;
    }

    public DeviceProperties getDeviceProperties() {
        return deviceProperties;
    }

    public boolean isReportingSwitch() {
        return reportingSwitch;
    }

    public void setReportingSwitch(boolean reportingSwitch) {
        this.reportingSwitch = reportingSwitch;
    }

    public String scanBarcode() {
        return barcode;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setUseAlert(TriState useAlert) {
        this.useAlert = useAlert;
    }

    /**
     * The tags in the field whose EPC starts with mask (null: every tag). Each gets length words of bank read from
     * offset, or, when data is given, data written into its EPC bank at word offset (the EPC starts at word 2).
     */
    public List<TransponderData> transponders(String mask, Databank bank, int offset, int length, byte[] data) {
        List<TransponderData> found = new ArrayList<>();
        synchronized (field) {
            for (Tag tag : field) {
                if (mask != null && !tag.epc.startsWith(mask))
                    continue;
                if (data != null) {
                    String hex = toHex(data);
                    int at = (offset - 2) * 4;
                    if (at < 0 || at + hex.length() > tag.epc.length()) {
                        found.add(new TransponderData(tag.epc, tag.rssi, null, 0, "Memory overrun"));
                        continue;
                    }
                    found.add(new TransponderData(tag.epc, tag.rssi, null, data.length / 2, null));
                    tag.epc = tag.epc.substring(0, at) + hex + tag.epc.substring(at + hex.length());
                } else if (bank == Databank.USER) {
                    found.add(new TransponderData(tag.epc, tag.rssi, Arrays.copyOfRange(tag.user, offset * 2, (offset + length) * 2), 0, null));
                } else {
                    found.add(new TransponderData(tag.epc, tag.rssi, null, 0, null));
                }
            }
        }
        return found;
    }

    private synchronized void switchChanged(SwitchState state) {
        if (isConnected()) {
            for (IResponder responder : new ArrayList<>(responders))
                responder.switchChanged(this, state);
        }
    }

    private void stateChanged() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(STATE_CHANGED_NOTIFICATION));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format("%02X", b));
        return hex.toString();
    }

    /**
     * Both powers are fixed here at 10 and 29, whatever reader is connected; in the TSL SDK they
     * come from the connected reader.
     */
    public static class DeviceProperties {
        public int getMinimumCarrierPower() {
            return 10;
        }

        public int getMaximumCarrierPower() {
            return 29;
        }
    }

    private static class Tag {
        String epc;
        final byte[] user;
        final int rssi;

        Tag(String epc, String userData, int rssi) {
            this.epc = epc;
            this.user = HexEncoding.stringToBytes(userData);
            this.rssi = rssi;
        }
    }
}
