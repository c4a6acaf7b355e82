/*
 * Reads fixed positions of the stored code. The six two-character slices at 1, 3, 5, 7, 9 and 11
 * each go through ByteCodeDecoder with 1, chars 17 to 19 go through OperatorCodeDecoder, and the
 * slices at 20 and 22 go through ByteCodeDecoder again. Char 0 and chars 13 to 16 are skipped.
 */
package codec.barcode;

import app.fitting.label.ByteCodeDecoder;
import app.fitting.label.OperatorCodeDecoder;

/**
 * Decodes an ITF (interleaved 2 of 5) operator card into "name/country/organisation", the form
 * that BarcodeFieldFormatter sends: the name from the six letter pairs at chars 1-12, the country
 * from chars 17-19, the organisation from the two letter pairs at chars 20-23 (the layout that
 * FittingLabelDecoder.getOperator reads).
 */
public class ItfDecoder {
    private final String code;

    public ItfDecoder(String code) {
        this.code = code;
    }

    public String decode() {
        StringBuilder name = new StringBuilder();
        StringBuilder organisation = new StringBuilder();
        String country = "";
        // Fields are read in order, and a short code stops at the first slice that runs past its
        // end, keeping what was decoded so far; e.g. a 15-character code yields the six name pairs
        // and "//", and an 8-character one only three name pairs.
        try {
            for (int i = 1; i < 13; i += 2) {
                name.append(new ByteCodeDecoder(code.substring(i, i + 2), 1).decode());
            }
            country = new OperatorCodeDecoder().decode(code.substring(17, 20));
            for (int i = 20; i < 24; i += 2) {
                organisation.append(new ByteCodeDecoder(code.substring(i, i + 2), 1).decode());
            }
        } catch (IndexOutOfBoundsException e) {
            // a shorter card: the fields it holds
        }
        return name + "/" + country + "/" + organisation;
    }
}
