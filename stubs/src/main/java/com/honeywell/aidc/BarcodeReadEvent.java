// Stand-in for the Honeywell AIDC SDK's BarcodeReadEvent: one decoded code and its code id.
package com.honeywell.aidc;

public class BarcodeReadEvent {

    private final String data;
    private final String codeId;

    BarcodeReadEvent(String data, String codeId) {
        this.data = data;
        this.codeId = codeId;
    }

    public String getBarcodeData() {
        return data;
    }

    public String getCodeId() {
        return codeId;
    }
}
