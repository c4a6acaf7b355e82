// Stand-in for the vendor barcode API's GS1DataBarExpanded settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class GS1DataBarExpanded {
}
