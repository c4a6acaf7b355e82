// Stand-in for the Intermec AIDC SDK's BarcodeReadEvent: one decoded code and its symbology name.
package com.intermec.aidc;

public class BarcodeReadEvent {

    private final String data;
    private final String symbologyName;

    BarcodeReadEvent(String data, String symbologyName) {
        this.data = data;
        this.symbologyName = symbologyName;
    }

    public String getBarcodeData() {
        return data;
    }

    public String getSymbologyName() {
        return symbologyName;
    }
}
