// Stand-in for the vendor barcode API's Matrix2Of5 settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class Matrix2Of5 {
    public int length1;
    public int length2;
}
