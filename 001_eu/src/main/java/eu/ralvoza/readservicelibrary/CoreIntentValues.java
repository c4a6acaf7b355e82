/*
 * Shared string constants: the package-local actions that CoreEventReceiver forwards to the reader
 * receivers, the SharedPreferences file and keys that hold the last connected device, and the
 * exception action with its extra keys.
 */
package eu.ralvoza.readservicelibrary;

public class CoreIntentValues {

    public static final String ACTION_START_LOCAL_SERVICE = "eu.ralvoza.readservice.actions.START_LOCAL_SERVICE";
    public static final String ACTION_DISPOSE_LOCAL_SERVICE = "eu.ralvoza.readservice.actions.DISPOSE_LOCAL_SERVICE";

    public static final String ACTION_CMD_LOCAL = "eu.ralvoza.readservice.actions.ACTION_CMD_LOCAL";

    public static final String ACTION_START_LOCAL_RF_SERVICE = "eu.ralvoza.readservice.actions.RFID_START_LOCAL_SERVICE";
    public static final String ACTION_STOP_LOCAL_RF_SERVICE = "eu.ralvoza.readservice.actions.RFID_STOP_LOCAL_SERVICE";

    /**
     * Read by RfLocalEventReceiver for the connect-to-last command; both device keys default to an
     * empty string when nothing is saved.
     */
    public static final String SHARED_KEY = "ON_SCAN_SETTING";

    public static final String SHARED_ADDRESS_KEY = "DEV_ADR_KEY";
    public static final String SHARED_NAME_KEY = "DEV_NAME_KEY";

    public static final String ACTION_EXCEPTION = "eu.ralvoza.readservice.actions.EXCEPTION";
    public static final String TAG_KEY = "TAG";
    public static final String MESSAGE_KEY = "MESSAGE";
    public static final String STACK_TRACE_KEY = "STACK_TRACE";

}
