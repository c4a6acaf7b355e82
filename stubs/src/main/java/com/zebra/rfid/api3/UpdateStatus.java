// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: update progress of the SDK copies RadioConfigUpdate and RadioFirmwareUpdate (001_eu), used by no job.
package com.zebra.rfid.api3;

public class UpdateStatus {
    int a;
    int b;
}
