package app.fitting.label;

/**
 * Reads the byte count and the protocol count from the first packet of a daily download answer.
 */
public class ProtocolParser {
    public int initialByte;
    public int numberOfProtocols;

    public void parseFirstPackage(String packet) {
        throw new UnsupportedOperationException("daily download: [pdf] issue");
    }

    public void parseCncPackage(String packet) {
        throw new UnsupportedOperationException("daily download: [pdf] issue");
    }
}
