/*
 * Wraps a read Bundle and exposes its value and barcode type. ReadDataCleaning reuses the same
 * Bundle but reports a cleaned value, while keeping the original value available.
 */
package eu.ralvoza.readUtils.barcode;

import android.os.Bundle;

import eu.ralvoza.readUtils.common.ReadData;

public class BrcData  extends ReadData {

    public static class ReadDataCleaning extends BrcData {
        final String cleanedRead;
        public ReadDataCleaning(BrcData readData, String cleanedRead) {
            super(readData.originalBundle);
            this.cleanedRead = cleanedRead;
        }

        @Override
        public String getReadValue() {
            return cleanedRead;
        }

        public String getOriginalReadValue() {
            return super.getReadValue();
        }
    }

    public enum BarcodeType {

        EAN8("EAN8"), EAN13("EAN13"), EAN128("EAN128"), CODE39("CODE39"), CODE128("CODE128"), QRCODE("QRCODE"), UNKNOWN("UNKNOWN");

        private final String type;

        private BarcodeType(String typeStr)
        {
            this.type = typeStr;
        }

        @Override
        public String toString()
        {
            return this.type;
        }
    }

    public BrcData(Bundle bundle) {
        super(bundle);
    }

    public String getReadType() {
        // Uses the same key literal that BrcManager compares against "BC" when it filters reads.
        return originalBundle.getString("READ_TYPE_KEY ", "");
    }

    public String getReadValue() {
        return originalBundle.getString("READ_VALUE", "");
    }

    public String getBarcodeRawType() {
        return originalBundle.getString("BC_TYPE", "");
    }

    public BarcodeType getBarcodeType() {
        BarcodeType bcType;
        try {
            // Matches the stored name case-sensitively. "EAN13" gives EAN13, while "ean13", an
            // unlisted name or a missing key (read as "") throws IllegalArgumentException and
            // falls back to UNKNOWN.
            bcType = Enum.valueOf(BarcodeType.class, originalBundle.getString("BC_TYPE_ENUM", ""));
        } catch (IllegalArgumentException e) {
            bcType = BarcodeType.UNKNOWN;
        }
        return bcType;
    }
}
