package codec.barcode;

/**
 * Decodes a numeric Code-128 payload (job code, fitting or pipe trace code) into text.
 */
public class Code128Decoder {

    public Code128Decoder(String code) {
        throw new UnsupportedOperationException("trace-code decoding: [scan] issue");
    }

    public String decode() {
        throw new UnsupportedOperationException("trace-code decoding: [scan] issue");
    }
}
