// Stand-in for the vendor barcode API's GS1DataBarLimited settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class GS1DataBarLimited {
}
