// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: the region settings the reader is given.
package com.zebra.rfid.api3;

public class RegulatoryConfig {
    String region;

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Channels and hopping are ignored here; the SDK sends them to the reader with the region.
     */
    public void setEnabledChannels(String[] channels) {
    }

    public void setIsHoppingOn(boolean hopping) {
    }
}
