// Stand-in for the M3 scanner library's BarcodeManager: passes the scanner's reads, then their symbology, to its
// listeners until dismissed.
package com.m3.scannerlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class BarcodeManager {

    private final Context context;
    private final List<BarcodeListener> listeners = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String data = intent.getStringExtra(Barcode.EXTRA_DATA);
            for (BarcodeListener l : new ArrayList<>(listeners)) {
                l.onBarcode(data);
                l.onGetSymbology(intent.getIntExtra(Barcode.EXTRA_SYMBOLOGY, 0), data.length());
            }
        }
    };

    public BarcodeManager(Context context) {
        this.context = context;
        context.registerReceiver(receiver, new IntentFilter(Barcode.ACTION_READ));
    }

    public void addListener(BarcodeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BarcodeListener listener) {
        listeners.remove(listener);
    }

    public void dismiss() {
        context.unregisterReceiver(receiver);
    }
}
