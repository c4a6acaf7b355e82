// Stand-in for the vendor barcode API's ISBT128 settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class ISBT128 {
}
