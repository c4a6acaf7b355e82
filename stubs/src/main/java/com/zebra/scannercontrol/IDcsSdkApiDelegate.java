// Stand-in for the Zebra scanner control SDK (com.zebra.scannercontrol), the RFD8500 barcode scanner: gets the scanner's events.
package com.zebra.scannercontrol;

public interface IDcsSdkApiDelegate {
    void dcssdkEventScannerAppeared(DCSScannerInfo scannerInfo);

    void dcssdkEventScannerDisappeared(int scannerId);

    void dcssdkEventCommunicationSessionEstablished(DCSScannerInfo scannerInfo);

    void dcssdkEventCommunicationSessionTerminated(int scannerId);

    void dcssdkEventBarcode(byte[] barcodeData, int barcodeType, int scannerId);

    void dcssdkEventImage(byte[] imageData, int scannerId);

    void dcssdkEventVideo(byte[] videoFrame, int scannerId);

    void dcssdkEventFirmwareUpdate(FirmwareUpdateEvent firmwareUpdateEvent);

    void dcssdkEventAuxScannerAppeared(DCSScannerInfo scannerInfo, DCSScannerInfo auxScannerInfo);
}
