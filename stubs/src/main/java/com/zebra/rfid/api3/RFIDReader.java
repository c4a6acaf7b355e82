// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: the reader is a device and is not rebuilt. connect opens its
// Bluetooth serial link; it then answers from the tags in its field (putTagInField) and reports its trigger
// (pressTrigger), and holds its battery charge (setBatteryLevel). forgetRegion leaves it with no region set, as it
// comes from the factory.
package com.zebra.rfid.api3;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RFIDReader {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static RFIDReader connected;
    private static final List<String[]> field = new ArrayList<>();
    private static String region = "ETSI";

    private final BluetoothDevice device;
    private BluetoothSocket socket;
    int batteryLevel = 80;

    public final Events Events = new Events();
    public final Actions Actions = new Actions(this);
    public final Config Config = new Config(this);
    public final ReaderCapabilities ReaderCapabilities = new ReaderCapabilities();

    RFIDReader(BluetoothDevice device) {
        this.device = device;
    }

    /** Puts a tag in the reader's field: its EPC and user memory in hex, and the signal strength it answers with. */
    public static void putTagInField(String epc, String userData, int rssi) {
        synchronized (field) {
            field.add(new String[]{epc, userData, String.valueOf(rssi)});
        }
    }

    /** Presses and releases the trigger of the connected reader. */
    public static void pressTrigger() {
        connected.Events.status(new RfidStatusEvents(STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT, HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED, 0));
        connected.Events.status(new RfidStatusEvents(STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT, HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED, 0));
    }

    /** Sets the charge of the connected reader's battery, in percent. */
    public static void setBatteryLevel(int level) {
        connected.batteryLevel = level;
    }

    public static void forgetRegion() {
        region = null;
    }

    /** The volume the connected reader beeps with on an inventory. */
    public static BEEPER_VOLUME getBeeperVolume() {
        return connected.Config.beeperVolume;
    }

    static void setRegion(String newRegion) {
        region = newRegion;
    }

    static void clearField() {
        synchronized (field) {
            field.clear();
        }
    }

    public void connect() throws InvalidUsageException, OperationFailureException {
        try {
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
        } catch (IOException e) {
            socket = null;
            throw new OperationFailureException(RFIDResults.RFID_COMM_OPEN_ERROR, e.getMessage());
        }
        connected = this;
        if (region == null)
            throw new OperationFailureException(RFIDResults.RFID_READER_REGION_NOT_CONFIGURED, "Region not configured");
    }

    public void disconnect() throws InvalidUsageException, OperationFailureException {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            // the link is gone either way
        }
        socket = null;
    }

    public boolean isConnected() {
        return socket != null;
    }

    public void PostConnectReaderUpdate() throws InvalidUsageException, OperationFailureException {
    }

    /**
     * The tags in the field whose EPC starts with mask (null: every tag), with their user memory when user is set,
     * and their relative distance when locating.
     */
    TagData[] tags(String mask, boolean user, boolean locating) {
        List<TagData> found = new ArrayList<>();
        synchronized (field) {
            for (String[] tag : field) {
                int rssi = Integer.parseInt(tag[2]);
                // Relative distance is computed here as 100 plus RSSI, held to 0..100, so an RSSI
                // of -40 gives 60; the SDK takes it from the reader's locationing instead.
                if (mask == null || tag[0].startsWith(mask))
                    found.add(new TagData(tag[0], user ? tag[1] : null, rssi, locating ? Math.max(0, Math.min(100, 100 + rssi)) : null));
            }
        }
        return found.toArray(new TagData[0]);
    }

    /** Writes data (hex) into the EPC of the tag with this EPC, at word offset (the EPC starts at word 2). */
    void write(String epc, int offset, String data) throws OperationFailureException {
        synchronized (field) {
            for (String[] tag : field) {
                if (tag[0].equals(epc)) {
                    // Only the EPC words can be written. The value at counts hex digits from word
                    // 2, so offset 4 gives 8. Offsets below 2, which reach the CRC and PC words on
                    // a tag, throw MEMORY_OVERRUN, and so does data past the EPC's current end:
                    // offset 7 with 8 digits on a 24-digit EPC gives 20 + 8 > 24.
                    int at = (offset - 2) * 4;
                    if (at < 0 || at + data.length() > epc.length())
                        throw new OperationFailureException(RFIDResults.RFID_ACCESS_MEMORY_OVERRUN, "Memory overrun");
                    tag[0] = epc.substring(0, at) + data + epc.substring(at + data.length());
                    return;
                }
            }
        }
        throw new OperationFailureException(RFIDResults.RFID_ACCESS_TAG_NOT_FOUND, "No tag " + epc + " in the field");
    }
}
