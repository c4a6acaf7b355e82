/*
 * Lists ten scan code kinds as plain constants, with no fields, values or behavior attached.
 */
package eu.ralvoza.mobiscan.ui.barcodescan;

public enum ScanCodeType {
    CODICE_NON_IDENTIFICATO,
    CODICE_COMMESSA,
    RINTRACCIABILITA_TUBO,
    RINTRACCIABILITA_MANICOTTO,
    BARCODE_MANICOTTO,
    CODICE_OPERATORE,

    QRCODE,
    CODICE_OPERATORE_FREE,
    RINTRACCIABILITA_MANICOTTO_QR,
    DATA_MATRIX
}
