package com.zebra.rfid.api3;

/**
 * A plain holder. matchRange is null and both limits are 0 until set.
 */
public class RssiRangeFilter {
    private MATCH_RANGE matchRange;
    /**
     * Limits are stored as given. No ordering between lower and upper is enforced here, so a lower
     * limit above the upper one is kept unchanged.
     */
    private short PeakRSSILowerLimit;
    private short PeakRSSIUpperLimit;

    /**
     * Returns match range for which tag will be accepted by reader.
     * @return
     */
    public MATCH_RANGE getMatchRange() {
        return matchRange;
    }

    /**
     * Sets match range for which tag will be accepted by reader.
     * @param matchRange
     */
    public void setMatchRange(MATCH_RANGE matchRange) {
        this.matchRange = matchRange;
    }

    /**
     * Returns lower limit value of tag's peak RSSI for which tag will be accepted by reader.
     * @return
     */
    public short getPeakRSSILowerLimit() {
        return PeakRSSILowerLimit;
    }

    /**
     * Sets lower limit of tag's peak RSSI for which tag will be accepted by reader.
     * @param PeakRSSILowerLimit lower limit of tag's peak RSSI for which tag will be accepted by reader.
     */
    public void setPeakRSSILowerLimit(short PeakRSSILowerLimit) {
        this.PeakRSSILowerLimit = PeakRSSILowerLimit;
    }

    /**
     * Returns upper limit value of tag's peak RSSI for which tag will be accepted by reader.
     * @return
     */
    public short getPeakRSSIUpperLimit() {
        return PeakRSSIUpperLimit;
    }

    /**
     * Sets upper limit of tag's peak RSSI for which tag will be accepted by reader.
     * @param m_peakRSSIUpperLimit upper limit of tag's peak RSSI for which tag will be accepted by reader.
     */
    public void setPeakRSSIUpperLimit(short m_peakRSSIUpperLimit) {
        PeakRSSIUpperLimit = m_peakRSSIUpperLimit;
    }
}
