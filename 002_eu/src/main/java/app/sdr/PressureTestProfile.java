/*
 * Turns one row of string fields into a fusion-welding check profile: nominal temperature,
 * pressures and times, plus the regulation they fall under. The constructor reads fixed array
 * positions and rejects the row with IllegalArgumentException when the regulation or a required
 * number can't be read. After construction, the min/max getters derive tolerance windows around
 * each nominal value, with the regulation picking the tolerance factor and special cases. Parsing
 * happens only in the constructor; the getters read the stored fields and compute fresh each time.
 */
package app.sdr;

import android.util.Log;

import java.text.NumberFormat;
import java.util.Locale;

public class PressureTestProfile {

    /**
     * Set only when both the cooling 2 pressure and time cells are non-empty; while false,
     * cooling2Time and cooling2Pressure keep their default 0.
     */
    protected boolean coolingTwoEnabled = false;
    protected int dwellTime;
    protected int soakTime;
    protected int changeoverTime;
    protected double equalizationPressure;
    protected double soakPressure;
    protected double draggingPressure;
    protected double cooling1Pressure;
    protected int cooling1Time;
    protected int cooling2Time;
    protected double cooling2Pressure;
    protected int heatingElementTemp;
    /**
     * Left at 0 when the dimension cell is missing or unreadable, which for NBNT falls under the
     * dimension <= 225 rule in getCooling2PressureMin.
     */
    protected int dimension;
    protected Regulation regulation = Regulation.Unknown;

    /**
     * The array needs at least 15 cells, since index 14 is always read; index 15 is read only when
     * data[5] contains '/'. The regulation is checked first, so an unrecognised one fails before
     * any number is parsed.
     */
    public PressureTestProfile(String[] data) {
        // English parsing reads '1,200' as 1200 and '2.5' as 2.5; intValue then truncates, so 2.5
        // is stored as 2 even in the double fields.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        regulation = parseRegulation(data[12]);
        Log.i("pdf", "regulationApplied: " + data[12] + " ->  " + regulation.name());
        if (regulation == Regulation.Unknown) throw new IllegalArgumentException("Regulation unacknowledged!");
        try {
            draggingPressure = nf.parse(data[11]).intValue();
        } catch (Exception e) {
            throw new IllegalArgumentException("Dragging pressure value unacknowledged");
        }
        Log.i("pdf", "draggingPress: " + data[11] + " ->  " + draggingPressure);
        try {
            heatingElementTemp = nf.parse(data[1]).intValue();
        } catch (Exception e) {
            throw new IllegalArgumentException("Heating element temperature value unacknowledged");
        }
        Log.i("pdf", "HETempNom: " + data[1] + " ->  " + heatingElementTemp);

        try {
            equalizationPressure = nf.parse(data[7]).intValue();
        } catch (Exception e) {
            throw new IllegalArgumentException("Equalization pressure  value unacknowledged");
        }
        Log.i("pdf", "P1Nom: " + data[7] + " ->  " + equalizationPressure);

        try {
            soakPressure = nf.parse(data[8]).intValue();
        } catch (Exception e) {
            throw new IllegalArgumentException("Soak pressure value unacknowledged");
        }
        Log.i("pdf", "P2Nom: " + data[8] + " ->  " + soakPressure);

        try {
            soakTime = nf.parse(data[2]).intValue();
        } catch (Exception e) {
            throw new IllegalArgumentException("Soak time value unacknowledged");
        }
        Log.i("pdf", "T2Nom: " + data[2] + " ->  " + soakTime);

        try {
            changeoverTime = nf.parse(data[3]).intValue();
        } catch (Exception e) {
            throw new IllegalArgumentException("Changeover time value unacknowledged");
        }
        Log.i("pdf", "T3Nom: " + data[3] + " ->  " + changeoverTime);

        try {
            dwellTime = nf.parse(data[4]).intValue();
        } catch (Exception e) {
            throw new IllegalArgumentException("Dwell time value unacknowledged");
        }
        Log.i("pdf", "T4Nom: " + data[4] + " ->  " + dwellTime);

        try {
            cooling1Pressure = nf.parse(data[9]).intValue();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cooling 1 pressure value unacknowledged");
        }
        Log.i("pdf", "P5Nom: " + data[9] + " ->  " + cooling1Pressure);
        try {
            // Dimension alone is optional: a failed parse falls back to 0 instead of throwing.
            dimension = nf.parse(data[14]).intValue();
        } catch (Exception ignored) {
            dimension = 0;
        }
        Log.i("pdf", "dimension: " + data[14] + " ->  " + dimension);
        coolingTwoEnabled = ((data[10] != null) && (data[10].length() > 0)) && ((data[6] != null) && (data[6].length() > 0));
        Log.i("pdf", "protocolWithCool2: " + " ->  " + coolingTwoEnabled);
        if (coolingTwoEnabled) {
            try {
                cooling2Time = nf.parse(data[6]).intValue();
            } catch (Exception e) {
                throw new IllegalArgumentException("Cooling 2 time value unacknowledged");
            }
            Log.i("pdf", "T6Nom: " + data[6] + " ->  " + cooling2Time);
            try {
                cooling2Pressure = nf.parse(data[10]).intValue();
            } catch (Exception e) {
                throw new IllegalArgumentException("Cooling 2 pressure value unacknowledged");
            }
            Log.i("pdf", "P6Nom: " + data[10] + " ->  " + cooling2Pressure);
        }
        // A null data[5] is not caught here. Integer.parseInt failures below throw
        // NumberFormatException, which is itself an IllegalArgumentException.
        if (!data[5].trim().equals("")) {
            cooling1Time = 0;
            // Only the '/' form multiplies by 60. For '10/8/6', ambient 12 gives 600, ambient 20
            // gives 480, and ambient 30 or a blank ambient cell gives 360. A plain value such as
            // '300' is stored as given.
            if (data[5].contains("/")) {
                // Three values in minutes, chosen by ambient temperature: <=15, <=25, above
                cooling1Time = Integer.parseInt(data[5].split("/")[2]) * 60;
                if (!data[15].trim().equals("")) {
                    int amb = Integer.parseInt(data[15]);
                    Log.i("pdf", "temp ambiente: " + data[15] + " ->  " + amb);

                    if (amb <= 15) {
                        cooling1Time = Integer.parseInt(data[5].split("/")[0]) * 60;
                    } else if (amb <= 25) {
                        cooling1Time = Integer.parseInt(data[5].split("/")[1]) * 60;
                    }
                }
                Log.i("pdf", "T5Nom: " + data[5] + " ->  " + cooling1Time);
            } else {
                // No minutes-to-seconds scaling on this branch.
                cooling1Time = Integer.parseInt(data[5]);
                Log.i("pdf", "T5Nom: " + data[5] + " ->  " + cooling1Time);
            }
        }
    }

    /**
     * Separators are stripped before matching, so 'DVS 2207-11' becomes 'DVS220711'. Matching is
     * case-sensitive and uses contains, so the first match in the order below wins.
     */
    private Regulation parseRegulation(String regulationAppliedString) {
        if ((regulationAppliedString != null) && (regulationAppliedString.length() > 0)) {
            String cleanString = regulationAppliedString
                    .replace("_","")
                    .replace("-","")
                    .replace("/","")
                    .replace(".","")
                    .replace(" ","");
            // DVS220711 must be tested before DVS22071, because 'DVS22071' is a substring of
            // 'DVS220711' and would otherwise capture it. The four DVSPE/DVSPP variants also map
            // to DVS220711.
            if (cleanString.contains(Regulation.DVS220711.name())) return Regulation.DVS220711;
            if (cleanString.contains(Regulation.DVSPEGFW.name())) return Regulation.DVS220711;
            if (cleanString.contains(Regulation.DVSPESPW.name())) return Regulation.DVS220711;
            if (cleanString.contains(Regulation.DVSPPGFW.name())) return Regulation.DVS220711;
            if (cleanString.contains(Regulation.DVSPPSPW.name())) return Regulation.DVS220711;

            if (cleanString.contains(Regulation.DVS22071.name())) return Regulation.DVS22071;
            if (cleanString.contains(Regulation.INSTADS.name())) return Regulation.INSTADS;
            if (cleanString.contains(Regulation.INSTAFLEX.name())) return Regulation.INSTAFLEX;
            if (cleanString.contains(Regulation.NEN7200.name())) return Regulation.NEN7200;
            if (cleanString.contains(Regulation.GIS.name())) return Regulation.GIS;
            // Any remaining text containing 'GB' matches here, so it is tested after the longer
            // names.
            if (cleanString.contains(Regulation.GB.name())) return Regulation.GB;
            if (cleanString.contains(Regulation.ISO21307.name())) return Regulation.ISO21307;
            if (cleanString.contains(Regulation.NBNT.name())) return Regulation.NBNT;
            if (cleanString.contains(Regulation.WIS.name())) return Regulation.WIS;
        }
        Log.i("pdf","regulationAppliedString " + regulationAppliedString );
        return Regulation.Unknown;
    }

    // Heating Element Temperature
    // ===============================================================================================
    public int getHeatingElementTempMin() {
        // The window is ±5 for GIS, −5/+10 for WIS and ±10 otherwise; nominal 220 under WIS gives
        // 215..230.
        if ((regulation == Regulation.GIS) || (regulation == Regulation.WIS)) {
            return heatingElementTemp - 5;
        } else {
            return heatingElementTemp - 10;
        }
    }

    public int getHeatingElementTempMax() {
        if (regulation == Regulation.GIS) {
            return heatingElementTemp + 5;
        } else {
            return heatingElementTemp + 10;
        }
    }

    // Equalisation Pressure
    // ===============================================================================================
    public double getEqualizationPressureMin() {
        // NBNT returns 0 for both bounds. Otherwise delta = factor × nominal with a floor of 1:
        // DVS22071 at 10 gives 0.7, raised to 1, so 9..11; ISO21307 at 20 gives 17.6..22.4.
        if (regulation == Regulation.NBNT) return 0;
        double delta = getToleranceFactor() * equalizationPressure;
        if (delta < 1.0) delta = 1.0;
        return equalizationPressure - delta;
    }

    public double getEqualizationPressureMax() {
        if (regulation == Regulation.NBNT) return 0;
        double delta = getToleranceFactor() * equalizationPressure;
        if (delta < 1.0) delta = 1.0;
        return equalizationPressure + delta;
    }

    // Soak Pressure
    // ===============================================================================================
    public double getSoakPressureMin() {
        // Only NBNT gets a real window (factor 0.1, floor 1: nominal 5 gives 4..6). Every other
        // regulation uses 0 up to the nominal value.
        if (regulation != Regulation.NBNT) return 0;
        double delta = getSoakToleranceFactor() * soakPressure;
        if (delta < 1.0) delta = 1.0;
        return soakPressure - delta;
    }

    public double getSoakPressureMax() {
        if (regulation == Regulation.NBNT) {
            double delta = getSoakToleranceFactor() * soakPressure;
            if (delta < 1.0) delta = 1.0;
            return soakPressure + delta;
        } else {
            return soakPressure;
        }
    }

    // Cooling1 Pressure
    // ===============================================================================================
    public double getCooling1PressureMin() {
        // Uses the regulation's main factor through getDefaultToleranceFactor, so 8 under WIS
        // gives delta 1.12 and 6.88..9.12.
        double delta = getDefaultToleranceFactor() * cooling1Pressure;
        if (delta < 1.0) delta = 1.0;
        return cooling1Pressure - delta;
    }

    public double getCooling1PressureMax() {
        double delta = getDefaultToleranceFactor() * cooling1Pressure;
        if (delta < 1.0) delta = 1.0;
        return cooling1Pressure + delta;
    }

    // Cooling 2 Pressure
    // ===============================================================================================
    public double getCooling2PressureMin() {
        // NEN7200 uses 0 up to the dragging pressure. NBNT with dimension <= 225 also drops the
        // lower bound to 0. Otherwise a fixed 0.1 factor with a floor of 1 applies.
        if (regulation == Regulation.NEN7200) return 0;
        if ((regulation == Regulation.NBNT) && (dimension <= 225)) return 0;
        // If cooling 2 is disabled, cooling2Pressure is 0, so the floor yields −1 here and 1 in
        // the max.
        double delta = getCooling2ToleranceFactor() * cooling2Pressure;
        if (delta < 1.0) delta = 1.0;
        return cooling2Pressure - delta;
    }

    public double getCooling2PressureMax() {
        if (regulation == Regulation.NEN7200) return draggingPressure;
        double delta = getCooling2ToleranceFactor() * cooling2Pressure;
        if (delta < 1.0) delta = 1.0;
        return cooling2Pressure + delta;
    }


    /**
     * Shared by the equalisation and cooling 1 windows: 0.07 for DVS22071, 0.12 for ISO21307, 0.14
     * for WIS and 0.1 for everything else, including DVS220711.
     */
    public double getToleranceFactor() {
        if (regulation == Regulation.DVS22071) {
            return 0.07;
        }else if (regulation == Regulation.ISO21307) {
            return 0.12;
        }else if (regulation == Regulation.WIS) {
            return 0.14;
        }else {
            return 0.1;
        }
    }

    /**
     * Returns 0 outside NBNT, matching getSoakPressureMin/Max, which use this factor only for
     * NBNT.
     */
    public double getSoakToleranceFactor() {
        if (regulation == Regulation.NBNT) return 0.1;
        return 0;
    }

    public double getDefaultToleranceFactor() {
        return getToleranceFactor();
    }

    public double getCooling2ToleranceFactor() {
        return 0.1;
    }

    /**
     * Unknown is the field default and is rejected by the constructor, so a built profile never
     * holds it. parseRegulation never returns the four DVSPE/DVSPP constants; it uses them only as
     * match names.
     */
    enum Regulation {
        Unknown,
        DVS22071,
        DVS220711,
        DVSPESPW,
        DVSPPSPW,
        DVSPEGFW,
        DVSPPGFW,
        INSTADS,
        INSTAFLEX,
        NEN7200,
        GIS,
        GB,
        ISO21307,
        NBNT,
        WIS
    }

}
