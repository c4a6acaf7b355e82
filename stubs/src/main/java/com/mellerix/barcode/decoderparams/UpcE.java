// Stand-in for the vendor barcode API's UpcE settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class UpcE {
}
