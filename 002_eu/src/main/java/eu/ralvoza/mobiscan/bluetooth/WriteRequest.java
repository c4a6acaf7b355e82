/*
 * Mutable holder for one queued write: a type code with either a characteristic or data.
 */
package eu.ralvoza.mobiscan.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

public class WriteRequest {

    public int type;
    public BluetoothGattCharacteristic characteristic;
    public byte[] data;

    public WriteRequest() {
        type = -1;
        characteristic = null;
        data = null;
    }
}
