package codec.barcode;

/**
 * Tells a fitting (sleeve) trace code from a pipe trace code.
 */
public class BarcodeChecker {

    public BarcodeChecker(String code) {
        throw new UnsupportedOperationException("trace-code decoding: [scan] issue");
    }

    public boolean isFittingTrace() {
        throw new UnsupportedOperationException("trace-code decoding: [scan] issue");
    }
}
