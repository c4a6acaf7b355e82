package app.fitting.label;

/**
 * Maps a two-character code to its text: mode 1 operator-name letters, mode 0 material and dimension codes.
 */
public class ByteCodeDecoder {

    public ByteCodeDecoder(String pair, int mode) {
        throw new UnsupportedOperationException("label decoding: [scan] issue");
    }

    public String decode() {
        throw new UnsupportedOperationException("label decoding: [scan] issue");
    }
}
