// Stand-in for the vendor barcode API's ClResult: the barcode service's result codes, in the order of their numbers.
package com.mellerix.barcode.decoder;

public enum ClResult {
    S_OK, S_ERR, Err_InvalidParameter, Err_NotSupport
}
