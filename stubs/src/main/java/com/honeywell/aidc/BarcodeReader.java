// Stand-in for the Honeywell AIDC SDK's BarcodeReader (the handheld's scanner). putBarcode puts a code under the
// scanner; the next decode(true) of a claimed reader reads it and hands it to the listeners. The handheld has one
// scanner: while one reader holds the claim, another's claim is refused until the first releases or closes it.
package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeReader {

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    private static BarcodeReadEvent underScanner;
    private static BarcodeReader claimant;

    private final List<BarcodeListener> listeners = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();

    public static void putBarcode(String data, String codeId) {
        underScanner = new BarcodeReadEvent(data, codeId);
    }

    public void addBarcodeListener(BarcodeListener listener) {
        listeners.add(listener);
    }

    public void removeBarcodeListener(BarcodeListener listener) {
        listeners.remove(listener);
    }

    public Map<String, Object> getAllDefaultProperties() {
        return new HashMap<>(properties);
    }

    public void setProperties(Map<String, Object> map) {
        properties.putAll(map);
    }

    /**
     * Any key and value is stored and this stub never throws, unlike the SDK, which throws
     * UnsupportedPropertyException for a property the reader does not support.
     */
    public void setProperty(String key, String value) throws UnsupportedPropertyException {
        properties.put(key, value);
    }

    public void claim() throws ScannerUnavailableException {
        if (claimant != null && claimant != this) {
            throw new ScannerUnavailableException();
        }
        claimant = this;
    }

    public void release() {
        if (claimant == this) {
            claimant = null;
        }
    }

    public void close() {
        release();
    }

    /**
     * Listeners run on the calling thread before decode returns, unlike the SDK, which delivers
     * read and failure events later from its own thread.
     */
    public void decode(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        if (claimant != this) {
            throw new ScannerNotClaimedException();
        }
        if (on) {
            BarcodeReadEvent event = underScanner;
            underScanner = null;
            for (BarcodeListener l : new ArrayList<>(listeners)) {
                if (event != null) {
                    l.onBarcodeEvent(event);
                } else {
                    l.onFailureEvent(new BarcodeFailureEvent());
                }
            }
        }
    }

    public void light(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        if (claimant != this) {
            throw new ScannerNotClaimedException();
        }
    }

    public void aim(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        if (claimant != this) {
            throw new ScannerNotClaimedException();
        }
    }
}
