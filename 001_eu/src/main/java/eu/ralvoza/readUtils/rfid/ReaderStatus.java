/*
 * Snapshot of a reader's address, name, battery level, and antenna power range and current value,
 * as reported by the read service. RfManager builds one from the RF_DEVICE_STATUS Bundle on
 * MSG_CONNECTED and MSG_DEVICE_STATUS. createBundle writes the same keys the Bundle constructor
 * reads, so the two stay paired. Fields are public and mutable.
 */
package eu.ralvoza.readUtils.rfid;

import android.os.Bundle;

import java.io.Serializable;

/**
 * This class contains all the data related to a rfid reader which can be useful:
 * <ul>
 * <li>address: bluetooth address</li>
 * <li>name: device name</li>
 * <li>batteryLevel: battery level of the device</li>
 * <li>minPwr: the minimum power of the reader's antenna</li>
 * <li>maxPwr: the maximum power of the reader's antenna</li>
 * <li>currentPower: the current power of the reader's antenna</li>
 * </ul>
 */
public class ReaderStatus implements Serializable {
	private static final String RS_ADDRESS = "RS_ADDRESS";
	private static final String RS_NAME = "RS_NAME";
	private static final String RS_CURR_BATTERY = "RS_CURR_BATTERY";
	private static final String RS_MIN_PWR = "RC_MIN_PWR";
	private static final String RS_MAX_PWR = "RC_MAX_PWR";
	private static final String RS_CURR_PWR = "RC_CURR_PWR";

	public String address;
	public String name;
	public int batteryLevel;
	public int minPwr;
	public int maxPwr;
	public int currentPwr;
	
	/**
	 * Returns a Bundle handling reader status to be sent to readService application.
	 * 
	 * @return {@link Bundle} encapsulating reader status
	 */
	public Bundle createBundle(){
		Bundle b = new Bundle();
		b.putString(RS_ADDRESS, address);
		b.putString(RS_NAME, name);
		b.putInt(RS_MIN_PWR,minPwr);
		b.putInt(RS_MAX_PWR,maxPwr);
		b.putInt(RS_CURR_PWR,currentPwr);
		b.putInt(RS_CURR_BATTERY,batteryLevel);
		return b;
	} 
	
	public ReaderStatus() {
	}
	
	/**
	 * Class constructor. It builds a ReaderStatus object from a Bundle containing reader status.
	 * 
	 * @param b Bundle containing info about reader status
	 */
	public ReaderStatus(Bundle b) {
		// With a null Bundle, every field keeps its Java default: null strings and zero ints. With
		// a Bundle that lacks a key, strings fall back to "" and ints to -1, so -1 rather than 0
		// marks a value that was not sent.
		if(b != null) {
			address = b.getString(RS_ADDRESS,"");
			name = b.getString(RS_NAME,"");
			minPwr = b.getInt(RS_MIN_PWR, -1);
			maxPwr = b.getInt(RS_MAX_PWR, -1);
			currentPwr = b.getInt(RS_CURR_PWR, -1);
			batteryLevel = b.getInt(RS_CURR_BATTERY, -1);
		}
	}


	/**
	 *	Get device info: name, bt address, battery level, maxPwr, minPwr, currentPwr
	 *
	 * @return {@link String} with device info
	 */
	@Override
	public String toString() {
		// Three lines; for example, battery 80 and power 27 give a middle line "Bat: 80 % | pwr:
		// 27".
		return "Name: " + name + " | " + address + "\n" +
				"Bat: " + batteryLevel + " % | " + "pwr: " + currentPwr + "\n" +
				"Min/Max: " + minPwr + "/" + maxPwr;
	}
}
