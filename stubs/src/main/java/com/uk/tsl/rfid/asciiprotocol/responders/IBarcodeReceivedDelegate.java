// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): gets the barcodes the reader's scanner reads.
package com.uk.tsl.rfid.asciiprotocol.responders;

public interface IBarcodeReceivedDelegate {
    void barcodeReceived(String barcode);
}
