/*
 * Converts raw label and record fields into display strings. It cuts fixed-position substrings out
 * of encoded code strings, converts hex and decimal numbers into byte pairs or times, and appends
 * localized unit and yes/no strings taken from the Android Context. Some positional pieces are
 * passed to ByteCodeDecoder, OperatorCodeDecoder, DateCodeDecoder or CalibrationInfo, and their
 * output is concatenated. The only state is the Context given at construction, so the public
 * methods do not depend on each other's call order. Many methods catch exceptions and return "" or
 * the input instead of throwing, but several positional getters have no guard and throw on short
 * input.
 */
package app.fitting.label;

import android.content.Context;
import android.util.Log;

import eu.ralvoza.mobiscan.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class FittingLabelDecoder {
    /**
     * Set once by the constructor and read by every method that looks up a localized unit, label
     * or translation, so it must be non-null before any of those methods runs.
     */
    Context context;
    public FittingLabelDecoder(Context context) {
        this.context = context;
    }
    /**
     * BigDecimal is built from the string rather than a double, so "1.25" rounds to 1.2 under
     * HALF_DOWN while "1.26" becomes 1.3. Non-numeric text throws NumberFormatException, which the
     * caller catches.
     */
    private double round(String stringValue, int decimalPlace) {
        BigDecimal bigDecimal = new BigDecimal(stringValue);
        bigDecimal = bigDecimal.setScale(decimalPlace, RoundingMode.HALF_DOWN);
        return bigDecimal.doubleValue();
    }
    /**
     * The unit is picked by substring tests on val, and "NBN" is tested before "WIS". A material
     * containing both therefore uses the size rule. Non-numeric fittingSize or wisWall throws and
     * is not caught here.
     */
    private String getUnit(String val, String fittingSize, String wisWall){
        String returnValue;
        if(val.contains("NBN")){
            // Sizes strictly above 225 take UOM2, so 250 gives UOM2 and 225 gives UOM10.
            if(Integer.parseInt(fittingSize)>225){
                returnValue = context.getString(R.string.UOM2);
            }else{
                returnValue = context.getString(R.string.UOM10);
            }
        }else if(val.contains("WIS")){
            Log.i("pdf","getWall "+wisWall);
            // The boundary is inclusive: a wall of 22.8 gives UOM2 and 22.79 gives UOM10.
            if(Float.parseFloat(wisWall) >= 22.8f){
                returnValue = context.getString(R.string.UOM2);
            }else{
                returnValue = context.getString(R.string.UOM10);
            }
        }else{
            returnValue = context.getString(R.string.UOM10);
        }
        return returnValue;
    }
    /**
     * Takes the single character at index 24. A null input, input shorter than 25 characters, or a
     * blank character at that index all yield "".
     */
    public String getSeriesCode(String seriesCode) {
        String series = "";
        try{
            series = seriesCode.substring(24, 25);
            if(series.trim().length() < 1) series = "";
        }catch(Exception e){
            series = "";
        }
        return series;
    }
    /**
     * Returns three slots that are filled either from a 30-character coded form (after spaces are
     * removed) or from a manual "x/y/z" form. Any other input returns three empty strings.
     */
    public String[] getOperator(String operator){
        String operatore = operator.replace(" ", "");
        String[] stringa_da_ritornare_operatore = new String[] {"", "", ""};
        // The length test runs after spaces are stripped, so spaced-out codes still take the
        // positional path.
        if(operatore.trim().length() == 30) {
            Log.i("pdf","getOperator operatore originale "+operatore);
            OperatorCodeDecoder t = new OperatorCodeDecoder();
            // Slot 0 comes from characters 17–19, and slot 1 joins the decoded pairs at 20–21 and
            // 22–23.
            stringa_da_ritornare_operatore[0] = t.decode(operatore.substring(17, 20));
            ByteCodeDecoder t0 = new ByteCodeDecoder(operatore.substring(20, 22),1);
            stringa_da_ritornare_operatore[1] = t0.decode();
            t0 = new ByteCodeDecoder(operatore.substring(22, 24),1);
            stringa_da_ritornare_operatore[1] = stringa_da_ritornare_operatore[1]+t0.decode();
            // Slot 2 joins six decoded two-character chunks covering characters 1 through 12.
            // Character 0 and characters 13–16 and 24–29 are not read.
            t0 = new ByteCodeDecoder(operatore.substring(1, 3),1);
            stringa_da_ritornare_operatore[2] = t0.decode();
            t0 = new ByteCodeDecoder(operatore.substring(3, 5),1);
            stringa_da_ritornare_operatore[2] = stringa_da_ritornare_operatore[2]+t0.decode();
            t0 = new ByteCodeDecoder(operatore.substring(5, 7),1);
            stringa_da_ritornare_operatore[2] = stringa_da_ritornare_operatore[2]+t0.decode();
            t0 = new ByteCodeDecoder(operatore.substring(7, 9),1);
            stringa_da_ritornare_operatore[2] = stringa_da_ritornare_operatore[2]+t0.decode();
            t0 = new ByteCodeDecoder(operatore.substring(9, 11),1);
            stringa_da_ritornare_operatore[2] = stringa_da_ritornare_operatore[2]+t0.decode();
            t0 = new ByteCodeDecoder(operatore.substring(11, 13),1);
            stringa_da_ritornare_operatore[2] = stringa_da_ritornare_operatore[2]+t0.decode();
        } else if(operatore.trim().contains("/")) {
            Log.i("pdf", "getOperator operatore manuale " + operatore);

            try {
                // With fewer than three parts, the index error is swallowed and the slots already
                // set are kept, so "A/B" gives {"B/", "", "A/"}.
                String[] values = operatore.split("/");

                stringa_da_ritornare_operatore[2] = values[0].trim() + "/";
                stringa_da_ritornare_operatore[0] = values[1].trim() + "/";
                stringa_da_ritornare_operatore[1] = values[2].trim();
            }catch (Exception e) {

            }
        }
        return stringa_da_ritornare_operatore;
    }
    /**
     * Only a value whose trimmed length is exactly 4 is decoded. The first two characters go
     * through ByteCodeDecoder in mode 0 and the last two are appended unchanged; anything else
     * gives "".
     */
    public String getPipeCode(String pipeCode){
        String materiaCodeHex = pipeCode;
        String materiaString = "";
        if(materiaCodeHex.trim().length() == 4){
            ByteCodeDecoder t = new ByteCodeDecoder(materiaCodeHex.substring(0, 2),0);
            materiaString = t.decode()+materiaCodeHex.substring(2, 4);
        }else{
            materiaString = "";
        }
        return materiaString;
    }
    /**
     * The substring is taken before the try, so input shorter than 24 characters throws. A
     * character at index 23 other than 1, 2 or 3 yields a single space rather than "".
     */
    public String getMaterial(String materialCode){
        String materialString  = "";
        String materialCodeString = materialCode.substring(23, 24);
        try{
            if(materialCodeString.equals("1"))         materialString = "PE63";
            else if(materialCodeString.equals("2"))    materialString = "PE80";
            else if(materialCodeString.equals("3"))    materialString = "PE100";
            else                                        materialString = " ";
        }catch(Exception e){
            materialString = "";
        }
        return materialString;
    }
    /**
     * Needs a trimmed length above 22. Characters 18–19 are decoded and characters 20–21 are
     * appended raw, otherwise the result is a single space.
     */
    public String getDimension(String dimensionCode){
        String dimensionCodeString = " ";
        if(dimensionCode.trim().length() > 22){
            ByteCodeDecoder t = new ByteCodeDecoder(dimensionCode.substring(18, 20),0);
            dimensionCodeString = t.decode()+dimensionCode.substring(20, 22);
        }else{
            dimensionCodeString = " ";
        }
        return dimensionCodeString;
    }
    /**
     * A leading dot gets a "0" prefix before the unit is added, so ".5" becomes "0.5" plus UOM8.
     * Blank input becomes "".
     */
    public String formatLength(String value){
        if(value.trim().length() > 0 && value.trim().substring(0,1).equals(".")){
            value = "0"+value;
            value = value+context.getString(R.string.UOM8);
        }else if(value.trim().length() > 0){
            value = value+context.getString(R.string.UOM8);
        }else{
            value = "";
        }

        return value;
    }
    /**
     * The "y" test runs first and is a case-insensitive substring match, so "Yes" and "yn" both
     * map to the yes string. Input containing neither letter is returned unchanged.
     */
    public String formatYesNo(String value){
        if(value.toLowerCase().contains("y")){
            value = context.getString(R.string.yes_btn);
        }else if(value.toLowerCase().contains("n")){
            value = context.getString(R.string.no_btn);
        }
        return value;
    }
    /**
     * Returns characters 9–14 (six characters), or "" when the input is null, shorter than 15
     * characters, or blank there.
     */
    public String getBatchNumber(String value){
        String batchCodeString = "";
        try{
            batchCodeString = value.substring(9, 15);
            if(batchCodeString.trim().length() < 1) batchCodeString = "";
        }catch(Exception e){
            batchCodeString = "";
        }
        return batchCodeString;
    }
    /**
     * Reads the character at index 17 with no guard, so input shorter than 18 characters throws.
     * Digits 0–9 map to a rating, and any other character gives a single space.
     */
    public String getSdrRating(String SDRCode){
        String setSdr = SDRCode.substring(17, 18);
        String rating = " ";
        if(setSdr.equals("0"))         rating = "SDR >33";
        else if(setSdr.equals("1"))    rating = "SDR 33";
        else if(setSdr.equals("2"))    rating = "SDR 26";
        else if(setSdr.equals("3"))    rating = "SDR 21";
        else if(setSdr.equals("4"))    rating = "SDR 17,6";
        else if(setSdr.equals("5"))    rating = "SDR 17";
        else if(setSdr.equals("6"))    rating = "SDR 13,6";
        else if(setSdr.equals("7"))    rating = "SDR 11";
        else if(setSdr.equals("8"))    rating = "SDR 9";
        else if(setSdr.equals("9"))    rating = "SDR <9";
        return  rating;
    }
    /**
     * Returns characters 4–5, or "" on null, short or blank input.
     */
    public String getYearCode(String yearCodeString) {
        String year = "";
        try{
            year = yearCodeString.substring(4, 6);
            if(year.trim().length() < 1) year = "";
        }catch(Exception e){
            year = "";
        }
        return year;
    }
    /**
     * Returns the character at index 22, or "" on null, short or blank input.
     */
    public String getOptionCode(String optionCode) {
        String option = "";
        try{
            option = optionCode.substring(22, 23);
            if(option.trim().length() < 1) option = "";
        }catch(Exception e){
            option = "";
        }
        return option;
    }
    /**
     * When unit contains "WM", the value always gets " / " and UOM11, even for zero. Otherwise "0"
     * and blank give "", and any other value keeps its untrimmed text behind a wider "  /  "
     * separator.
     */
    public String formatSlashWm(String value, String unit){
        if(unit.contains("WM") ){
            // This may shorten a two-decimal value by one digit, for example "2.50" becomes "2.5".
            value = trimTrailingZero(value);
            value = " / "+value.trim();
            value = value+context.getString(R.string.UOM11);
        }else if(value.trim().equals("0") || value.trim().equals(""))
            value = "";
        else{
            value = "  /  "+value;
            value = value+context.getString(R.string.UOM11);
        }
        return value;
    }
    /**
     * An empty value stays empty so that no stray comma is produced, and anything else, including
     * a blank string, is prefixed with ",". A null input throws.
     */
    public String prefixComma(String value){
        if(value.equals("")){}
        else{
            value = ","+value;
        }
        return value;
    }
    /**
     * Pads only a one-character value, so "7" becomes "07" while "" and "123" are returned as is.
     */
    public String padTwoDigits(String value){
        if(value.length() == 1) value = "0"+value;
        return value;
    }
    /**
     * The unit is resolved before the DVS check, so getUnit's parsing of fittingSize or wisWall
     * can still throw for NBN or WIS materials.
     */
    public String formatTemperatureInfo(String fittingNo, String material, String tempA, String tempB, String tempC, String valAway, String fittingSize, String wisWall) {
        String unit = getUnit(material,fittingSize,wisWall);
        String finalTemperatureInfo = "";

        // In the DVS branch the three temperatures are each followed by UOM10, a "%" is appended,
        // and the computed unit is replaced by a fixed A/B/C range legend.
        if(material.contains("DVS")) {

            finalTemperatureInfo = "A: " + tempA + " " + context.getString(R.string.UOM10) + " B: " + tempB + " " + context.getString(R.string.UOM10) + " C: " + tempC + " " + context.getString(R.string.UOM10);
            finalTemperatureInfo = finalTemperatureInfo+"%";
            unit = "A: 25°C < T <= 40°C | B:15°C < T <= 25°C | C: T <= 15°C ";
        }else{
            // In every other case the result is valAway, a space and the unit, for example "3 "
            // plus UOM2 for an NBN material of size 250.
            finalTemperatureInfo = valAway+" ";
        }
        finalTemperatureInfo = finalTemperatureInfo+unit;
        Log.i("pdf","arrivo alla fine di isDVS "+finalTemperatureInfo);
        return finalTemperatureInfo;
    }
    // Removes the space found at offset 8 of every 20-character block.
    public String maskSpaces(String val) {
        // Matching positions are first marked with '#', and then every '#' is removed in one pass.
        // Any '#' already present in the input is removed as well.
        StringBuilder valueNoSpace = new StringBuilder(val);
        int i = 0;
        while(true)
        {
            int pos = i*20+8;
            // The bound requires a character after the position, so a space that is the very last
            // character is kept. For "ABCDEFGH IJKL" (length 13), position 8 is cleared, the next
            // position is 28, and the loop stops with "ABCDEFGHIJKL".
            if(pos + 1 < val.length())
            {
                if(val.substring(pos, pos + 1).equals(" "))
                {
                    valueNoSpace.setCharAt(pos, '#');
                }
                i++;
            }else break;
        }
        val = valueNoSpace.toString().replace("#", "");
        return val;
    }
    /**
     * When exactly two digits follow the first dot, the last character is dropped whatever it is,
     * so "1.50" and "1.55" both become "1.5". A value ending in "." throws, because the split
     * leaves no second element.
     */
    public String trimTrailingZero(String value){
        if (value.contains(".")) {
            String tempVal = value.split("\\.")[1];
            if (tempVal.length() == 2) value = value.substring(0, value.length() - 1);
        }
        return value;
    }
    /**
     * Rounds to one decimal with HALF_DOWN and drops a zero decimal, so "12.36" becomes "12.4" and
     * "5.04" becomes "5". On a parse failure, the value is returned with its spaces already
     * removed.
     */
    public String formatDecimal(String value){
        try
        {
            String stringRoundup = "0.#";
            DecimalFormat df = new DecimalFormat(stringRoundup);
            value = value.replace(" ", "");
            double flowRateDouble = round(value, 1);
            // DecimalFormat follows the default locale, so it may produce a comma separator. The
            // next line normalizes that to a dot.
            value = df.format(flowRateDouble);
            value = value.replace(",",".");
        }catch(Exception e){
            Log.i("development", "catch round "+e.toString()+" / "+value);
        }
        return value;
    }

    /**
     * Null or empty gives "". Otherwise the trimmed value is placed after " / " with UOM11
     * appended.
     */
    public String formatSlashUnit(String value){
        if(value != null && value.length() > 0) value = " / "+value.trim()+context.getString(R.string.UOM11);
        else value = "";

        return value;
    }
    /**
     * Requires at least 48 fields. Only the text before the first "/" of field 47 is kept, and a
     * non-blank result gets a space and UOM8.
     */
    public String getDescriptionPart(String[] fields)
    {
        String fittingDescription = fields[47].contains("/") ? fields[47].split("/")[0] : fields[47];
        fittingDescription = fittingDescription.trim();
        if(!fittingDescription.trim().equals(""))
        {
            fittingDescription = fittingDescription + " " + context.getString(R.string.UOM8);
        }


        return  fittingDescription;
    }

    /**
     * Uses the part of field 0 before the first "/", zero-padded to at least four characters. A
     * field without "/" is returned trimmed.
     */
    public String getFusionNumber(String[] fields)
    {
        try
        {
            String fusionNumber = "";
            if(fields[0].trim().contains("/"))
            {
                // "0000" is prepended so the shorter branch can always take four characters.
                String fusionNumberValue = "0000" + fields[0].trim().substring(0, fields[0].trim().indexOf("/")).trim();
                Log.i("development", "fusionNumberValue "+fusionNumberValue);
                // A total of 9 or more means the original part had at least five characters, so it
                // is kept whole: "12345/x" gives "12345".
                if(fusionNumberValue.length() >= 9)
                {
                    fusionNumber = fusionNumberValue.substring(4);
                }
                else
                {
                    // Shorter parts keep their last four characters, so "12/x" gives "0012" and
                    // "1234/x" gives "1234".
                    fusionNumber = fusionNumberValue.substring(fusionNumberValue.length() - 4, fusionNumberValue.length());
                }
            }
            else
            {
               fusionNumber = fields[0].trim();
            }
            return fusionNumber;
        }
        catch (Exception e)
        {
            Log.i("development", "catch setFusionNumberValue " + e);
            return fields[0].trim();
        }
    }


    /**
     * Same split on the first "/" as getFusionNumber but without padding, so "12/x" gives "12". A
     * field without "/" is returned trimmed.
     */
    public String parseFusionNumber(String[] fields)
    {
        String fusionNumber = "";
        if(fields[0].trim().contains("/"))
        {
            String fusionNumberValue = fields[0].trim().substring(0, fields[0].trim().indexOf("/")).trim();
            Log.i("development","fusionNumberValue: "+fusionNumberValue);
            fusionNumber = fusionNumberValue;
        }
        else
        {
            Log.i("development","2 fields[0]: "+fields[0]);
            fusionNumber = fields[0].trim();
        }

        return fusionNumber;
    }

    /**
     * Needs at least ten fields. A blank field 8 is shown as "---", and in that case no space is
     * placed before "Ohm" after field 9.
     */
    public String formatResistance(String[] fields) {
        if(fields[8].trim().equals("")) return  "--- / " + fields[9].trim() + "Ohm";
        else return fields[8].trim() + " Ohm / " + fields[9].trim() + " Ohm";
    }
    /**
     * Values equal after trimming are shown once with UOM3. Otherwise both are shown, each with
     * UOM3, and the untrimmed originals are used in the output.
     */
    public String formatPair(String a, String b) {
        if (a.trim().equals(b.trim())) {
            a = a+" "+context.getString(R.string.UOM3);
        } else {
            a =  a+" "+context.getString(R.string.UOM3) + " / " + b+" "+context.getString(R.string.UOM3);
        }
        return a;
    }
    /**
     * Parses the input as a base-10 integer and splits it into its high byte (bits 8–15) and low
     * byte, so "258" gives {"1", "2"}. Higher bits are masked away, results are not zero-padded,
     * and non-numeric input leaves both entries "".
     */
    public String[] splitToDecimalBytes(String hexValue){
        String[] bytes = {"",""};

        try {
            bytes[0] =""+((Integer.parseInt(hexValue) >> 8) & 0xFF);
            bytes[1] = "" + (Integer.parseInt(hexValue) & 0xFF);
        }catch(Exception e){
        }
        return bytes;
    }
    /**
     * UOM3 is appended unless the material contains DVS, INSTA or ISO, or contains WIS with a wall
     * below 22.7. For example, WIS with a wall of 20 gives "", and WIS with a wall of 23 gets the
     * unit.
     */
    public String formatLengthUom3(String value, String material, float wisWall) {
        if((!material.contains("DVS")) &&
                (!material.contains("INSTA")) &&
                (!material.contains("ISO")) &&
                (!material.contains("WIS")   ||    !( wisWall < 22.7))){
            value = value+" "+context.getString(R.string.UOM3);
        }else{
            value = "";
        }
        return value;
    }
    public String[] parseGpsCoords(String val_GPS){
        Log.i("development","gps "+val_GPS);
        String[] coords = {"",""};
        if(!val_GPS.trim().equals("") && val_GPS.contains(";")){
            // "a;" gives latitude "a" and an empty longitude.
            coords[0] = "Latitude: "+val_GPS.split(";")[0];
            // The limit of -1 keeps a trailing empty field, so a value ending in ";" still has an
            // element at index 1. With several separators, only the text between the first and
            // second ";" is used, so "a;b;c" gives longitude "b".
            coords[1] = "Longitude: "+val_GPS.split(";", -1)[1];
        }
        return coords;
    }
    /**
     * Uses the same material and wall rule as formatLengthUom3 but appends UOM10.
     */
    public String formatLengthUom10(String value, String material, float wisWall) {
        if((!material.contains("DVS")) &&
                (!material.contains("INSTA")) &&
                (!material.contains("ISO")) &&
                (!material.contains("WIS")   ||    !( wisWall < 22.7))){
            value = value+" "+context.getString(R.string.UOM10);
        }else{
            value = "";
        }
        return value;
    }
    /**
     * Any value containing "--" anywhere, such as "---", becomes "". Other values, such as "-5",
     * are returned trimmed.
     */
    public String cleanDashes(String value){
        if(value.contains("--")){
            value = "";
        }
        return value.trim();
    }
    /**
     * Only the literal texts "0.00" and "0" are blanked. "0.0" or "0.04" still pass through
     * formatDecimal, become "0", and get UOM3.
     */
    public String formatDecimalUnit(String val_flowRate){
        if(val_flowRate.trim().equals("0.00") || val_flowRate.trim().equals("0")) val_flowRate = "";
        else {
            val_flowRate = formatDecimal(val_flowRate);
            val_flowRate = val_flowRate+" "+context.getString(R.string.UOM3);
        }
        return val_flowRate;
    }
    /**
     * Only "0:0", "00:00" and blank count as empty. Any other text, including "0:00", gets a space
     * and UOM6 appended without trimming.
     */
    public String formatDuration(String x) {
        if (x.trim().equals("0:0") || x.trim().equals("00:00") || x.trim().equals(""))
            x = "";
        else
            x = x + " " + context.getString(R.string.UOM6);
        return x;
    }
    /**
     * The match is case-sensitive, so "pp" is kept as is.
     */
    public String simplifyPP(String x) {
        if (x.contains("PP"))
            x = "PP";
        return x;
    }
    /**
     * The four listed prefixes keep their decimals and lose at most one trailing "0", so "13.60"
     * becomes "13.6" and "17.600" becomes "17.60". Every other value is cut at its first dot, so
     * "11.00" becomes "11".
     */
    public String trimRatingValue(String ratingVal) {
        try {
            // Null input lands in the catch and is returned as null.
            if (ratingVal.startsWith("13.6") || ratingVal.startsWith("17.6") || ratingVal.startsWith("7.4") || ratingVal.startsWith("13.5")) {
                if (ratingVal.endsWith("0"))
                    ratingVal = ratingVal.substring(0, ratingVal.length() - 1);
                return ratingVal;
            }
        } catch (Exception e) {
            return ratingVal;
        }
        try {
            // A value of "." splits to an empty array, and the swallowed exception leaves "."
            // unchanged.
            ratingVal = ratingVal.split("\\.")[0];
        } catch (Exception e) {

        }
        return ratingVal;
    }
   /**
    * Only a trimmed "1" maps to yes. Every other value, including "0", blank and "true", maps to
    * no.
    */
   public String formatYesNoFlag(String x)
    {
        if(x.trim().equals("1")) x = context.getString(R.string.yes_btn);
        else  x = context.getString(R.string.no_btn);
        return x;
    }

    /**
     * Parses the input as hex, splits it into high and low bytes shown in decimal, and zero-pads
     * single digits. For example, "0A05" gives {"10", "05"} and "1FF" gives {"01", "255"}. Bits
     * above 16 are dropped, and invalid hex leaves both entries "".
     */
    public String[] hexToBytePair(String hex) {
        String[] val_recycled = {"", ""};
        try {
            val_recycled[0] = "" + ((Integer.parseInt(hex, 16) >> 8) & 0xFF);
            val_recycled[1] = "" + (Integer.parseInt(hex, 16) & 0xFF);

            if (val_recycled[0].length() == 1) val_recycled[0] = "0" + val_recycled[0];
            if (val_recycled[1].length() == 1) val_recycled[1] = "0" + val_recycled[1];
        } catch (Exception e) {

        }
        return val_recycled;
    }

    /**
     * Performs the same conversion and padding as hexToBytePair, so "0A05" also gives {"10",
     * "05"}.
     */
    public String[] hexToPaddedBytes(String hex) {
        String[] val_recycled = {"", ""};
        try {
            val_recycled[0] = "" + ((Integer.parseInt(hex, 16) >> 8) & 0xFF);
            val_recycled[1] = "" + (Integer.parseInt(hex, 16) & 0xFF);

            if (val_recycled[0].length() == 1) val_recycled[0] = "0" + val_recycled[0];
            if (val_recycled[1].length() == 1) val_recycled[1] = "0" + val_recycled[1];
        } catch (Exception e) {

        }
        return val_recycled;
    }
    /**
     * Looks up the label stored under the fixed key "<A002>" for the given language through
     * CalibrationInfo.
     */
    public String translateLabel(String lang) {
        return new CalibrationInfo("<A002>", lang, context).getLabel();
    }
   /**
    * Spaces are removed before parsing, so "1 F" gives "31". Empty input, invalid hex, or a value
    * past the int range such as "FFFFFFFF" gives "".
    */
   public String parseHexDecimal(String hex)
    {
        try
        {
            return ""+Integer.parseInt(hex.replace(" ",""), 16);
        }
        catch (Exception e)
        {
            return "";
        }
    }
   /**
    * Hours are not capped at 24 or 99: "5A" (90) gives "01:30", and "3E8" (1000) gives "16:40".
    */
   public String hexMinutesToTime(String minutesValue)
    {
        try
        {
            String timeH = (Integer.parseInt(minutesValue, 16) / 60)+"";
            String timeTemp =(Integer.parseInt(minutesValue, 16) % 60)+"";
            if(timeH.length() == 1)
            {
                timeH = "0" + timeH;
            }
            if(timeTemp.length() == 1)
            {
                timeTemp = "0" + timeTemp;
            }
            return timeH +":" + timeTemp; /* timeTemp is minutes, minutesValue is minutes in hex format */
        }
        catch (Exception e)
        {
            return "";
        }
    }
    /**
     * The input must contain a dot, because the split is outside the try and a missing second
     * element throws. Only the text between the first and second dots is kept as the decimal part.
     */
    public String formatDottedValue(String hex)
    {
        // A decimal part of exactly ".00" is dropped, so "32.00" keeps only "32".
        String intVal = hex.split("\\.")[0];
        String decTemp = "." + hex.split("\\.")[1];
        if(decTemp.equals(".00"))
        {
            decTemp = "";
        }
        try
        {
            // Whole parts below 40 get a space and a double quote, so "32.00" becomes 32 followed
            // by that mark. Larger or non-numeric whole parts get UOM7, so "63.50" becomes "63.50"
            // plus UOM7.
            if(Integer.parseInt(intVal) < 40)
            {
                hex  = intVal + decTemp + " \"";
            }
            else
            {
                hex = intVal + decTemp + " " + context.getString(R.string.UOM7);
            }
        }
        catch (Exception e)
        {
            hex = intVal + decTemp + " " + context.getString(R.string.UOM7);
        }

        return hex;
    }
    /**
     * Returns characters 15–16, or "" on null, short or blank input.
     */
    public String getSubCode15(String subCodeHexa){
        String subCode = "";
        try{
            subCode = subCodeHexa.substring(15, 17);
            if(subCode.trim().length() < 1) {
                subCode = "";
            }
        }catch(Exception e){
            subCode = "";
        }

        return subCode;
    }

    /**
     * The length test is on the trimmed value, but the two character pairs are cut from the
     * untrimmed one. Each pair is decoded separately by DateCodeDecoder and the results are
     * joined.
     */
    public String decodeCodePair(String pairHex){
        String subCode = "";
        if(pairHex.trim().length() >= 4) {
            DateCodeDecoder dateCodeDecoder = new DateCodeDecoder();
            subCode = dateCodeDecoder.decode(pairHex.substring(0, 2))+dateCodeDecoder.decode(pairHex.substring(2, 4));
        }
        return subCode;
    }
    /**
     * A value with "/" has its first two parts trimmed and suffixed with UOM10, so "/b" gives
     * UOM10 after an empty first part. "a/" has no second part, and the swallowed error returns
     * the input unchanged.
     */
    public String formatUom10Pair(String val_expansion_type) {
        if (val_expansion_type.contains("/")) {
            try {
                String temp1 = val_expansion_type.split("/")[0].trim();
                String temp2 = val_expansion_type.split("/")[1].trim();
                val_expansion_type = temp1 + " " + context.getString(R.string.UOM10) + " / " + temp2 + " " + context.getString(R.string.UOM10);
            } catch (Exception e) {

            }
        } else if (val_expansion_type.trim().equals("")) {
            val_expansion_type = "";
        } else {
            val_expansion_type = val_expansion_type.trim() + " " + context.getString(R.string.UOM10);
        }
        return val_expansion_type;
    }
    /**
     * Uses characters 6–8. A leading "0" is dropped and a space added before UOM7, so "063"
     * becomes "63 " plus UOM7, while "125" becomes "125" plus UOM7 with no space. Input shorter
     * than 9 characters gives "".
     */
    public String formatSizeUom7(String val_size) {
        try {
            val_size = val_size.substring(6, 9);
            if (val_size.substring(0, 1).equals("0"))
                val_size = val_size.substring(1, 3) + " " + context.getString(R.string.UOM7);
            else
                val_size = val_size.substring(0, 3) + context.getString(R.string.UOM7);

            return val_size;
        } catch (Exception e) {
            return "";
        }
    }
    // Returns "E" when the given position of the 16-bit binary form is set.
    public String getBitFlag(String value, int bit_number){
        try {
            // The value is parsed as base 10. Positions count from the left of the padded binary
            // string, so for "1" the string is "0000000000000001" and only bit_number 15 yields
            // the flag.
            String bitArray = Integer.toBinaryString(Integer.parseInt(value));
            while(bitArray.length()<16) bitArray = "0" + bitArray;

            // Values above 65535 produce strings longer than 16, and negative values produce 32
            // characters, which shifts the positions. An index past the end is caught and gives
            // "".
            if (bitArray.substring(bit_number, bit_number+1).equals("1")) {
                return "E";
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
    /**
     * Returns the 14 characters at 26–39, or "" on null, input shorter than 40, or blank there.
     */
    public String getSerialNumber(String snCode) {
        String serialNumber = "";
        try {
            serialNumber = snCode.substring(26, 40);
            if (serialNumber.trim().length() < 1) {
                serialNumber = "";
            }
        } catch (Exception e) {
            serialNumber = "";
        }
        return serialNumber;
    }

    /**
     * Matches the whole trimmed, lower-cased text, so "Coupler " is translated. Unmatched input is
     * returned lower-cased and trimmed, so "Valve" becomes "valve".
     */
    public String translateFittingType(String englishType) {
        String translatedType = englishType.toLowerCase().trim();
        if(translatedType.equals("coupler")) translatedType = context.getString(R.string.FIT_TYP1);
        else if(translatedType.equals("saddle")) translatedType = context.getString(R.string.FIT_TYP2);
        else if(translatedType.equals("elbow")) translatedType = context.getString(R.string.FIT_TYP3);
        else if(translatedType.equals("tee")) translatedType = context.getString(R.string.FIT_TYP4);
        else if(translatedType.equals("reducer")) translatedType = context.getString(R.string.FIT_TYP5);
        else if(translatedType.equals("raytrans")) translatedType = context.getString(R.string.FIT_TYP6);
        else if(translatedType.equals("t.d.w.col")) translatedType = context.getString(R.string.FIT_TYP7);
        else if(translatedType.equals("socket")) translatedType = context.getString(R.string.FIT_TYP8);
        return translatedType;
    }
    /**
     * Tests run in order and most are substring matches, so the first hit wins. "Elbow 90" yields
     * FIT_TRA6 before the "elbow" test is reached. "(qt)" is checked before "qt" so bracketed
     * forms get their own string. Unmatched input is returned lower-cased and trimmed.
     */
    public String translateFittingTrait(String englishTrait) {
        String translatedTrait = englishTrait.trim().toLowerCase();
        if(translatedTrait.contains("straight")) translatedTrait = context.getString(R.string.FIT_TRA1);
        else if(translatedTrait.contains("coiled")) translatedTrait = context.getString(R.string.FIT_TRA2);
        else if(translatedTrait.equals("socket")) translatedTrait = context.getString(R.string.FIT_TRA3);
        else if(translatedTrait.equals("tapping saddle")) translatedTrait = context.getString(R.string.FIT_TRA4);
        else if(translatedTrait.contains("branching")) translatedTrait = context.getString(R.string.FIT_TRA5);
        else if(translatedTrait.contains("90")) translatedTrait = context.getString(R.string.FIT_TRA6);
        else if(translatedTrait.contains("45")) translatedTrait = context.getString(R.string.FIT_TRA7);
        else if(translatedTrait.contains("elbow")) translatedTrait = context.getString(R.string.FIT_TRA8);
        else if(translatedTrait.equals("t")) translatedTrait = context.getString(R.string.FIT_TRA9);
        else if(translatedTrait.equals("tee")) translatedTrait = context.getString(R.string.FIT_TRA9);
        else if(translatedTrait.equals("end cap")) translatedTrait = context.getString(R.string.FIT_TRA10);
        else if(translatedTrait.equals("reducer")) translatedTrait = context.getString(R.string.FIT_TRA11);
        else if(translatedTrait.contains("swept")) translatedTrait = context.getString(R.string.FIT_TRA12);
        else if(translatedTrait.contains("flange")) translatedTrait = context.getString(R.string.FIT_TRA13);
        else if(translatedTrait.contains("mechanical")) translatedTrait = context.getString(R.string.FIT_TRA14);
        else if(translatedTrait.contains("(qt)")) translatedTrait = context.getString(R.string.FIT_TRA15);
        else if(translatedTrait.contains("(mt)")) translatedTrait = context.getString(R.string.FIT_TRA16);
        else if(translatedTrait.contains("qt")) translatedTrait = context.getString(R.string.FIT_TRA17);
        else if(translatedTrait.contains("mt")) translatedTrait = context.getString(R.string.FIT_TRA18);
        else if(translatedTrait.contains("repair")) translatedTrait = context.getString(R.string.FIT_TRA19);
        else if(translatedTrait.equals("transition fitting")) translatedTrait = context.getString(R.string.FIT_TRA20);
        else if(translatedTrait.contains("rigid")) translatedTrait = context.getString(R.string.FIT_TRA21);
        else if(translatedTrait.contains("flexible")) translatedTrait = context.getString(R.string.FIT_TRA22);
        else if(translatedTrait.contains("pressure")) translatedTrait = context.getString(R.string.FIT_TRA23);
        else if(translatedTrait.contains("ventilation")) translatedTrait = context.getString(R.string.FIT_TRA24);
        else if(translatedTrait.contains("stop-off")) translatedTrait = context.getString(R.string.FIT_TRA25);
        else if(translatedTrait.contains("cap for")) translatedTrait = context.getString(R.string.FIT_TRA26);
        else if(translatedTrait.contains("steel")) translatedTrait = context.getString(R.string.FIT_TRA27);
        else if(translatedTrait.contains("brass")) translatedTrait = context.getString(R.string.FIT_TRA28);
        else if(translatedTrait.contains("excess")) translatedTrait = context.getString(R.string.FIT_TRA29);
        return translatedTrait;
    }

    /**
     * A non-empty q_or_m always wins. Otherwise the fallback pair is used only when fallback is
     * non-empty and contains no "-", so "--" yields "". A null fallback throws.
     */
    public String combineLabel(String fallback, String fallbackRep, String q_or_m, String q_or_m_rep) {
        String msaTitle;
        if (q_or_m == null || q_or_m.equals("")) {
            if (!fallback.equals("") && !fallback.contains("-"))
                msaTitle = fallback+" / "+fallbackRep;
            else
                msaTitle =  "";
        }
        else
            msaTitle = q_or_m+" / "+q_or_m_rep;
        return msaTitle;
    }
    /**
     * Case-insensitive substring tests with "manual" checked first, so a value containing both
     * words maps to PDF_MSA28. Anything else is returned unchanged.
     */
    public String translateEntryMethod(String methodeng)
    {
        if(methodeng.toLowerCase().contains("manual")) methodeng = context.getString(R.string.PDF_MSA28);
        else if(methodeng.toLowerCase().contains("barcode")) methodeng = context.getString(R.string.PDF_MSA29);
        return methodeng;
    }
    /**
     * Codes 10, 11 and 21 each have their own model name, and the other codes from 1 to 20 share
     * one name. Matching is on the exact trimmed text, so "05" or an empty code gives "".
     */
    public String getMachineModel(String Icode) {
        String modelName = "";
        switch (Icode.trim()) {
            case "21":
                modelName = "IM315CNC";
                break;
            case "20":
                modelName = "CNC 4.0";
                break;
            case "19":
                modelName = "CNC 4.0";
                break;
            case "18":
                modelName = "CNC 4.0";
                break;
            case "17":
                modelName = "CNC 4.0";
                break;
            case "16":
                modelName = "CNC 4.0";
                break;
            case "15":
                modelName = "CNC 4.0";
                break;
            case "14":
            case "13":
                modelName = "CNC 4.0";
                break;
            case "12":
                modelName = "CNC 4.0";
                break;
            case "11":
                modelName = "WM630CNC";
                break;
            case "10":
                modelName = "WM315CNC";
                break;
            case "9":
                modelName = "CNC 4.0";
                break;
            case "8":
                modelName = "CNC 4.0";
                break;
            case "7":
                modelName = "CNC 4.0";
                break;
            case "6":
                modelName = "CNC 4.0";
                break;
            case "5":
                modelName = "CNC 4.0";
                break;
            case "4":
                modelName = "CNC 4.0";
                break;
            case "3":
                modelName = "CNC 4.0";
                break;
            case "2":
                modelName = "CNC 4.0";
                break;
            case "1":
                modelName = "CNC 4.0";
                break;
            default:
                modelName = "";
                break;
        }
        return modelName;
    }
    /**
     * Blank input gives "". "%" is tested before "+", so "+5%" maps to PDF_MSA31, and any other
     * non-blank text maps to PDF_MSA30.
     */
    public String formatToleranceUnit(String unsuitedtolleranza){
        String tolleranza;
        if(unsuitedtolleranza.trim().equals("")) tolleranza = "";
        else
        {
            if(unsuitedtolleranza.contains("%")) tolleranza = context.getString(R.string.PDF_MSA31);
            else if(unsuitedtolleranza.contains("+")) tolleranza = context.getString(R.string.PDF_MSA32);
            else tolleranza = context.getString(R.string.PDF_MSA30);
        }
        return tolleranza;
    }






}
