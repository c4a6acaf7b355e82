/*
 * Turns a hex date sub-code into decimal digits for a label.
 */
package app.fitting.label;

/**
 * Decodes a two-character hex date sub-code of a label into two decimal digits ("18" is "24",
 * "0C" is "12"); what is not hex comes back as U+FFFD.
 */
public class DateCodeDecoder {

    public String decode(String code) {
        try {
            // Parsed in base 16 and padded to at least two digits: "05" gives "05", "FF" gives
            // "255".
            return String.format("%02d", Integer.parseInt(code.trim(), 16));
        } catch (NumberFormatException e) {
            return "\ufffd";
        }
    }
}
