// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: the SDK internal that the update copies RadioConfigUpdate and RadioFirmwareUpdate (001_eu) call; used by no
// job. There is no radio behind the handle to update: nothing changes and each call succeeds.
package com.zebra.rfid.api3;

class l {
    static RFIDResults a(int readerHandle, UpdateStatus status) {
        return RFIDResults.RFID_API_SUCCESS;
    }

    static RFIDResults a(int readerHandle, cv status) {
        return RFIDResults.RFID_API_SUCCESS;
    }

    static RFIDResults b(int readerHandle, String fileName) {
        return RFIDResults.RFID_API_SUCCESS;
    }

    static RFIDResults c(int readerHandle, String fileName) {
        return RFIDResults.RFID_API_SUCCESS;
    }
}
