// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: the tag memory banks.
package com.zebra.rfid.api3;

public enum MEMORY_BANK {
    MEMORY_BANK_EPC, MEMORY_BANK_USER
}
