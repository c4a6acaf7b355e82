package app.fitting.label;

/**
 * Decodes the three-digit field of an operator code for display.
 */
public class OperatorCodeDecoder {

    public String decode(String code) {
        throw new UnsupportedOperationException("label decoding: [scan] issue");
    }
}
