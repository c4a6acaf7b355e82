package zebra.scanner;

import android.content.Context;

import app.common.scan.data.ScanDataResult;

import java.util.List;

/**
 * The handheld's scanner, driven through the read service app.
 */
public class ZebraScanner {

    public interface ScanCallback {
        void onBarcodeRead(List<ScanDataResult> barcodes);
    }

    public ZebraScanner(Context context, ScanCallback callback) {
        throw new UnsupportedOperationException("handheld scanner: [scan] issue");
    }

    public void init() {
        throw new UnsupportedOperationException("handheld scanner: [scan] issue");
    }

    public void deInit() {
        throw new UnsupportedOperationException("handheld scanner: [scan] issue");
    }

    public void destroy() {
        throw new UnsupportedOperationException("handheld scanner: [scan] issue");
    }

    public void startScan() {
        throw new UnsupportedOperationException("handheld scanner: [scan] issue");
    }

    public void stopScan() {
        throw new UnsupportedOperationException("handheld scanner: [scan] issue");
    }
}
