// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: type of the SDK copy PostFilter (001_eu), used by no job.
package com.zebra.rfid.api3;

public enum FILTER_MATCH_PATTERN {
    A
}
