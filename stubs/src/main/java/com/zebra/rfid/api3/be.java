// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: the SDK internal that turns a failed result of the update copies (001_eu) into an exception; used by no job.
package com.zebra.rfid.api3;

class be {
    static void a(int readerHandle, String operation, RFIDResults result, boolean raise) throws OperationFailureException {
        if (raise)
            throw new OperationFailureException(result, operation + ": " + result);
    }
}
