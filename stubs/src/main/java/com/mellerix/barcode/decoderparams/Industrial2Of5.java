// Stand-in for the vendor barcode API's Industrial2Of5 settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class Industrial2Of5 {
    public int length1;
    public int length2;
}
