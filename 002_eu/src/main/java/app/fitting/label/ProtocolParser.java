/*
 * Pulls two numbers out of the first answer packet of a daily download, for the two machine
 * families.
 */
package app.fitting.label;

/**
 * Reads the byte count and the protocol count from the first packet of a daily download answer.
 * MSA ("&lt;A00X&gt;", "&lt;A005&gt;"): "&lt;bytes&gt;&lt;A00X&gt;&lt;count&gt;:…", the count being the zero-padded title
 * of the daily text's first line. CNC ("&lt;A00M&gt;"): one frame of "&lt;bytes&gt;" a protocol, whose line
 * starts with the day's protocol count, so the answer holds count times bytes.
 */
public class ProtocolParser {
    public int initialByte;
    public int numberOfProtocols;

    public void parseFirstPackage(String packet) {
        int tag = packet.indexOf('<');
        // The byte count is the text before the first '<'; a packet with no '<' makes substring
        // throw.
        initialByte = Integer.parseInt(packet.substring(0, tag).trim());
        // tag + 6 skips a six-character tag such as "<A001>". For "1200<A001>0003:…" this gives
        // 1200 bytes and 3 protocols.
        numberOfProtocols = Integer.parseInt(packet.substring(tag + 6).split(":")[0].trim());
    }

    public void parseCncPackage(String packet) {
        int tag = packet.indexOf('<');
        // The count ends at the first comma, and the byte count is per protocol: "500<A00M>4,…"
        // gives 4 protocols and 2000 bytes.
        numberOfProtocols = Integer.parseInt(packet.substring(tag + 6).split(",")[0].trim());
        initialByte = Integer.parseInt(packet.substring(0, tag).trim()) * numberOfProtocols;
    }
}
