// Stand-in for the vendor barcode API's Msi settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class Msi {
    public int length1;
    public int length2;
}
