// Stand-in for the vendor barcode API's MaxiCode settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class MaxiCode {
}
