// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: finds the readers among the paired Bluetooth devices.
package com.zebra.rfid.api3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public class Readers {

    public Readers() {
        RFIDReader.clearField();
    }

    public static void attach(RFIDReaderEventHandler handler) {
        // the paired readers are all there is: none appears or disappears
    }

    public ArrayList<ReaderDevice> GetAvailableRFIDReaderList() {
        ArrayList<ReaderDevice> found = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // Every bonded device is listed and given a reader, not only the RFID readers that the
            // SDK lists.
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                ReaderDevice reader = new ReaderDevice(device.getName(), device.getAddress());
                reader.setRFIDRReader(new RFIDReader(device));
                found.add(reader);
            }
        }
        return found;
    }

    public interface RFIDReaderEventHandler {
        void RFIDReaderAppeared(ReaderDevice readerDevice);

        void RFIDReaderDisappeared(ReaderDevice readerDevice);
    }
}
