package eu.ralvoza.mobiscan.ui.barcodescan;

import android.util.Log;

import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.ui.BarcodeReaderActivityWeldinair;

/**
 * Builds the tagged barcode string sent to the machine.
 */
public class BarcodeMessageBuilder {

    private PrefsStore data;
    private boolean connectedToMsa;

    public BarcodeMessageBuilder(PrefsStore data, boolean connectedToMsa) {
        this.data = data;
        this.connectedToMsa = connectedToMsa;
    }

    /**
     * Tags are always written in this order: op, jc, fc, tc, e1, e2, cl, al, and then ec for
     * extensions only.
     */
    public String buildBarcodeMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("<op>" + data.getBarcodeOperatorOriginal() + "</op>");
        sb.append("<jc>" + data.getIdJobOriginal() + "</jc>");
        Log.i("barcode", "connectedToMSA4 " +  connectedToMsa);
        Log.i("barcode", "getAndDecodeBarcode.setIsQrcode " + data.is2dScanned());
        // The fitting is sent whole when MSA handles a 2D code or when the scan was 1D. Only a 2D
        // scan without MSA handling gets trimmed.
        if (connectedToMsa && data.is2dScanned()) {
            //BLOCCO PER LE MACCHINE CON MSA
            Log.i("barcode", "barcode fusione 2d con MSA che lo gestisce");
            sb.append("<fc>" + data.getFittingOriginal() + "</fc>");
            sb.append("<tc></tc>");
        } else if (!data.is2dScanned()) {
            //BLOCCO PER BARCODE 1D
            //METTO IL BARCODE COUMPLETO
            Log.i("barcode", "barcode fusione 1d");
            sb.append("<fc>" + data.getFittingOriginal() + "</fc>");
            sb.append("<tc>" + data.getLastFusionBarcodeTracOriginal() + "</tc>");
        } else {
            //SE MSA NON LO GESTISCE
            Log.i("barcode", "barcode fusione 2d con macchina che non lo gestisce");
            //PRENDO SOLO LA PARTE INIZIALE PER OTTENERE IL SOLO BARCODE DA INVIARE
            Log.i("barcode", "barcode manicotto " + data.getFittingOriginal());
            // Without "FU1=" the fitting starts at index 0.
            int initialIndex = Math.max(data.getFittingOriginal().indexOf("FU1="), 0);
            int finalIndex;
            if (data.isDatamatrixScanned()) {
                //SE E UN DATAMATRIX
                String realBarcode;
                Log.i("barcode", "invio un data matrix");
                //REALBARCODE SARA' IL BARCODE DA INVIARE (ELIMINANDO IL PRIMO FU1=)
                realBarcode = data.getFittingOriginal().substring(initialIndex).replace("FU1=", "");
                sb.append("<fc>" + realBarcode + "</fc>");
            } else {
                //SE E UN QR
                String realBarcode;
                Log.i("barcode", "invio un qr code");
                //CERCO LA PARTE CONTENENTE &TR3
                finalIndex = data.getFittingOriginal().indexOf("&TR3");
                if (finalIndex < 0) {
                    finalIndex = data.getFittingOriginal().length();
                }
                //REALBARCODE SARA' IL BARCODE DA INVIARE (ELIMINANDO IL PRIMO FU1=)
                realBarcode = data.getFittingOriginal().substring(initialIndex, finalIndex).replace("FU1=", "");
                sb.append("<fc>" + realBarcode + "</fc>");
            }
            //METTO ANCHE LA PARTE RIFERITA AL TUBO
            sb.append("<tc>" + data.getLastFusionBarcodeTracOriginal() + "</tc>");
        }
        sb.append("<e1>" + data.getIdFirstTracTranslated() + "</e1>");
        sb.append("<e2>" + data.getIdSecondTracTranslated() + "</e2>");
        sb.append("<cl>");
        if (data.isPipe()) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        sb.append("</cl>");
        sb.append("<al>");
        if (data.isAligner()) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        sb.append("</al>");
        if (data.isExtension()) {
            Log.i("prolunga", "aggiungo EC e metto SENDSTRING true");
            // Building the message also sets this static flag as a side effect, so it is set even
            // if the string is never sent.
            BarcodeReaderActivityWeldinair.pendingSend = true;
            // the cable's answer to the next S001 is pending again
            BarcodeReaderActivityWeldinair.pendingReset = false;
            sb.append("<ec>000</ec>");
        }
        Log.i("barcode", "sendBarcodeToMSA mando stringone " + sb.toString());
        return sb.toString();
    }
}
