// Stand-in for the vendor barcode API's Interleaved2Of5 settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class Interleaved2Of5 {
    public int length1;
    public int length2;
}
