// Stand-in for the vendor barcode API's Code128 settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class Code128 {
}
