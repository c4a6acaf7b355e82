// Stand-in for the vendor barcode API's MicroPDF417 settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class MicroPDF417 {
}
