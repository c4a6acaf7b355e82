package app.prefs;

/**
 * Enumeration of the welding process states.
 *
 * <p>Each state has a text value returned by {@link #toString()}:</p>
 * <ul>
 *   <li>{@link #STATUS_WELDING} – "WELDING"</li>
 *   <li>{@link #STATUS_ERROR} – "ERROR"</li>
 *   <li>{@link #STATUS_PROTOCOL} – "PROTOCOL"</li>
 *   <li>{@link #STATUS_WELDING_CNC} – "WELDINGCNC"</li>
 *   <li>{@link #STATUS_PROTOCOL_CNC} – "PROTOCOLCNC"</li>
 * </ul>
 *
 * <p>Example usage:</p>
 * <pre>
 *     if (status == WeldStatus.STATUS_WELDING) {
 *     // update UI to show "welding in progress"
 * }
 * </pre>
 */
public enum WeldStatus {
	STATUS_WELDING("WELDING"),
	STATUS_ERROR("ERROR"),
	STATUS_PROTOCOL("PROTOCOL"),
	STATUS_WELDING_CNC("WELDINGCNC"),
	STATUS_PROTOCOL_CNC("PROTOCOLCNC");

	/**
	 * toString returns this text, not the constant name. STATUS_WELDING_CNC prints "WELDINGCNC",
	 * and valueOf needs the constant name instead.
	 */
	private final String text;

	/**
	* @param text text value of the state
	*/
	private WeldStatus(final String text) {
		this.text = text;
	}

	/* (non-Javadoc)
	* @see java.lang.Enum#toString()
	*/
	@Override
	public String toString() {
		return text;
	}
}
