// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: a call the SDK refuses.
package com.zebra.rfid.api3;

public class InvalidUsageException extends Exception {
    private final String info;

    public InvalidUsageException(String message, String info) {
        super(message);
        this.info = info;
    }

    public String getInfo() {
        return info;
    }
}
