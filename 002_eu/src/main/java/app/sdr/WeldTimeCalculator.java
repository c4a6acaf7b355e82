/*
 * Computes a total weld time for a pipe size and welding standard, then derives a sample count and
 * saves both, with the standard's parameters, to the default SharedPreferences. All the work
 * happens in the constructor. computeSizeCode, through parseSdr, turns diameter and SDR into a
 * base time, and the parsed stage times are summed by a formula chosen by the standard name.
 * addSafetyMargin then pads the sum, adjustSampling sizes the sample count, and savePreferences
 * writes everything out. The result is also left in the static totalTime.
 */
package app.sdr;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

public class WeldTimeCalculator {

    // static total calculated time
    public static String totalTime;
    private String surfaceType;
    private boolean checked;
    private boolean isSingle;
    private String sizeCode;
    private double sdr;
    private String sampleCount;
    private String samplingFrequency;
    private Context context;

    //manual settings
    private String diameter;
    private String wallThickness;
    private String pressure1;
    private String beadWidth;
    private String pressure2;
    private String time2;
    private String time3;
    private String time4;
    private String time5Min40;
    private String time5;
    private String time5Min15;
    private String time5All;
    private String pressure6;
    private String time6;
    private String heatingTemperature;

    /**
     * stdParams must hold at least 16 entries, read by position 0 to 15. The diam argument is used
     * only by the NBN rule, while the size code uses stdParams entry 0.
     */
    public WeldTimeCalculator(String diam, String diamUnit, String sdrText, String stdOutValue, Context ctx, boolean single, ArrayList stdParams) {

        //LOAD ALL PARAMETERS FROM THE STANDARD LIST
        this.context = ctx;
        isSingle = single;

        diameter = stdParams.get(0).toString();
        wallThickness = stdParams.get(1).toString();
        surfaceType = stdParams.get(2).toString();
        pressure1 = stdParams.get(3).toString();
        beadWidth = stdParams.get(4).toString();
        pressure2 = stdParams.get(5).toString();
        time2 = stdParams.get(6).toString();
        time3 = stdParams.get(7).toString();
        time4 = stdParams.get(8).toString();
        time5Min40 = stdParams.get(9).toString();
        time5 = stdParams.get(10).toString();
        time5Min15 = stdParams.get(11).toString();
        time5All = stdParams.get(12).toString();
        pressure6 = stdParams.get(13).toString();
        time6 = stdParams.get(14).toString();
        heatingTemperature = stdParams.get(15).toString();

        int sizeTime = 0;
        int t2 = 0;
        int t3 = 0;
        int t4 = 0;
        int t5 = 0;
        int t5Min40 = 0;
        int t5All = 0;
        int t6 = 0;
        int totalWeldTime = 0;

        // Runs before the stage times are parsed. It always sets a non-empty sizeCode, so sizeTime
        // always comes from it.
        this.computeSizeCode(diamUnit, stdOutValue, sdrText, diameter);

        // size code
        if (this.sizeCode != null && !this.sizeCode.equals("")) {
            sizeTime = Integer.parseInt(sizeCode.trim());
        }
        // t2
        if (this.time2 != null && !this.time2.equals("")) {
            // Blank or null stage times count as 0; text that is not an integer throws
            // NumberFormatException out of the constructor.
            t2 = Integer.parseInt(this.time2.trim());
        }
        // t3
        if (this.time3 != null && !this.time3.equals("")) {
            t3 = Integer.parseInt(this.time3.trim());
        }
        // t4
        if (this.time4 != null && !this.time4.equals("")) {
            t4 = Integer.parseInt(this.time4.trim());
        }
        // t5_min
        if (this.time5Min40 != null && !this.time5Min40.equals("")) {
            t5Min40 = Integer.parseInt(this.time5Min40.trim());
        }
        // t5
        if (this.time5All != null && !this.time5All.equals("")) {
            // time5 itself is never parsed; only time5All feeds the formulas.
            t5All = Integer.parseInt(this.time5All.trim());
        }
        // t6
        if (this.time6 != null && !this.time6.equals("")) {
            t6 = Integer.parseInt(this.time6.trim());
        }

        //SELECT BY STANDARD
        if (stdOutValue.contains("DVS")) { //DVS
            // Standards are matched by contains in this order, and a name matching none leaves the
            // total at 0. DVS example: sizeTime 135, t2 10, t3 5, t4 8 and t5Min40 10 give 135 +
            // 23 + 600 = 758.
            totalWeldTime = (sizeTime+t2+t3+t4+(t5Min40*60));

        } else if (stdOutValue.contains("INSTA")) { //INSTAGAS

            totalWeldTime = (sizeTime+t2+t3+t4+(t5All*60));

        } else if (stdOutValue.contains("FREE") || stdOutValue.contains("NEN")) { //FREE
            // FREE and NEN scale both t5All and t6 by 60.
            t5All *= 60;

            totalWeldTime = (sizeTime+t2+t3+t4+t5All+t6*60);

        } else  if (stdOutValue.contains("ISO")) { //ISO

            totalWeldTime = (sizeTime+t2+t3+t4+t5All*60);

        } else if (stdOutValue.contains("NBN")) { //NBN

            // NBN tests the diam argument: below 250, t5All is scaled by 60; otherwise it is added
            // as is. Its sizeTime is 0 from computeSizeCode.
            if (Integer.parseInt(diam) < 250) {
                t5= t5All * 60;
            } else {
                t5 = t5All;
            }
            totalWeldTime = (sizeTime+t2+t3+t4+t5+t6*60);

        } else if (stdOutValue.contains("WIS")) { //WIS
            // A single WIS check uses t5All*60; a double check adds t5All unscaled plus t6*60.
            if (single) {
                totalWeldTime = (sizeTime+t2+t3+t4+t5All*60); //SINGLE CHECK
            } else {
                totalWeldTime = (sizeTime+t2+t3+t4+t5All+t6*60); //DOUBLE CHECK
            }
        }

        // DEBUG
        int debugPreloadPres = totalWeldTime - Integer.parseInt(this.sizeCode);
        Log.i("development", "tempo saldatura senza aggiunte "+debugPreloadPres);

        Log.i("development", "setGlobalTime " + totalWeldTime + " / standardValue " + stdOutValue);

        // total time before safety margin
        totalTime = String.valueOf(totalWeldTime);

        // Only the exact string "FREE" skips the margin, so NEN and other names that merely
        // contain FREE still get 10%.
        if (!stdOutValue.equals("FREE")) {
            // Continuing the DVS example: 758 + 758*5/100 = 758 + 37 = 795.
            totalTime = String.valueOf( this.addSafetyMargin(totalWeldTime, stdOutValue));
        }

        Log.i("development", "tempo totale " + totalTime);

        // compute sampling fq and number of sample
        this.adjustSampling();

        // update shared preferences
        this.savePreferences();
    }

    /**
     * Above 2000, the sample count is total/(total/2000+1)+1, so 5000 gives 5000/3+1 = 1667. At
     * 2000 or less, the total itself becomes the count, zero-padded to four digits, which also
     * changes totalTime: 795 becomes "0795". The frequency is always "05".
     */
    private void adjustSampling() {

        //CHECKING FOR SAMPLE TIME
        String samples;
        int total = Integer.parseInt(totalTime);
        if (total > 2000) {            // platform formatted values
            Log.i("fusionmonitor", "sopra 2000");
            samples = String.valueOf(total/(total/2000+1)+1);

        } else {    // platform non formatted values
            Log.i("fusionmonitor", "sotto 2000");
            while (totalTime.length() < 4) {
                totalTime = "0"+totalTime;
            }
            samples = totalTime;
        }
        this.sampleCount = samples;
        this.samplingFrequency = "05";
    }

    // calculate safety time
    private int addSafetyMargin(int time, String standard) {
        int margin;
        if (standard.contains("DVS")) {
            // Integer division truncates, so 5% of 758 is 37, not 37.9.
            margin = time*5/100;
            Log.i("fusionmonitor", "5% aggiuntivo "+margin);
            return time+margin;
        } else {
            margin = time*10/100;
            Log.i("fusionmonitor", "10% aggiuntivo "+margin);
            return time+(margin);
        }
    }

    /**
     * Underscores are dropped. Only the five listed decimals or whole numbers parse, because ".0"
     * is appended, so "11" becomes 11.0. Any other decimal throws.
     */
    private void parseSdr(String s) {

        double d;

        switch (s.trim().replace("_", "")) {
            case "7.4":
                d = 7.4;
                break;
            case "13.5":
                d = 13.5;
                break;
            case "13.6":
                d = 13.6;
                break;

            case "17.6":
                d = 17.6;
                break;
            case "32.5":
                d = 32.5;
                break;
            default:
                d = Double.parseDouble(s.trim().replace("_","")+".0");
        }

        // The result is the divisor of the diameter/SDR ratio in computeSizeCode.
        sdr = d;
    }

    // compute sizeCode based on the other parameter provided
    private void computeSizeCode(String diamUnit, String stdOutValue, String sdrText, String diam) {
        int sizeTemp;//sizeCode
        int diameterMm;

        this.parseSdr(sdrText);

        // diam here is stdParams entry 0. Inches are converted with a truncating cast, so 4
        // becomes 101 mm.
        diameterMm = Integer.parseInt(diam);

        if (diamUnit.equals("inch")) { //inch to mm
            diameterMm = (int)(diameterMm*25.4);
        }

        double result;

        // Bands of diameter/SDR pick the base time. For example, 315 mm at SDR 11 gives 28.6,
        // which lies in [25, 45), so the base time is 135. Ratios of 139 and above fall back to
        // 50, as do those under 15, and NBN always gets 0.
        if (!stdOutValue.contains("NBN")) {
            result = diameterMm/this.sdr;
            if (result < 15) {
                sizeTemp = 50;
            } else if (result >= 15 && result < 25) {
                sizeTemp = 80;
            } else if (result >= 25 && result < 45) {
                sizeTemp = 135;
            } else if (result >= 45 && result < 73) {
                sizeTemp = 210;
            } else if (result >= 73 && result < 88) {
                sizeTemp = 290;
            } else if (result >= 88 && result < 101) {
                sizeTemp = 410;
            } else if (result >= 101 && result < 116) {
                sizeTemp = 560;
            } else if (result >= 116 && result < 139) {
                sizeTemp = 780;
            } else {
                sizeTemp = 50;
            }
        } else {
            sizeTemp = 0;
        }

        this.sizeCode = String.valueOf(sizeTemp);
    }

    private void savePreferences() {

        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("diam", diameter);
        editor.putString("wall", wallThickness);
        editor.putString("surf", surfaceType);
        editor.putString("p1", pressure1);
        editor.putString("bead", beadWidth);
        editor.putString("p2", pressure2);
        editor.putString("t2", time2);
        editor.putString("t3", time3);
        editor.putString("t4", time4);
        editor.putString("t5min40", time5Min40);
        editor.putString("t5", time5);
        editor.putString("t5min15", time5Min15);
        editor.putString("t5All", time5All);
        editor.putString("p6", pressure6);
        editor.putString("t6", time6);
        editor.putString("heaTemp", heatingTemperature);

        //saving number of samples and freq
        editor.putString("numCampioni", this.sampleCount);
        editor.putString("freqCampionamento", this.samplingFrequency);

        editor.putBoolean("isSingle", isSingle);

        editor.apply();
    }
}
