package app.fitting.label;

/**
 * Reads the byte count and the protocol count from the first packet of a daily download answer.
 */
public class ProtocolParser {
    public int initialByte;
    public int numberOfProtocols;

    /**
     * The packet starts with the answer's byte count, then the tag; the protocol count is the number that follows
     * the tag (0 when the packet holds none).
     */
    public void parseFirstPackage(String packet) {
        int tag = packet.indexOf('<');
        initialByte = Integer.parseInt(packet.substring(0, tag).trim());
        String rest = packet.substring(packet.indexOf('>', tag) + 1);
        int digits = 0;
        while (digits < rest.length() && Character.isDigit(rest.charAt(digits))) digits++;
        numberOfProtocols = digits == 0 ? 0 : Integer.parseInt(rest.substring(0, digits));
    }

    public void parseCncPackage(String packet) {
        parseFirstPackage(packet);
    }
}
