package eu.ralvoza.mobiscan.bluetooth;

/**
 * The integer codes travel in handler messages and broadcast extras.
 */
public enum ConnectionState {
    STATE_NULL(-1),
    STATE_NONE(0), // we're doing nothing
    STATE_LISTEN(1), // now listening for incoming connections
    STATE_CONNECTING(2), // now initiating an outgoing connection
    STATE_CONNECTED(3);

    private int value;

    ConnectionState(int value) {
        this.value = value;
    }

    /**
     * Codes that match no constant fall back to STATE_NONE.
     */
    public static ConnectionState fromValue(int value) {
        for (ConnectionState o : ConnectionState.values()) {
            if (o.value == value) {
                return o;
            }
        }

        return STATE_NONE;
    }

    public int getValue() {
        return value;
    }

}
