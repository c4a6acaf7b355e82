/*
 * Holds two final strings, set once by a constructor and read back by the getters; null values are
 * stored as given.
 */
package eu.ralvoza.mobiscan.ui.barcodescan;

/**
 * One scanned code: its value and its barcode type.
 */
public class BarcodeData {
    private final String value;
    private final String type;

    public BarcodeData(String value, String type) {
        this.value = value;
        this.type = type;
    }

    public BarcodeData(String value, String symbology, String type) {
        this(value, type);
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
