// Stand-in for the vendor barcode API's Korean3Of5 settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class Korean3Of5 {
}
