/*
 * Carries two reader options, alarm on inventory and auto-connect, and converts them to and from a
 * Bundle so RfManager.setReaderConfig can send them under EXTRA_1. createBundle and the Bundle
 * constructor use the same private keys, so a round trip keeps both flags. getConfiguration lazily
 * creates one shared instance, while the public constructors make independent ones.
 */
package eu.ralvoza.readUtils.rfid;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Class describing the rfid reader configuration
 */
public class ReaderConfig implements Serializable {
	private static final String RC_ALARM_ON_INVENTORY = "RC_ALARM_ON_INVENTORY";
	private static final String RC_AUTO_CONNECT = "RC_AUTO_CONNECT";
	
	private boolean alarmOnInventory;
	private boolean autoConnect;

	/**
	 * Created on the first getConfiguration call and returned by every later call; the
	 * constructors never set it.
	 */
	private static ReaderConfig m_Instance;
	
	/**
	 * Returns an initialized instance of ReaderConfig object.
	 * 
	 * @return {@link ReaderConfig}
	 */
	public static ReaderConfig getConfiguration() {
		if (m_Instance == null)
			m_Instance = new ReaderConfig();
		return m_Instance;
	}
	
	public ReaderConfig() {
	}
	
	/**
	 * Class constructor. Build a ReaderConfig object from a Bundle.
	 * 
	 * @param b Bundle containing info about reader configuration
	 */
	public ReaderConfig(Bundle b) {
		// A null Bundle is accepted and, like a Bundle missing the keys, leaves both flags false.
		if(b != null) {
			alarmOnInventory = b.getBoolean(RC_ALARM_ON_INVENTORY, false);
			autoConnect = b.getBoolean(RC_AUTO_CONNECT, false);
		}
	}
	
	/**
	 * Returns a Bundle handling reader configuration to be sent to ReadService application.
	 * 
	 * @return {@link Bundle} containing reader configuration data
	 */
	public Bundle createBundle() {
		Bundle b = new Bundle();
		// Both flags are always written, so the receiving side gets explicit false values rather
		// than absent keys.
		b.putBoolean(RC_ALARM_ON_INVENTORY, alarmOnInventory);
		b.putBoolean(RC_AUTO_CONNECT, autoConnect);
		return b;
	}
	
	/**
	 * Is reader configured to alarm when a RFID tag inventory is ended?
	 * 
	 * @return
	 */
	public boolean isAlarmOnInventory() {
		return alarmOnInventory;
	}
	
	/**
	 * Set {@code true} if you want the reader to alarm when a RFID tag inventory is ended
	 * @param alarmOnInventory
	 */
	public void setAlarmOnInventory(boolean alarmOnInventory) {
		this.alarmOnInventory = alarmOnInventory;
	}
	
	/**
	 * Is reader configured to autoconnect when found?
	 * 
	 * @return
	 */
	public boolean isAutoConnect() {
		return autoConnect;
	}
	
	/**
	 * Set {@code true} if you want the reader to autoconnect when found
	 * 
	 * @param autoConnect
	 */
	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}
}
