// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: the reader's beeper volumes.
package com.zebra.rfid.api3;

public enum BEEPER_VOLUME {
    QUIET_BEEP, MEDIUM_BEEP
}
