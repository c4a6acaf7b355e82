// Stand-in for the vendor barcode API's ReaderOutputConfiguration settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class ReaderOutputConfiguration {
    public int useDelim;
}
