/*
 * Builds fixed-width, tag-prefixed text fields for a barcode protocol from values held in
 * PrefsStore. formatField pads either a job code to twenty characters or an operator of the form
 * name/country/organisation to set widths, and falls back to a fixed placeholder when the input is
 * too long or malformed. buildCncFields and buildWmFields cut the padded operator into three
 * ten-character pieces and add the formatted job code. The CNC variant also pads each traceability
 * id to forty characters and cuts it into four ten-character pieces.
 */
package eu.ralvoza.mobiscan.ui.barcodescan;

import android.util.Log;

import app.prefs.PrefsStore;

/**
 * Format single barcode fields to the fixed length required by the Weldinair
 * barcode protocol.
 */
public class BarcodeFieldFormatter {

    /**
     * Appends s once and then single zeros until forty characters are reached; a longer input is
     * returned whole, not cut. Example: ABC becomes ABC followed by 37 zeros.
     */
    private String padTo40(String s) {
        StringBuilder sb = new StringBuilder();
        do {
            sb.append(s);
            s = "0";
        } while (sb.length() < 40);
        return sb.toString();
    }

    public String formatField(String originalField, boolean isOperator) {
        String fixedField = "<jc>                ";

        StringBuilder sb = new StringBuilder();
        StringBuilder sbOperatorName = new StringBuilder();
        StringBuilder sbOperatorCountry = new StringBuilder();
        StringBuilder sbOperatorOrganisation = new StringBuilder();
        if (isOperator) {
            Log.i("barcode", "operatore |" + originalField.trim() + "|");
            Log.i("barcode", "operatore lunghezza " + originalField.trim().length());

            fixedField = "<op>             ";
            // The length is checked before trimming, so surrounding spaces count toward the
            // 17-character limit.
            if (originalField.length() > 17 || originalField.length() == 4) {
                Log.i("barcode", "operatore vuoto o troppo lungo");
                return fixedField;
            }
            try {
                // With fewer than three slash-separated parts the index access throws, which is
                // caught and yields the placeholder.
                String[] operatorSplit = originalField.trim().split("/");
                sbOperatorName.append(operatorSplit[0].trim());
                sbOperatorCountry.append(operatorSplit[1].trim());
                sbOperatorOrganisation.append(operatorSplit[2].trim());
            } catch (Exception e) {
                Log.i("barcode", "operatore non in formato ISO, lo forzo vuoto " + e);
                return fixedField;
            }
            if (originalField.length() > 17) {
                return sb.toString();
            }
            Log.i("barcode", "operatore troppo corto");
            Log.i("barcode", "sbOperatorName " + sbOperatorName);
            Log.i("barcode", "sbOperatorCountry " + sbOperatorCountry);
            Log.i("barcode", "sbOperatorOrganisation " + sbOperatorOrganisation);
            // Pads only, so a part already longer than its width stays as is. Example: ABC/IT/X
            // gives ABC padded to ten, IT to three and X to two, 17 characters with the slashes.
            while (sbOperatorName.toString().length() < 10) {
                sbOperatorName.append(" ");
            }
            while (sbOperatorCountry.length() < 3) {
                sbOperatorCountry.append(" ");
            }
            while (sbOperatorOrganisation.length() < 2) {
                sbOperatorOrganisation.append(" ");
            }
            sb.append(sbOperatorName + "/" + sbOperatorCountry + "/" + sbOperatorOrganisation);
        } else {
            Log.i("barcode", "jobcode |" + originalField.trim() + "|");
            Log.i("barcode", "jobcode lunghezza " + originalField.trim().length());

            // Callers pass the job code with the jc tag already prepended, so the tag counts
            // toward the twenty characters. Id 1234 gives the tag, 1234 and twelve spaces; an id
            // over sixteen characters gives the placeholder.
            sb.append(originalField.trim());
            if (sb.length() > 20) {
                return fixedField;
            }
            while (sb.length() < 20) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    public String[] buildCncFields(PrefsStore data) {
        // An empty traceability id is replaced in the shared PrefsStore itself with a blank
        // string, so later readers see the blank rather than an empty value.
        if (data.getIdFirstTracTranslated().equals("")) {
            Log.i("barcode", "non tracciabilità primo tubo");
            data.setIdFirstTracTranslated("                                        ");
        }
        if (data.getIdSecondTracTranslated().equals("")) {
            data.setIdSecondTracTranslated("                                        ");
        }

        StringBuilder sbOperator = new StringBuilder();
        sbOperator.append(data.getBarcodeOperatorOriginal());
        // Padding to thirty keeps the three substring calls below in range; characters past thirty
        // are dropped.
        while (sbOperator.length() < 30) {
            sbOperator.append(" ");
        }
        String e1;
        String e2;
        e1 = padTo40(data.getIdFirstTracTranslated());
        e2 = padTo40(data.getIdSecondTracTranslated());
        Log.i("barcode", "operatoreCNC |" + sbOperator + "|");
        String operator1 = "<op1>" + sbOperator.substring(0, 10);
        String operator2 = "<op2>" + sbOperator.substring(10, 20);
        String operator3 = "<op3>" + sbOperator.substring(20, 30);

        String jobCode = formatField("<jc>" + (data.getIdJob()), false);
        String tracE1a = "<e1a>" + e1.substring(0, 10);
        String tracE1b = "<e1b>" + e1.substring(10, 20);
        String tracE1c = "<e1c>" + e1.substring(20, 30);
        String tracE1d = "<e1d>" + e1.substring(30, 40);
        String tracE2a = "<e2a>" + e2.substring(0, 10);
        String tracE2b = "<e2b>" + e2.substring(10, 20);
        String tracE2c = "<e2c>" + e2.substring(20, 30);
        String tracE2d = "<e2d>" + e2.substring(30, 40);

        // Order is fixed: three operator pieces, the job code, then four pieces of each of the two
        // traceability ids, twelve fields.
        String[] fields = new String[]{operator1, operator2, operator3, jobCode, tracE1a, tracE1b, tracE1c, tracE1d, tracE2a, tracE2b, tracE2c, tracE2d};
        return fields;
    }

    public String[] buildWmFields(PrefsStore data) {

        StringBuilder sbOperator = new StringBuilder();
        // Same operator split as the CNC variant but without traceability fields, four fields in
        // all.
        sbOperator.append(data.getBarcodeOperatorOriginal());
        while (sbOperator.length() < 30) {
            sbOperator.append(" ");
        }
        Log.i("barcode", "operatoreWM |" + sbOperator + "|");
        String operator1 = "<op1>" + sbOperator.substring(0, 10);
        String operator2 = "<op2>" + sbOperator.substring(10, 20);
        String operator3 = "<op3>" + sbOperator.substring(20, 30);

        String jobCode = formatField("<jc>" + (data.getIdJob()), false);

        String[] fields = new String[]{operator1, operator2, operator3, jobCode};
        return fields;
    }
}
