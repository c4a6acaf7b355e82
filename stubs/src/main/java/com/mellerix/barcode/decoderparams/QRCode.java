// Stand-in for the vendor barcode API's QRCode settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class QRCode {
}
