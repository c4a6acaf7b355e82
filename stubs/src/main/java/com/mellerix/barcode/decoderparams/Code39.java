// Stand-in for the vendor barcode API's Code39 settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class Code39 {
    public int length1;
    public int length2;
}
