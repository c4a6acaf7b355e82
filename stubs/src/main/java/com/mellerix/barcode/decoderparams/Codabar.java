// Stand-in for the vendor barcode API's Codabar settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class Codabar {
    public int length1;
    public int length2;
}
