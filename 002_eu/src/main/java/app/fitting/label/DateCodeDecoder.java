package app.fitting.label;

/**
 * Decodes a two-character date sub-code of a label.
 */
public class DateCodeDecoder {

    public String decode(String code) {
        throw new UnsupportedOperationException("label decoding: [scan] issue");
    }
}
