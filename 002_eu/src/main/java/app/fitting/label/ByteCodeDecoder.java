/*
 * Turns a two-digit numeric pair into text. Mode 1 reads it as a printable character and any other
 * mode as a plain number.
 */
package app.fitting.label;

/**
 * Maps a two-digit code to its text: mode 1 operator-name letters (the pair is the decimal
 * character code, "77" is "M"), mode 0 material and dimension codes (the pair's number, blank when
 * zero, so "0125" reads "125" once the caller appends the last two digits). What cannot be decoded
 * comes back as U+FFFD.
 */
public class ByteCodeDecoder {
    private final String pair;
    private final int mode;

    public ByteCodeDecoder(String pair, int mode) {
        this.pair = pair;
        this.mode = mode;
    }

    public String decode() {
        int value;
        try {
            // Surrounding spaces are dropped, so " 7" parses; an empty or non-numeric pair gives
            // U+FFFD.
            value = Integer.parseInt(pair.trim());
        } catch (NumberFormatException e) {
            return "\ufffd";
        }
        if (mode == 1) {
            // Only printable ASCII 32 to 126 maps to a character; "10" in mode 1 gives U+FFFD.
            return value >= 32 && value <= 126 ? String.valueOf((char) value) : "\ufffd";
        }
        // Leading zeros vanish through the int: "05" gives "5", "00" gives "".
        return value == 0 ? "" : String.valueOf(value);
    }
}
