/*
 * Classifies a scanned barcode by its reported format and text, decodes its payload and writes the
 * result into the PrefsStore. processBarcode drives the flow: determineType sets barcodeType from
 * the format, the text length and, for ITF, check digits; extractValue decodes the text for that
 * type; and setTextValue or setTextValueSimple stores it per type. Traceability scans go through
 * handleFitting or handleCnc. These share the fittingStep1, fittingStep2 and fittingTracRead flags
 * across calls, filling trac slots in scan order until a reset, and resetState clears the flags.
 * The Activity is used for toasts and to open web links from Data Matrix codes.
 */
package app.barcode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import codec.barcode.BarcodeChecker;
import codec.barcode.Code128Decoder;
import codec.barcode.ItfDecoder;

import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.ui.barcodescan.JobCodeDialogFragment;
import eu.ralvoza.mobiscan.ui.barcodescan.ScanCodeType;

public class BarcodeProcessor {

    private final PrefsStore prefs;
    private Activity activity;

    /**
     * Holds the '&'-separated pieces of the last trac Data Matrix; extractValue replaces the whole
     * array with the split result, so after such a scan it may hold more than three entries.
     */
    private String[] tracParts = {"", "", ""};
    /**
     * Type name chosen by determineType and read back by processBarcode; it keeps the previous
     * scan's value until determineType runs again.
     */
    private String barcodeType;
    private String barcodeFormat;
    private String barcodeText;
    private String stateMarker;

    /**
     * Set true by determineType for QR and Data Matrix formats and by setTextValue for
     * BARCODE_MANICOTTO; nothing in this class sets it back to false.
     */
    public boolean scanned;

    /**
     * Progress of the trac slot sequence: handleFitting and handleCnc read and advance these
     * across scans and resetState clears them, so they persist between processBarcode calls.
     */
    public boolean fittingStep1, fittingStep2, fittingTracRead;
    /**
     * Cleared at the start of every determineType and set only by setTextValue, so after
     * processBarcode in full mode they tell whether that scan was an operator or job code.
     */
    public boolean operatorRead, commessaRead;

    public BarcodeProcessor(Activity activity, PrefsStore prefs) {
        this.activity = activity;
        // The store comes from PrefsStore.getInstance with the activity; the activity itself is
        // kept for toasts and for starting the browser intent.
        this.prefs = PrefsStore.getInstance(activity);
    }

    /**
     * Turns raw text into the stored value for a type name matched as an exact string; a name
     * without a label, including CODICE_NON_IDENTIFICATO, returns the text unchanged. Some
     * branches also write to prefs or start an activity as side effects.
     */
    private String extractValue(String barcodeType, String barcodeText) {

        String value = null;

        switch (barcodeType) {
            case "CODICE_COMMESSA":
                Code128Decoder code128Data = new Code128Decoder(barcodeText);
                value = code128Data.decode();
                // U+FFFD, the Unicode replacement character, becomes 'T' in the decoded text;
                // every decoding branch below does the same.
                value = value.replace("\ufffd", "T");
                break;

            case "RINTRACCIABILITA_MANICOTTO":
            case "RINTRACCIABILITA_TUBO":
                code128Data = new Code128Decoder(barcodeText);
                value = code128Data.decode();
                value = value.replace("\ufffd", "T");
                break;

            case "RINTRACCIABILITA_MANICOTTO_QR":
                // Example: "x?FU1=ABC&y" starts after "FU1=" and stops at the next '&', giving
                // "ABC"; without FU1= the field starts at index 0, and without a later '&' it runs
                // to the end.
                int startIndex = 0, endIndex = barcodeText.length();

                if (barcodeText.contains("FU1=")) {
                    startIndex = barcodeText.indexOf("FU1=") + 4;
                }

                if (barcodeText.substring(startIndex).contains("&"))
                    endIndex = barcodeText.indexOf("&", startIndex);

                Code128Decoder manicottoQrValue = new Code128Decoder(barcodeText.substring(startIndex, endIndex));
                value = manicottoQrValue.decode();
                value = value.replace("\ufffd", "T"); // sostituisco il carattere \ufffd con il carattere T
                break;

            case "BARCODE_MANICOTTO":
                Code128Decoder value128 = new Code128Decoder(barcodeText);
                value = value128.decode();
                value = value.replace("\ufffd", "T");
                break;

            // codice a barre del codice operatore
            case "CODICE_OPERATORE_FREE":
            case "CODICE_OPERATORE":
                ItfDecoder itfData = new ItfDecoder(barcodeText);
                value = itfData.decode();
                value = value.replace("\ufffd", "T");
                break;


            case "QRCODE":
                startIndex = 0;
                endIndex = barcodeText.length();

                // All three trac keys must be present; otherwise the text is handled as a plain
                // link in the else branch.
                if (barcodeText.contains("TR1=") &&
                        barcodeText.contains("TR2=") &&
                        barcodeText.contains("BAT=")) {
                    //region qrcode trac

                    if (barcodeText.contains("TR1=")) {
                        startIndex = barcodeText.indexOf("TR1=") + 4;
                    }

                    if (barcodeText.substring(startIndex).contains("&")) {
                        endIndex = barcodeText.indexOf("&", startIndex);
                    }
                    String tracQrCode1 = barcodeText.substring(startIndex, endIndex);

                    startIndex = 0;
                    endIndex = barcodeText.length();

                    if (barcodeText.contains("BAT=")) {
                        startIndex = barcodeText.indexOf("BAT=") + 4;
                    }

                    if (barcodeText.substring(startIndex).contains("&")) {
                        endIndex = barcodeText.indexOf("&", startIndex);
                    }

                    String tracQrCode2 = barcodeText.substring(startIndex, endIndex);

                    startIndex = 0;
                    endIndex = barcodeText.length();

                    if (barcodeText.contains("TR2=")) {
                        startIndex = barcodeText.indexOf("TR2=") + 4;
                    }

                    if (barcodeText.substring(startIndex).contains("&")) {
                        endIndex = barcodeText.indexOf("&", startIndex);
                    }

                    String tracQrCode3 = barcodeText.substring(startIndex, endIndex);

                    // The trac joins TR1, then BAT, then TR2, not the key order:
                    // "?TR1=11&TR2=33&BAT=22&FU1=44" gives "112233".
                    String trac = tracQrCode1 + tracQrCode2 + tracQrCode3;

                    Code128Decoder trac128Data = new Code128Decoder(trac);
                    //endregion

                    startIndex = 0;
                    endIndex = barcodeText.length();

                    if (barcodeText.contains("FU1=")) {
                        startIndex = barcodeText.indexOf("FU1=") + 4;
                    }

                    if (barcodeText.substring(startIndex).contains("&")) {
                        endIndex = barcodeText.indexOf("&", startIndex);
                    }

                    Code128Decoder fitting128Data = new Code128Decoder(barcodeText.substring(startIndex, endIndex));
                    Log.i("barcode","fitting qrcode "+ fitting128Data.decode().replace("\ufffd", "T"));
                    Log.i("barcode","trac qrcode  " + trac128Data.decode().replace("\ufffd", "T"));
                    // The undecoded trac plus its check digit is kept for setTextValue, which
                    // reads it back to pass to handleFitting: "112233" is stored as "1122336".
                    prefs.setLastFusionBarcodeTracOriginal(trac + checksum(trac));


                    // Fitting first, then trac, joined by a comma that setTextValue splits on.
                    value = fitting128Data.decode().replace("\ufffd", "T") + "," + trac128Data.decode().replace("\ufffd", "T");

                } else {
                    // A non-trac QR code yields the text between the first '?' and the next '&'.
                    startIndex = barcodeText.contains("?") ? barcodeText.indexOf("?") + 1 : barcodeText.length()-1;
                    // Without '?' the start is the last index, so "abc" yields only "c"; without a
                    // following '&' the value runs to the end.
                    endIndex = barcodeText.indexOf("&", startIndex) != -1 ? barcodeText.indexOf("&", startIndex) : barcodeText.length();
                    Log.i("barcode", "fitting qrcode 2 " + barcodeText.substring(startIndex,endIndex).replace("\ufffd", "T"));
                    value = barcodeText.substring(startIndex,endIndex).replace("\ufffd", "T");
                }
                break;

            case "DATA_MATRIX":
                if (barcodeText.contains("TR1=")) {
                    // The batch is the path segment after "/10/" in the part before '?':
                    // ".../10/22/21/s?..." gives "22". If "/10/" is absent, indexOf returns -1 and
                    // the cut starts at index 3.
                    String uri = barcodeText.split("\\?")[0];
                    String batch = uri.substring(uri.indexOf("/10/") + 4);
                    int index = batch.indexOf("/");

                    if (index > 0) {
                        batch = batch.substring(0, index);
                    }

                    // Expects TR1=, TR2= and FU1= in the first three '&' pieces in that order;
                    // fewer pieces or a missing key makes the indexing or substring throw, and the
                    // exception leaves extractValue.
                    tracParts = barcodeText.split("&");
                    tracParts[0] = tracParts[0].substring(tracParts[0].indexOf("TR1="));
                    tracParts[1] = tracParts[1].substring(tracParts[1].indexOf("TR2="));
                    tracParts[2] = tracParts[2].substring(tracParts[2].indexOf("FU1="));

                    Log.i("barcode", "batch " + batch);

                    for (int i = 0; i < 3; i++) {
                        Log.i("barcode", i + ") " + tracParts[i]);
                    }

                    Code128Decoder manicottoCode = new Code128Decoder(tracParts[2].replace("FU1=", ""));
                    Code128Decoder tracciabilitaCode = new Code128Decoder(tracParts[0].replace("TR1=", "")+ batch + tracParts[1].replace("TR2=", ""));

                    // Same build as the QR case with the batch in the middle: TR1=11, batch 22 and
                    // TR2=33 give "112233", stored with its check digit as "1122336".
                    String trac = tracParts[0].replace("TR1=", "") + batch + tracParts[1].replace("TR2=", "");
                    prefs.setLastFusionBarcodeTracOriginal(trac + checksum(trac));
                    Log.i("barcode", "setLastFusionBarcodeTracOriginal " + prefs.getLastFusionBarcodeTracOriginal());
                    value = manicottoCode.decode().replace("\ufffd", "T") + "," + tracciabilitaCode.decode().replace("\ufffd", "T");
                } else {
                    // A Data Matrix without TR1= is either a web link holding one of the two
                    // marker substrings, which is opened in a browser, or unreadable; in both
                    // cases the value is empty.
                    if (barcodeText.contains("digitaltwin") || barcodeText.toLowerCase().contains("dt.gfps")) {
                        Log.i("barcode", "barcode parsed " + barcodeText);

                        // The whole text is lowercased before parsing, so the scheme test compares
                        // lowercase and the opened URL is lowercase too.
                        Uri urlBrowser = Uri.parse(barcodeText.toLowerCase());
                        String scheme = urlBrowser.getScheme();

                        if ("http".equals(scheme) || "https".equals(scheme)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, urlBrowser);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);

                            activity.startActivity(intent);
                        } else {
                            Log.i("development", "barcode non riconosciuto " + barcodeText);
                            Toast.makeText(activity, R.string.barcode_not_read, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Log.i("development", "barcode non riconosciuto " + barcodeText);
                        Toast.makeText(activity, R.string.barcode_not_read, Toast.LENGTH_SHORT).show();
                    }
                    // The empty value makes the split in setTextValue give one element, so its
                    // result[1] access throws and is caught there.
                    value = "";
                }
                break;

            default:
                value = barcodeText;
                break;
        }

        return value;
    }

    /**
     * Picks the type name from format and length; a format not listed, or Code 128 of 17 to 25
     * characters, stays CODICE_NON_IDENTIFICATO.
     */
    private void determineType(String barcodeFormat, String barcodeText) {

        // Cleared before each scan so a previous operator or job read does not carry over.
        operatorRead = false;
        commessaRead = false;

        String scanCodeType = "CODICE_NON_IDENTIFICATO";

        Log.i("barcode","format barcode |" + barcodeFormat + "|");

        if (barcodeFormat.equals("CODE_128")) {

            if (barcodeText.length() <= 16) {
                scanCodeType = "CODICE_COMMESSA";
                Log.i("barcode","code 128 minore/uguale a 16");

            } else if (barcodeText.length() >= 26) {

                // Code 128 of 26 or more characters is split by BarcodeChecker into fitting trace
                // or pipe trace.
                scanCodeType = new BarcodeChecker(barcodeText).isFittingTrace()
                        ? ScanCodeType.RINTRACCIABILITA_MANICOTTO.toString()
                        : ScanCodeType.RINTRACCIABILITA_TUBO.toString();

                Log.i("barcode","code 128 maggiore/uguale 26");
            }
        } else if (barcodeFormat.equals("ITF")) {
            Log.i("barcode","ITF");
            // Exactly 28 ITF characters mean a free operator code with no check-digit test; other
            // lengths go through operatorFittingType.
            if (barcodeText.length() == 28) {
                scanCodeType = ScanCodeType.CODICE_OPERATORE_FREE.toString();
                Log.i("barcode","ITF uguale "+ 28);
            } else {
                scanCodeType = operatorFittingType(barcodeText, scanCodeType);
                Log.i("barcode","ITF diverso "+ 28);
            }

        } else if (barcodeFormat.equals("QR_CODE")) {
            scanCodeType = ScanCodeType.QRCODE.toString();

            Log.i("barcode","QR CODE");
            scanned = true;
            // 2D scans set the 2D flag and record whether the code was a Data Matrix.
            prefs.set2dScanned(true);
            prefs.setDatamatrixScanned(false);
        } else if (barcodeFormat.equals("DATA_MATRIX")) {
            scanCodeType = ScanCodeType.DATA_MATRIX.toString();
            prefs.set2dScanned(true);
            prefs.setDatamatrixScanned(true);
            scanned = true;
            Log.i("barcode","DATA_MATRIX");
        }

        barcodeType = scanCodeType;
        Log.i("barcode", "barcode TYPE "+ barcodeType);
    }

    /**
     * Check digit over the trac. Digits at even indices weigh 3 and odd indices
     * weigh 1. The result is what must be added to reach the next multiple of ten. Example: "1234"
     * gives (1+3)*3 + (2+4) = 18, so "2". An empty string gives "0", and a non-digit makes
     * parseInt throw, which also returns "0".
     */
    private String checksum(String trac){
        try {
            String input = trac.trim();
            char[] chars = input.toCharArray();
            int checksum = 0;
            int sumPari = 0;
            int sumDispari = 0;

            for(int i=0;i<input.length();i=i+2)
                sumPari += Integer.parseInt(String.valueOf(chars[i]));

            for(int i=1;i<input.length();i=i+2)
                sumDispari += Integer.parseInt(String.valueOf(chars[i]));

            sumPari *=3;
            int res = sumDispari + sumPari;
            // A sum already on a multiple of ten gives 0, not 10; a sum of 24 steps to 30 and
            // gives 6.
            while(res%10 != 0){
                res++;
                checksum++;
            }
            Log.i("barcode","checkSum "+ checksum);
            return String.valueOf(checksum);

        } catch (Exception e){
            Log.i("barcode","catch checksum "+ e);
            return "0";
        }
    }

    /**
     * Weights every character but the last, 3 at even and 1 at odd indices, and compares the last
     * digit with two candidate check digits. Example "12342": 1*3+2+3*3+4 = 18, remainder 8, check
     * 2 matches the last digit, giving BARCODE_MANICOTTO; "12344" matches check+2 and gives
     * CODICE_OPERATORE. No match returns scanCodeType unchanged.
     */
    private String operatorFittingType(String barcodeText, String scanCodeType) {
        String scanCodeTypeBarCode = scanCodeType;
        Log.i("barcode", "setOperatorFittingBarcode " + barcodeText);

        int sumDispari = 0;
        int sumPari = 0;
        int val;

        for(int i=0;i<barcodeText.length()-1;i++){

            val = Character.getNumericValue(barcodeText.charAt(i));
            // getNumericValue gives -1 for a character with no numeric value and -2 for a
            // non-integer one, and either ends the check with the incoming type; letters are not
            // caught here, since they map to 10 and up.
            if(val == -1 || val == -2){
                return scanCodeType;
            }

            //controllo checksum itf

            if(i%2 == 0){
                sumPari += Character.getNumericValue(barcodeText.charAt(i));
            } else if(i%2 == 1){
                sumDispari += Character.getNumericValue(barcodeText.charAt(i));
            }
        }

        sumPari *=3;

        int res = sumDispari + sumPari;

        int checkLettura = Character.getNumericValue(barcodeText.charAt(barcodeText.length()-1));
        int remainder = res%10;
        // A remainder of 0 gives 10, which the mod-10 tests below treat as 0, and as 2 once 2 is
        // added.
        int checksum = 10-remainder;

        // The two candidates differ by 2 modulo 10, so at most one of the branches can match.
        if(checksum%10 == checkLettura){
            scanCodeTypeBarCode = ScanCodeType.BARCODE_MANICOTTO.toString();
        }

        if((checksum + 2) % 10 == checkLettura){
            scanCodeTypeBarCode = ScanCodeType.CODICE_OPERATORE.toString();
        }

        return scanCodeTypeBarCode;
    }

    /**
     * Removes every line feed and carriage return wherever they occur, so "AB" followed by CR LF
     * becomes "AB".
     */
    public String cleanBarcode(String barcode) {
        Log.i("barcode", "before removal " + barcode);

        String cleanBarcode = barcode.replaceAll("\\n", "").replaceAll("\\r", "");

        Log.i("barcode", "after removal " + cleanBarcode);

        return cleanBarcode;
    }

    /**
     * determineType must run first: it sets the barcodeType field read next and clears
     * operatorRead and commessaRead. The simplified path stores only operator and job codes.
     */
    public void processBarcode(String barcodeFormat, String barcodeText, boolean simplified) {

        String barcodeType;

        this.barcodeFormat = barcodeFormat;
        this.barcodeText = barcodeText;

        determineType(barcodeFormat, barcodeText);

        barcodeType = this.barcodeType;

        if (simplified)
            setTextValueSimple(barcodeText, barcodeType);
        else
            setTextValue(barcodeText, barcodeType);

    }

    public void setTextValue(String barcodeText, String barcodeType) {

        Log.i("barcode", "setTextValue type |" + barcodeType + "|");

        // extractValue runs before the type checks, so its side effects (the trac write to prefs,
        // a browser launch, a toast) happen even when a later branch stores nothing.
        String value = extractValue(barcodeType, barcodeText);

        if (barcodeType.equals(ScanCodeType.CODICE_OPERATORE.toString()) ||
                barcodeType.equals(ScanCodeType.CODICE_OPERATORE_FREE.toString())) {
            Log.i("barcode", "setText " + "CODICE_OPERATORE");

            operatorRead = true;
            prefs.setLastOperator(value);
            prefs.setBarcodeOperator(value);
            prefs.setBarcodeOperatorOriginal(barcodeText);

        } else if (barcodeType.equals(ScanCodeType.CODICE_COMMESSA.toString())) {
            Log.i("barcode", "setText " + "CODICE_COMMESSA");

            commessaRead = true;
            prefs.setIdJob(value);
            prefs.setIdJobOriginal(barcodeText);

            JobCodeDialogFragment barcodeSaved = new JobCodeDialogFragment(prefs);
            // The decoded job code is also passed to JobCodeDialogFragment.saveJobCode.
            barcodeSaved.saveJobCode(value);

        } else if (barcodeType.equals(ScanCodeType.BARCODE_MANICOTTO.toString())) {
            Log.i("barcode", "setText " + "BARCODE_MANICOTTO");
            scanned = true;
            prefs.set2dScanned(false);
            prefs.setDatamatrixScanned(false);
            prefs.setFittingOriginal(barcodeText);
            prefs.setIdFusion(value);

        } else if (barcodeType.equals(ScanCodeType.RINTRACCIABILITA_MANICOTTO.toString())) {
            Log.i("barcode", "setText " + "RINTRACCIABILITA_MANICOTTO");

            // A Code 128 fitting trace enters the slot sequence as a fitting trac; fittingTracRead
            // is set after the call, so handleFitting still sees its value from before this scan.
            handleFitting(barcodeText, value, true);
            fittingTracRead = true;

        } else if (barcodeType.equals(ScanCodeType.RINTRACCIABILITA_TUBO.toString())) {

            Log.i("barcode", "setText RINTRACCIABILITA_TUBO");
            // On an MSA machine a pipe trace goes into the pipe slots of handleFitting; otherwise
            // the CNC pairing in handleCnc is used.
            if (prefs.getMachineType().equals("MSA")) {
                handleFitting(barcodeText, value, false);
            } else {
                handleCnc(barcodeText, value);
            }

        } else if (barcodeType.equals(ScanCodeType.DATA_MATRIX.toString())) {

            try {
                Log.i("barcode", "setText " + "DATA_MATRIX");
                prefs.set2dScanned(true);

                String[] result = value.split(",");

                // For a trac Data Matrix the value is "fitting,trac". A non-trac one gives an
                // empty value, so idFusion becomes empty and fittingOriginal is still written
                // before result[1] throws into the catch.
                prefs.setIdFusion(result[0]);
                prefs.setFittingOriginal(barcodeText);

                Log.i("barcode", "result[1] " + result[1]);

                // The trac passed on is the one with check digit that extractValue just stored,
                // not the scanned text.
                handleFitting(prefs.getLastFusionBarcodeTracOriginal(), result[1], true);
                fittingTracRead = true;
            } catch (Exception ex) {
                // valore incompleto: ignorato
            }

        } else if (barcodeType.equals(ScanCodeType.QRCODE.toString())) {

            Log.i("barcode", "setText " + "QRCODE");
            prefs.set2dScanned(true);

            String[] result = value.split(",");

            // A non-trac QR value has no comma, so result[0] is the whole value.
            prefs.setIdFusion(result[0]);
            prefs.setFittingOriginal(barcodeText);

            // A plain QR link carries the fitting only, without a trac.
            if (result.length > 1) {
                handleFitting(prefs.getLastFusionBarcodeTracOriginal(), result[1], true);
                fittingTracRead = true;
            }

        } else if (barcodeType.equals("CODICE_NON_IDENTIFICATO")) {
            Toast.makeText(activity, R.string.barcode_not_read, Toast.LENGTH_LONG).show();

        } else {

            Log.i("barcode", "setText " + "finisco nell'else");

        }
    }

    public void setTextValueSimple(String barcodeText, String barcodeType) {

        Log.i("barcode", "setTextValue type |" + barcodeType + "|");

        String value = extractValue(barcodeType, barcodeText);

        // Both fields are blanked on every scan, so only the one matching this scan keeps a value,
        // and any other type leaves both empty.
        prefs.setLastOperator("");
        prefs.setIdJob("");

        if (barcodeType.equals(ScanCodeType.CODICE_OPERATORE.toString()) ||
                barcodeType.equals(ScanCodeType.CODICE_OPERATORE_FREE.toString())) {
            Log.i("barcode", "setText " + "CODICE_OPERATORE");

            prefs.setLastOperator(value);

        } else if (barcodeType.equals(ScanCodeType.CODICE_COMMESSA.toString())) {
            Log.i("barcode", "setText " + "CODICE_COMMESSA");

            prefs.setIdJob(value);

            JobCodeDialogFragment barcodeSaved = new JobCodeDialogFragment(prefs);
            barcodeSaved.saveJobCode(value);

        } else if (barcodeType.equals("CODICE_NON_IDENTIFICATO")) {
            Toast.makeText(activity, R.string.barcode_not_read, Toast.LENGTH_LONG).show();

        } else {
            Log.i("barcode", "setText " + "finisco nell'else");
        }
    }

    /**
     * Clearing the three flags makes the next handleFitting start at <tc> for a fitting trac or
     * <e1> otherwise, and the next handleCnc start at <e1>. The marker written here is overwritten
     * at the start of handleFitting.
     */
    public void resetState() {
        fittingStep1 = false;
        fittingStep2 = false;
        fittingTracRead = false;
        stateMarker = "<e2>";
    }

    /**
     * Places one trac in the next free slot: the fitting trac slot (<tc>, TracMsa1) if none is
     * read yet and this is one, then the first (<e1>) and second (<e2>) pipe slots. With the
     * caller setting fittingTracRead, the sequence is fitting trac, pipe, pipe, and the next scan
     * clears everything and starts over.
     */
    public void handleFitting(String barcodeText, String value, boolean isFittingTrac) {

        stateMarker = "";
        Log.i("development", "fittingTracAlreadyRead " + fittingTracRead + ", isFittingTrac " + isFittingTrac);

        // A fitting trac that arrives when one is already read falls through to the pipe slots.
        if (!fittingTracRead && isFittingTrac) {
            stateMarker = "<tc>";
        } else if (!fittingStep1) {
            stateMarker = "<e1>";
            fittingStep1 = true;
        } else if (!fittingStep2) {
            stateMarker = "<e2>";
            fittingStep2 = true;
        } else {
            stateMarker = "reset";
            fittingStep1 = false;
            fittingStep2 = false;
            fittingTracRead = false;
        }

        switch (stateMarker) {
            case "<e1>":

                Log.i("development", "caso <e1>");
                prefs.setIdFirstTracTranslated(barcodeText);
                prefs.setTracMsa2(value);

                break;
            case "<e2>":

                Log.i("development", "caso <e2>");
                prefs.setIdSecondTracTranslated(barcodeText);
                prefs.setTracMsa3(value);

                break;

            case "<tc>":
                Log.i("development", "caso <tc>");
                prefs.setLastFusionBarcodeTracOriginal(barcodeText);
                prefs.setTracMsa1(value);

                break;
            case "reset":
                Log.i("development", "caso <reset>");
                prefs.setLastFusionBarcodeTracOriginal("");
                prefs.setIdFirstTracTranslated("");
                prefs.setIdSecondTracTranslated("");

                prefs.setTracMsa1("");
                prefs.setTracMsa2("");
                prefs.setTracMsa3("");
                // After the clear all three flags are false, so the recursive call runs once and
                // stores this same scan in <tc> or <e1>; the scan is not dropped.
                handleFitting(barcodeText, value, isFittingTrac);

                break;
            default:

                Log.i("development", "caso default");
        }
    }

    /**
     * Every CNC trac is stored as idTrac and passed to appendTracForMsa, then paired into first
     * and second slots: A sets first=A and clears second, B sets second=B, C starts a new pair
     * with first=C, D sets second=D. It shares fittingStep1 and fittingStep2 with handleFitting.
     */
    public void handleCnc(String barcodeText, String value) {
        prefs.setIdTrac(value);
        prefs.appendTracForMsa(value);

        String stateMarker;

        if (!fittingStep1) {
            Log.i("development", "assegno e1");
            fittingStep1 = true;
            stateMarker = "<e1>";
        } else if (!fittingStep2) {
            Log.i("development", "assegno e2");
            fittingStep2 = true;
            stateMarker = "<e2>";
        } else {
            Log.i("development", "assegno reset");
            // Keeping fittingStep1 true here sends the next scan to <e2>.
            fittingStep1 = true;
            fittingStep2 = false;
            stateMarker = "reset";
        }

        switch (stateMarker) {
            case "<e1>":
                Log.i("development", "CNC caso <e1>");
                prefs.setIdFirstTracTranslated(barcodeText);
                prefs.setIdSecondTracTranslated("");
                break;
            case "<e2>":
                Log.i("development", "CNC caso <e2>");
                prefs.setIdSecondTracTranslated(barcodeText);
                break;
            case "reset":
                Log.i("development", "CNC caso <reset>");
                prefs.setIdFirstTracTranslated(barcodeText);
                prefs.setIdSecondTracTranslated("");

                break;
            default:
                Log.i("development", "CNC caso default");
        }
    }
}
