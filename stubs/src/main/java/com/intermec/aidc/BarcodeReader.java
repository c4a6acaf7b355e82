// Stand-in for the Intermec AIDC SDK's BarcodeReader (the CN51's scanner). putBarcode puts a code under the
// scanner; switching an enabled scanner on reads it and hands it to the listeners.
package com.intermec.aidc;

import java.util.ArrayList;
import java.util.List;

public class BarcodeReader {

    private static BarcodeReadEvent underScanner;

    private final List<BarcodeReadListener> listeners = new ArrayList<>();
    private boolean enabled;

    public static void putBarcode(String data, String symbologyName) {
        underScanner = new BarcodeReadEvent(data, symbologyName);
    }

    public boolean isScannerEnabled() throws BarcodeReaderException {
        return enabled;
    }

    public void setScannerEnable(boolean enable) throws BarcodeReaderException {
        enabled = enable;
    }

    public void setScannerOn(boolean on) throws BarcodeReaderException {
        if (on && !enabled) {
            throw new BarcodeReaderException("scanner disabled");
        }
        BarcodeReadEvent event = underScanner;
        if (on && event != null) {
            underScanner = null;
            for (BarcodeReadListener l : new ArrayList<>(listeners)) {
                l.barcodeRead(event);
            }
        }
    }

    public void addBarcodeReadListener(BarcodeReadListener listener) {
        listeners.add(listener);
    }

    public void removeBarcodeReadListener(BarcodeReadListener listener) {
        listeners.remove(listener);
    }

    public void close() throws BarcodeReaderException {
        enabled = false;
        listeners.clear();
    }
}
