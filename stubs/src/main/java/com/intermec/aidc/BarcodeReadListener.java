// Stand-in for the Intermec AIDC SDK's BarcodeReadListener.
package com.intermec.aidc;

public interface BarcodeReadListener {
    void barcodeRead(BarcodeReadEvent event);
}
