/*
 * Decides by length alone, after trimming spaces at both ends: exactly 26 characters is a fitting
 * trace, shorter or longer is not, and a null code throws on isFittingTrace.
 */
package codec.barcode;

/**
 * Tells a fitting (sleeve) trace code from a pipe trace code: a fitting trace code has 26
 * characters (its fields end at char 24, see FittingLabelDecoder); a pipe trace code is longer, its
 * serial number at chars 26-39.
 */
public class BarcodeChecker {
    private final String code;

    public BarcodeChecker(String code) {
        this.code = code;
    }

    public boolean isFittingTrace() {
        return code.trim().length() == 26;
    }
}
