package eu.ralvoza.mobiscan.ui.barcodescan;

/**
 * One scanned code: its value and its barcode type.
 */
public class BarcodeData {

    public BarcodeData(String value, String type) {
        throw new UnsupportedOperationException("scanning: [scan] issue");
    }

    public BarcodeData(String value, String symbology, String type) {
        throw new UnsupportedOperationException("scanning: [scan] issue");
    }

    public String getValue() {
        throw new UnsupportedOperationException("scanning: [scan] issue");
    }

    public String getType() {
        throw new UnsupportedOperationException("scanning: [scan] issue");
    }
}
