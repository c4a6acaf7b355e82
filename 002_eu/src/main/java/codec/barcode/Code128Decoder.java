/*
 * Maps the stored code character by character and keeps its length: codes 32 to 126 pass through
 * and any other becomes U+FFFD, so "A", a group separator (29), "1" gives "A", U+FFFD, "1".
 */
package codec.barcode;

/**
 * Decodes a numeric Code-128 payload (job code, fitting or pipe trace code) into text: each
 * character that is not printable ASCII (a GS1 separator, a control or a non-ASCII character)
 * comes back as U+FFFD, which the callers show as "T".
 */
public class Code128Decoder {
    private final String code;

    public Code128Decoder(String code) {
        this.code = code;
    }

    public String decode() {
        StringBuilder text = new StringBuilder();
        for (char c : code.toCharArray()) {
            text.append(c >= 32 && c <= 126 ? c : '\ufffd');
        }
        return text.toString();
    }
}
