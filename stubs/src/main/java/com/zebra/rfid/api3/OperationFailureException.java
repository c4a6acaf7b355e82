// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: an operation the reader failed.
package com.zebra.rfid.api3;

public class OperationFailureException extends Exception {
    private final RFIDResults results;

    public OperationFailureException(RFIDResults results, String vendorMessage) {
        super(vendorMessage);
        this.results = results;
    }

    public RFIDResults getResults() {
        return results;
    }

    public String getVendorMessage() {
        return getMessage();
    }
}
