// Stand-in for the vendor barcode API's Chinese2Of5 settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class Chinese2Of5 {
}
