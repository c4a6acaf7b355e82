/*
 * Shows every bonded Bluetooth device as a two-line row of name and address. A tap hands that
 * device's address and name to RfBroadcastSender.internalConnectTo and closes the picker.
 */
package eu.ralvoza.readservicelibrary.rfid.ui;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import eu.ralvoza.readservicelibrary.rfid.RfBroadcastSender;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth readers; picking one asks the service to connect to it.
 */
public class ConnectionActivity extends ListActivity {

    /**
     * Filled in the same order as the rows, so one list position indexes both. It stays empty when
     * the device has no Bluetooth adapter, which gives an empty list.
     */
    private List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(device);
                rows.add(device.getName() + "\n" + device.getAddress());
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position comes from the adapter built over rows, which matches devices entry for
        // entry.
        BluetoothDevice device = devices.get(position);
        RfBroadcastSender.internalConnectTo(this, device.getAddress(), device.getName());
        finish();
    }
}
