// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: the results of reader operations.
package com.zebra.rfid.api3;

public enum RFIDResults {
    RFID_API_SUCCESS, RFID_READER_REGION_NOT_CONFIGURED, RFID_COMM_OPEN_ERROR, RFID_ACCESS_TAG_NOT_FOUND, RFID_ACCESS_MEMORY_OVERRUN
}
