/*
 * Maps an operator code's numeric country field to its region text.
 */
package app.fitting.label;

import android.icu.util.Region;

/**
 * Decodes the three-digit country field of an operator code (ISO 3166 numeric, "380") into its
 * two-letter code ("IT"); an unknown number comes back as U+FFFD.
 */
public class OperatorCodeDecoder {

    public String decode(String code) {
        try {
            // NumberFormatException is an IllegalArgumentException, so non-digits as well as
            // unknown numbers end in U+FFFD.
            return Region.getInstance(Integer.parseInt(code.trim())).toString();
        } catch (IllegalArgumentException e) {
            return "\ufffd";
        }
    }
}
