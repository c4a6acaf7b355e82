// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: type of the SDK copy USBOperationMode (001_eu), used by no job.
package com.zebra.rfid.api3;

public enum USB_OPERATION_MODE {
    ACTIVE_SYNC
}
