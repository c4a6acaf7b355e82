/*
 * Maps a few integer symbology codes to fixed names through a switch. Every other value, including
 * zero and negatives, yields UNKNOWN.
 */
package eu.ralvoza.zebra_rfid;

/**
 * Names the symbology codes that the reader's scanner reports, in the form BrcBroadcastSender.decodeBarcodeType
 * recognises. Codes without a name here give "UNKNOWN".
 */
public class BarcodeTypes {

    public static String getBarcodeTypeName(int barcodeType) {
        switch (barcodeType) {
            case 1:
                return "CODE39";
            case 3:
                return "CODE128";
            case 10:
                return "EAN8";
            case 11:
                return "EAN13";
            case 15:
                return "GS1-128";
            case 28:
                return "QRCODE";
            default:
                return "UNKNOWN";
        }
    }
}
