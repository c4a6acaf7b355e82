// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: one tag as the reader reports it.
package com.zebra.rfid.api3;

public class TagData {
    private final String tagID;
    private final String memoryBankData;
    private final int peakRSSI;
    public final LocationInfo LocationInfo;

    TagData(String tagID, String memoryBankData, int peakRSSI, Integer relativeDistance) {
        this.tagID = tagID;
        this.memoryBankData = memoryBankData;
        this.peakRSSI = peakRSSI;
        this.LocationInfo = relativeDistance == null ? null : new LocationInfo(relativeDistance);
    }

    public String getTagID() {
        return tagID;
    }

    public String getMemoryBankData() {
        return memoryBankData;
    }

    public int getPeakRSSI() {
        return peakRSSI;
    }

    public int getPC() {
        // Only the PC length field is set, as (EPC hex digits / 4) << 11, so 24 digits give
        // 0x3000; the other PC bits stay 0.
        return (tagID.length() / 4) << 11;
    }

    public int getCRC() {
        return 0;
    }

    public int getTagSeenCount() {
        return 1;
    }

    public boolean isContainsLocationInfo() {
        return LocationInfo != null;
    }

    public static class LocationInfo {
        private final int relativeDistance;

        LocationInfo(int relativeDistance) {
            this.relativeDistance = relativeDistance;
        }

        public int getRelativeDistance() {
            return relativeDistance;
        }
    }
}
