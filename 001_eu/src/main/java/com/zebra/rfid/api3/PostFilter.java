package com.zebra.rfid.api3;

/*! @class PostFilter
 *  @abstract Represents a single post filter instance.
 */
public class PostFilter {
    /**
     * Created eagerly, so callers can fill the pattern fields without a null check.
     */
    public TagPatternBase TagPatternA = new TagPatternBase();
    public TagPatternBase TagPatternB = new TagPatternBase();
    /**
     * Defaults to A until set otherwise.
     */
    private FILTER_MATCH_PATTERN postFilterMatchPattern = FILTER_MATCH_PATTERN.A;
    /**
     * Off by default. Setting limits on RssiRangeFilter does not change this flag; only
     * setRSSIRangeFilter does.
     */
    private boolean rssiRangeFilterUsed = false;
    public RssiRangeFilter RssiRangeFilter = new RssiRangeFilter();

    /**
     * Indicates which tag pattern should be matched by the reader.
     * @return match pattern for tag parameters.
     */
    public FILTER_MATCH_PATTERN getPostFilterMatchPattern() {
        return postFilterMatchPattern;
    }

    /**
     * Sets match pattern for tag parameters.
     * @param postFilterMatchPattern Match pattern to set.
     */
    public void setPostFilterMatchPattern(FILTER_MATCH_PATTERN postFilterMatchPattern) {
        this.postFilterMatchPattern = postFilterMatchPattern;
    }

    /**
     * Checks if RSSI range filter is used.
     * @return true if the RSSI range filter is used.
     */
    public boolean isRSSIRangeFilterUsed() {
        return rssiRangeFilterUsed;
    }

    /**
     * Enables or disables RSSI range filter.
     * @param useRSSIRangeFilter
     */
    public void setRSSIRangeFilter(boolean useRSSIRangeFilter) {
        this.rssiRangeFilterUsed = useRSSIRangeFilter;
    }

    
}
