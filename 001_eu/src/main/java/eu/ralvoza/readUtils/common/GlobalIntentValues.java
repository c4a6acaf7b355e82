/*
 * Holds the shared vocabulary of the broadcast protocol between this library and the read service
 * app: intent action names, extra keys, read-type tags, barcode symbology names, and integer
 * command and message codes. Both sides must agree on every literal, so changing a value here
 * breaks communication with a service that still uses the old one. RfManager sends ACTION_CMD
 * intents with a code under CMD_KEY. It dispatches incoming ACTION_FEEDBACK intents by the code
 * under MSG_KEY, and ACTION_READ intents by the READ_TYPE_KEY tag inside each read bundle.
 */
package eu.ralvoza.readUtils.common;

public class GlobalIntentValues {

	public static final String RFID_START_SERVICE_ACTION = "eu.ralvoza.readservice.actions.RFID_START_SERVICE";
	public static final String START_SERVICE_ACTION = "eu.ralvoza.readservice.actions.START_SERVICE";
	public static final String ACTION_FEEDBACK = "eu.ralvoza.readservice.actions.ACTION_FEEDBACK";
	public static final String DISPOSE_SERVICE_ACTION = "eu.ralvoza.readservice.actions.DISPOSE_SERVICE";
	/**
	 * Action of every command intent built by RfManager; the command itself travels as an int
	 * under CMD_KEY, with its arguments under the EXTRA_ keys.
	 */
	public static final String ACTION_CMD = "eu.ralvoza.readservice.actions.ACTION_CMD";
	public static final String ACTION_READ = "eu.ralvoza.readservice.actions.ACTION_READ";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BIND_OK = "BIND_OK";
	/**
	 * Extra key under which feedback intents carry one of the MSG_ codes below; RfManager reads it
	 * with a default of -1, which matches no code, so feedback without it is ignored.
	 */
	public static final String MSG_KEY = "MSG_OK";
	public static final String CMD_KEY = "CMD_KEY";
	public static final String BARCODE_TYPE_READ = "BC_TYPE";
	public static final String BARCODE_TYPE_READ_ENUM = "BC_TYPE_ENUM";
	public static final String READ_VALUE = "READ_VALUE";
	/**
	 * Outgoing commands are restricted to this package with setPackage, so only that app receives
	 * them.
	 */
	public static final String READ_SERVICE_PACKAGE_NAME = "eu.ralvoza.readServiceApp";
	/**
	 * Extra key of the ArrayList of Bundles in a read intent; each Bundle is one read, tagged by
	 * type under READ_TYPE_KEY.
	 */
	public static final String READS_LIST_KEY = "READS_LIST_KEY";
	public static final String READ_TYPE_KEY = "READ_TYPE_KEY ";


	/**
	 * Values stored under READ_TYPE_KEY: RfManager turns RF_BARCODE_TYPE bundles into BrcData and
	 * RFID_TYPE bundles into RfData, and skips any other tag.
	 */
	public static final String RF_BARCODE_TYPE = "RF_BC";
	public static final String NFC_TYPE = "NFC";
	public static final String RFID_TYPE = "RFID";
	public static final String BARCODE_TYPE = "BC";

	// BARCODE TYPE
	public static final String QR_CODE = "QRCODE";
	public static final String UNKNOWN = "UNKNOWN";
	public static final String EAN8 = "EAN8";
	public static final String EAN13 = "EAN13";
	public static final String UPCA = "UPC-A";
	public static final String CODE39 = "CODE39";
	public static final String CODE128 = "CODE128";
	public static final String EAN128 = "EAN128";

	// CMD CODES
	public static final int START_SCAN_CMD = 1;
	public static final int STOP_SCAN_CMD = 2;
	public static final int ENABLE_READER_CMD = 3;
	public static final int DISABLE_READER_CMD = 4;


	// MSG CODES
	public static final int MSG_CONNECTED = 1;
	public static final int MSG_DISCONNECTED = 2;
	public static final int MSG_FILED_CONNECTION = 3;
	/**
	 * RfManager checks this code first and hands it only to an RfDataReadListener; the other codes
	 * go to an RfConnectionListener through a switch, and a code with no case there, such as 4, is
	 * dropped.
	 */
	public static final int MSG_TRIGGER_STATE_CHANGED = 5;
	public static final int MSG_DEVICE_STATUS = 6;
	public static final int MSG_GENERIC = 7;


	//EXTRA VALUES
	public static final String EXTRA_1 = "EXT_1";
	/**
	 * Generic payload keys whose meaning depends on the command or message: EXTRA_1 holds the
	 * power for RF_CMD_SET_ANTENNA_PWR, the config Bundle for RF_CMD_SET_CONFIG and the
	 * ReaderMessage name for MSG_GENERIC.
	 */
	public static final String EXTRA_2 = "EXT_2";
	public static final String EXTRA_3 = "EXT_3";

	//EXTRA KEYS
	public static final String RF_DEVICE_NAME = "DEV_NAME";
	/**
	 * Extra key of the ReaderStatus Bundle carried by MSG_CONNECTED and MSG_DEVICE_STATUS
	 * feedback.
	 */
	public static final String RF_DEVICE_STATUS = "DEV_STS";
	//RF_DATA VALUES
	public static final String RF_DATA_EPC = "RF_DATA_EPC";
	/**
	 * Keys read by the RfData getters from one tag's Bundle.
	 */
	public static final String RF_DATA_DATA = "RF_DATA_DATA";
	public static final String RF_DATA_RSSI = "RF_DATA_RSSI";
	public static final String RF_DATA_TS = "RF_DATA_TS";
	public static final String RF_DATA_TID = "RF_DATA_TID";
	public static final String RF_DATA_CRC = "RF_DATA_CRC";
	public static final String RF_DATA_PC = "RF_DATA_PC";
	public static final String RF_DATA_PERC = "RF_DATA_PERC";

	//RF_COMMANDS
	public static final int RF_CMD_CONNECT = 10;
	/**
	 * RF command codes travel under the same CMD_KEY as the general codes above; the shown values
	 * start at 10, so the two sets do not overlap.
	 */
	public static final int RF_CMD_CONNECT_TO = 11;
	public static final int RF_CMD_CONNECT_TO_LAST = 12;
	public static final int RF_CMD_DISCONNECT = 13;
	public static final int RF_CMD_SET_ANTENNA_PWR = 14;
	public static final int RF_CMD_START_BRC_READ = 17;
	public static final int RF_CMD_WRITE_TAG = 19;
	public static final int RF_CMD_SET_CONFIG = 20;
	public static final int RF_CMD_SET_FIND_EPC = 21;
	public static final int RF_CMD_REQUEST_UPDATE = 24;
	public static final int RF_CMD_RESET = 25;
	public static final int RF_CMD_START_RF_USER_DATA_READ = 26;
	public static final int RF_SERVICE_UPD_STATUS = 27;
	public static final int RF_CMD_SHOW_PWR_MAN = 28;
	public static final int RF_CMD_SET_EPC_FILTERS = 29;
}
