package codec.barcode;

/**
 * Decodes an ITF (interleaved 2 of 5) operator card.
 */
public class ItfDecoder {

    public ItfDecoder(String code) {
        throw new UnsupportedOperationException("trace-code decoding: [scan] issue");
    }

    public String decode() {
        throw new UnsupportedOperationException("trace-code decoding: [scan] issue");
    }
}
