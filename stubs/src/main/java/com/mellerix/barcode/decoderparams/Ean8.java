// Stand-in for the vendor barcode API's Ean8 settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class Ean8 {
}
