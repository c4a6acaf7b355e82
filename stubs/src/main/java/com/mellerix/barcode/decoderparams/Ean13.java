// Stand-in for the vendor barcode API's Ean13 settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class Ean13 {
}
