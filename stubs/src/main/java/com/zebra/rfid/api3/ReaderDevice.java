// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: a reader the SDK found, by name and Bluetooth address.
package com.zebra.rfid.api3;

public class ReaderDevice {
    private final String name;
    private final String address;
    private RFIDReader reader;

    public ReaderDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public RFIDReader getRFIDReader() {
        return reader;
    }

    public void setRFIDRReader(RFIDReader reader) {
        this.reader = reader;
    }
}
