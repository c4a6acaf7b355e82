// Stand-in for the vendor barcode API's Code93 settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class Code93 {
    public int length1;
    public int length2;
}
