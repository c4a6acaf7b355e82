/*
 * Names the messages the read service can report about the RFID reader. fromCode turns the string
 * from a MSG_GENERIC feedback intent into a constant. Both directions use the constant's own name,
 * so fromCode(getCode()) returns the same constant.
 */
package eu.ralvoza.readUtils.rfid;

/**
 *	Represents predefined messages which can arrive from the readService application for the RFID reader<br>
 *	<ul>
 * 	<li>SCAN_BARCODE_ERR("SCAN_BARCODE_ERR") => scan mode error. Maybe exclamation alarm.</li>
 * 	<li>SETTING_POWER_ERR("SETTING_POWER_ERR") => optional</li>
 * 	<li>WRITE_EPC("WRITE_EPC") => write error</li>
 * 	<li>DISABLING_DYN_POW_MNG("DISABLING_DYN_POW_MNG") => set false if present</li>
 * 	<li>SETTING_REGULARITY("SETTING_REGULARITY") => set false if present</li>
 * 	<li>CONNECTING("CONNECTING")</li>
 * 	</ul>
 * 	You can get the string of the event using {@link ReaderMessage#getCode}
 */
public enum ReaderMessage {
    RESET_FAILED,
	SCAN_BARCODE_ERR,
	SETTING_POWER_ERR,
	WRITE_EPC,
	DISABLING_DYN_POW_MNG,
	SETTING_REGULARITY,
	CONNECTING,
    /**
     * Fallback for any string that matches no other constant.
     */
    UNKNOWN;

    public static ReaderMessage fromCode(String readerMessageStr) {

        ReaderMessage message;
        try {
            // valueOf matches the exact, case-sensitive name: "CONNECTING" gives CONNECTING, while
            // "connecting" throws and becomes UNKNOWN.
            message = ReaderMessage.valueOf(readerMessageStr);
        } catch(IllegalArgumentException iae) {
            // returning the default status
            message = ReaderMessage.UNKNOWN;
        }

        return message;
    }

    /**
	 * Returns a string representation of the event {@code ReaderMessage}
	 * 
	 * @return {@link String} with {@code ReaderMessage} name
	 */
	public String getCode() {
		return name();
	}
}
