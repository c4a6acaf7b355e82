/*
 * Extra keys and integer command codes carried on local command intents and read back by
 * LocalEventReceiver.
 */
package eu.ralvoza.readservicelibrary;

public class LocalIntentValues {

    public static final String CATEGORY_GENERAL = "CATEGORY_GENERAL";

    public static final String CATEGORY_CMD = "CATEGORY_CMD";

    public static final String CMD_KEY = "CMD_KEY";

    /**
     * Zero is not a command code, so a missing CMD_KEY, read with the default 0, falls through to
     * unknownCommand.
     */
    public final static int START_SCAN_CMD = 1;
    public final static int STOP_SCAN_CMD = 2;
    public final static int ENABLE_READER_CMD = 3;
    public final static int DISABLE_READER_CMD = 4;
    public final static int DISPOSE_READER_CMD = 5;
    public final static int START_READER_CMD = 6;

}
