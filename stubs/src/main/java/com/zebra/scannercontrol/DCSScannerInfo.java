// Stand-in for the Zebra scanner control SDK (com.zebra.scannercontrol), the RFD8500 barcode scanner: a scanner the SDK found.
package com.zebra.scannercontrol;

public class DCSScannerInfo {
    private final String name;
    private final int id;

    DCSScannerInfo(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getScannerName() {
        return name;
    }

    public int getScannerID() {
        return id;
    }
}
