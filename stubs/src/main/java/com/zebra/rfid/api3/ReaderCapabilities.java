// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: what the reader can do: its transmit power levels, in dBm.
package com.zebra.rfid.api3;

public class ReaderCapabilities {
    /**
     * This is a fixed table here; the SDK gives the levels the connected reader reports.
     */
    static final int[] POWER_LEVELS = {10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30};

    public int[] getTransmitPowerLevelValues() {
        return POWER_LEVELS.clone();
    }
}
