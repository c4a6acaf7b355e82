// Stand-in for the welding machine's extension cable (its BLE battery service): see the class comment and README, "Stand-ins".
package weldingmachine;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Stand-in for the extension cable of the welding machine: a BLE peer at a fixed address that offers the standard
 * battery service, whose battery level characteristic holds the cable's charge as the cable sends it (text, e.g.
 * "085"). The host offers {@link #batteryService} on a GATT link to {@link #ADDRESS}.
 */
public class ExtensionCable {
    public static final String ADDRESS = "88:6B:0F:A5:F8:15";
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /** The battery service of a cable charged to {@code level}. */
    public static BluetoothGattService batteryService(String level) {
        BluetoothGattService service = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(level.getBytes(Charset.forName("US-ASCII")));
        service.addCharacteristic(characteristic);
        return service;
    }
}
