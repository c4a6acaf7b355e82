// Stand-in for the M3 scanner library's Barcode (the handheld's scanner). putBarcode puts a code and its symbology
// under the scanner; scanStart on a scanner that is on reads it and broadcasts it to the BarcodeManagers of the app.
package com.m3.scannerlib;

import android.content.Context;
import android.content.Intent;

public class Barcode {

    static final String ACTION_READ = "com.m3.scannerlib.READ";
    static final String EXTRA_DATA = "data";
    static final String EXTRA_SYMBOLOGY = "symbology";

    private static String underScanner;
    private static int symbology;

    private final Context context;
    private boolean on;

    public Barcode(Context context) {
        this.context = context;
    }

    public static void putBarcode(String data, int symbologyFlag) {
        underScanner = data;
        symbology = symbologyFlag;
    }

    public void setScanner(boolean enable) {
        on = enable;
    }

    public void scanStart() {
        if (on && underScanner != null) {
            Intent intent = new Intent(ACTION_READ).setPackage(context.getPackageName());
            context.sendBroadcast(intent.putExtra(EXTRA_DATA, underScanner).putExtra(EXTRA_SYMBOLOGY, symbology));
            underScanner = null;
        }
    }

    public void scanDispose() {
    }
}
