// Stand-in for the vendor barcode API's Decoders settings (which symbologies the barcode service decodes).
package com.mellerix.barcode.decoder;

public class Decoders {
}
