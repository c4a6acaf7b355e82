// Stand-in for the vendor barcode API's BcReaderType: the reader type numbers of the barcode service.
package com.mellerix.barcode.decoder;

public enum BcReaderType {
    None;

    public static BcReaderType valueOf(int value) {
        return values()[value];
    }
}
