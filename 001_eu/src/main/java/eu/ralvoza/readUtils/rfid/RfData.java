/*
 * Read-only view of one RFID tag read, built from a Bundle in the READS_LIST_KEY list of an
 * ACTION_READ intent whose READ_TYPE_KEY is RFID_TYPE. Each getter reads one RF_DATA_ key from the
 * wrapped Bundle on every call, with no caching.
 */
package eu.ralvoza.readUtils.rfid;

import android.os.Bundle;

import eu.ralvoza.readUtils.common.GlobalIntentValues;
import eu.ralvoza.readUtils.common.ReadData;

/**
 * Represents the RFID tag data received from the readService application
 *
 */
public class RfData extends ReadData{

	public RfData(Bundle b) {
		super(b);
	}

	/**
	 * Method used to get the TAG EPC.<br/>
	 * EPC is an unique number for an RFID TAG stored inside the tag itself. It should
	 * identify the object on which the tag is applied. 
	 * 
	 * @return {@link String} with EPC value or an empty String if RfData is not containing any EPC value
	 */
	public final String getEpc() {
		return originalBundle.getString(GlobalIntentValues.RF_DATA_EPC, "");
	}
	
	/**
	 * Method used to get data stored in the EPC TAG.
	 * 
	 * @return byte array of data stored in the tag
	 */
	public final byte[] getReadData() {
		// Byte array getters have no fallback and give null when the key is absent, unlike getEpc,
		// which gives an empty string.
		return originalBundle.getByteArray(GlobalIntentValues.RF_DATA_DATA);
	}
	
	/**
	 * Method used to get the RSSI: level of the signal in dB at which the reader have read the TAG.<br/>
	 * RSSI is typically a negative number. Higher number => better signal.
	 *  
	 * @return
	 */
	public int getRssi() {
		// Every numeric getter falls back to -1 when its key is missing, so a missing value reads
		// as -1.
		return originalBundle.getInt(GlobalIntentValues.RF_DATA_RSSI, -1);
	}

	public long getTimestamp() {
		return originalBundle.getLong(GlobalIntentValues.RF_DATA_TS, -1);
	}

	public byte[] getTidData() {
		return originalBundle.getByteArray(GlobalIntentValues.RF_DATA_TID);
	}

	public int getCrc() {
		return originalBundle.getInt(GlobalIntentValues.RF_DATA_CRC, -1);
	}

	public int getPc() {
		return originalBundle.getInt(GlobalIntentValues.RF_DATA_PC, -1);
	}

	public int getPercentage() {
		return originalBundle.getInt(GlobalIntentValues.RF_DATA_PERC, -1);
	}
}
