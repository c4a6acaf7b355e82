// Stand-in for the vendor barcode API's TriopticCode39 settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class TriopticCode39 {
}
