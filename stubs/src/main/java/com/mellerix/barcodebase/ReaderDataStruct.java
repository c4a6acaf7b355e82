// Stand-in for the vendor barcode API's ReaderDataStruct (reader data of the barcode service).
package com.mellerix.barcodebase;

public class ReaderDataStruct {
}
