package com.zebra.rfid.api3;

/**
 * The constructor is package-private, so only code in this package creates instances. Every event
 * defaults to IMMEDIATE with a 0 ms timeout.
 */
public class TagEventReportInfo {
    private TAG_EVENT_REPORT_TRIGGER reportNewTagEvent = TAG_EVENT_REPORT_TRIGGER.IMMEDIATE;
    /**
     * Timeouts are shorts, so the largest storable value is 32767 ms. Casting 40000 to short
     * yields -25536, and negative values are stored without any check.
     */
    private short newTagEventModeratedTimeoutMilliseconds = 0;
    private TAG_EVENT_REPORT_TRIGGER reportTagInvisibleEvent = TAG_EVENT_REPORT_TRIGGER.IMMEDIATE;
    private short tagInvisibleEventModeratedTimeoutMilliseconds = 0;
    private TAG_EVENT_REPORT_TRIGGER reportTagBackToVisibilityEvent = TAG_EVENT_REPORT_TRIGGER.IMMEDIATE;
    private short tagBackToVisibilityModeratedTimeoutMilliseconds = 0;

    TagEventReportInfo() {
    }


    /**
     * Returns value indicating whether or not to report a tag event when a "new" tag is seen.
     * @return reportNewTagEvent
     */
	public TAG_EVENT_REPORT_TRIGGER getReportNewTagEvent() {
        return reportNewTagEvent;
    }


	/**
	 * This function sets the indication of whether to report a tag event when a "new" tag is seen.
	 * @param  reportNewTagEvent TAG_EVENT_REPORT_TRIGGER 
	 */
	public void setReportNewTagEvent(TAG_EVENT_REPORT_TRIGGER reportNewTagEvent) {
        this.reportNewTagEvent = reportNewTagEvent;
    }

    /**
     * Returns new tag moderated event timeout, in milliseconds
     * @return
     */
	public short getNewTagEventModeratedTimeoutMilliseconds() {
        return newTagEventModeratedTimeoutMilliseconds;
    }

    /**
     * This function sets new tag moderated event timeout, in milliseconds.
     * @param  newTagEventModeratedTimeoutMilliseconds value for timeout to report new tag.
     */
	public void setNewTagEventModeratedTimeoutMilliseconds(short newTagEventModeratedTimeoutMilliseconds) {
        this.newTagEventModeratedTimeoutMilliseconds = newTagEventModeratedTimeoutMilliseconds;
    }

    /**
     * Returns value indicating whether or not to report a tag invisible event.
     * @return reportTagInvisibleEvent
     */
	public TAG_EVENT_REPORT_TRIGGER getReportTagInvisibleEvent() {
        return reportTagInvisibleEvent;
    }

	/**
	 * This function sets whether to report a tag invisible event.
	 * @param  reportTagInvisibleEvent TAG_EVENT_REPORT_TRIGGER enum type
	 */
	public void setReportTagInvisibleEvent(TAG_EVENT_REPORT_TRIGGER reportTagInvisibleEvent) {
        this.reportTagInvisibleEvent = reportTagInvisibleEvent;
    }

    /**
     * Returns Tag Invisible moderated event timeout, in milliseconds
     * @return
     */
    public short getTagInvisibleEventModeratedTimeoutMilliseconds() {
        return tagInvisibleEventModeratedTimeoutMilliseconds;
    }

    /**
     * This function sets Tag Invisible moderated event timeout, in milliseconds.
     * @param  tagInvisibleEventModeratedTimeoutMilliseconds value for timeout to report tag invisibility.
     */
    public void setTagInvisibleEventModeratedTimeoutMilliseconds(short tagInvisibleEventModeratedTimeoutMilliseconds) {
        this.tagInvisibleEventModeratedTimeoutMilliseconds = tagInvisibleEventModeratedTimeoutMilliseconds;
    }

    /**
     * Returns value indicating whether or not to report a tag back to visibility event.
     * @return reportTagBackToVisibilityEvent
     */
	public TAG_EVENT_REPORT_TRIGGER getReportTagBackToVisibilityEvent() {
        return reportTagBackToVisibilityEvent;
    }

	/**
	 * This function sets whether to report a tag back to visibility event.
	 * @param  reportTagBackToVisibilityEvent TAG_EVENT_REPORT_TRIGGER enum type
	 */
	public void setReportTagBackToVisibilityEvent(TAG_EVENT_REPORT_TRIGGER reportTagBackToVisibilityEvent) {
        this.reportTagBackToVisibilityEvent = reportTagBackToVisibilityEvent;
    }

    /**
     * Returns Tag Back To Visibility moderated event timeout, in milliseconds
     * @return
     */
    public short getTagBackToVisibilityModeratedTimeoutMilliseconds() {
        return tagBackToVisibilityModeratedTimeoutMilliseconds;
    }

    /**
     * This function sets Tag Back To Visibility moderated event timeout, in milliseconds.
     * @param  tagBackToVisibilityModeratedTimeoutMilliseconds value for timeout to report tag visibility.
     */
    public void setTagBackToVisibilityModeratedTimeoutMilliseconds(short tagBackToVisibilityModeratedTimeoutMilliseconds) {
        this.tagBackToVisibilityModeratedTimeoutMilliseconds = tagBackToVisibilityModeratedTimeoutMilliseconds;
    }

}
