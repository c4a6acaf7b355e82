// Stand-in for the M3 scanner library's BarcodeListener.
package com.m3.scannerlib;

public interface BarcodeListener {
    void onBarcode(String barcode);

    void onGetSymbology(int symbologyFlag, int symbologyLength);
}
