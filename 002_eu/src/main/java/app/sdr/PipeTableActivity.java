/*
 * Turns a machine model, welding standard, unit, SDR and pipe diameter into a fixed-order list of
 * butt-weld pressures, times and a heater temperature, which it hands to WeldTimeCalculator. All
 * work happens in the constructor: it picks a piston area from the model and reads a
 * comma-separated asset table. One branch per standard then either copies columns from the
 * matching row or computes values from the row's wall thickness, surface and diameter; the NBN and
 * WIS branches also read a second table. For the WM 315 TOP model, adjustValues and scaleByAngle
 * then rescale the three pressures. Any exception along the way is logged and ends the constructor
 * without calling WeldTimeCalculator.
 */
package app.sdr;

import android.content.Context;
import android.util.Log;

import eu.ralvoza.mobiscan.ui.SmartableActivityTOP;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The constructor does all the work. It builds the table asset name from machine type, standard,
 * unit and SDR, then reads the row for running_diam. From it, it derives the pressures
 * and times for the standard and hands them to WeldTimeCalculator.
 */
public class PipeTableActivity extends SmartableActivityTOP {

    /**
     * Columns of the last line in the main table whose first column equals running_diam; stays
     * null when no line matches.
     */
    private String[] row;
    /**
     * Set only by the WM 315 TOP case; it makes the constructor rescale P1, p2 and p6 at the end.
     */
    private boolean wm315Top = false;
    /**
     * Matching rows from the second tables read by the NBN and WIS branches, found the same way as
     * row.
     */
    private String[] nbnRow, wisRow;

    /**
     * nominal must parse as an integer, and jointAngle and tipCut as numbers when the model is WM
     * 315 TOP. Most standards in iso are matched by substring, but FREE and the two ISO 21307
     * variants need the exact text.
     */
    public PipeTableActivity(Context ctx, String nominal, String typeName, String iso, String unit, String sdr, String running_diam, String jointAngle, String tipCut) {

        // Stays 0 for a model not listed in the switch below; it is the divisor in every computed
        // pressure offset.
        int pistonArea = 0;
        try {

            // dn2 is the base that every pressure offset is added to; a non-integer nominal throws
            // here into the outer catch.
            int dn2 = Integer.parseInt(nominal);


            switch (typeName) {


                case "ECOS 160":
                case "TOP 160":
                    pistonArea = 353;
                    break;
                // No break, so this case falls through: WM 315 TOP shares the 510 area of the 250
                // and 315 models while also raising the flag.
                case "WM 315 TOP":
                    wm315Top = true;
                case "ECOS 250":
                case "TOP 250":
                case "ECOS 315":
                case "TOP 315":
                    pistonArea = 510;
                    break;
                case "TOP 400":
                case "TOP/GF 400":
                    pistonArea = 904;
                    break;
                case "ECOS/KL 500":
                case "TOP/GF 500":
                case "TOP/GF 630":
                case "TOP 630":
                case "TOP 500":
                case "ECOS/KL 630":
                    pistonArea = 1413;
                    break;
                case "GF 800":
                    pistonArea = 2356;
                    break;
                case "GF 1000":
                case "GF 1200":
                    pistonArea = 2984;
                    break;

            }

            String standardNumber = "_1";

            //prendo l'appropriato file di tabella
            if (!iso.contains("PP"))
                standardNumber = "_1";
            else
                standardNumber = "_2";


            Log.i("development", "standardValue " + iso + "/ standardNumber " + standardNumber);


            String heaterTemperature = "";

            // The checks run in order, so a name containing both PP and PE gets 210. The trailing
            // space stays in the value handed on, and a standard that matches none of them leaves
            // the temperature empty.
            if (iso.contains("PP") || iso.contains("NEN") || iso.contains("NBN"))
                heaterTemperature = "210 ";
            else if (iso.contains("PE") || iso.contains("INSTA"))
                heaterTemperature = "220 ";
            else if (iso.equals("ISO 21307 SLP"))
                heaterTemperature = "225 ";
            else if (iso.contains("WIS"))
                heaterTemperature = "230 ";
            else if (iso.equals("ISO 21307 SHP"))
                heaterTemperature = "215 ";
            else if (iso.equals("FREE"))
                heaterTemperature = "";

            /*
             * In appoggio alla flag "unit" e al tipo di norma, determino l'ultimo pezzo del nome del file
             * */
            String suffixValue = "";
            // NBN, NEN, INSTA and WIS always use the metric table; otherwise inch selects _2, and
            // any other unit leaves the suffix empty.
            if (unit.equals("mm") || iso.contains("INSTA") || iso.contains("NBN") || iso.contains("NEN") || iso.contains("WIS")) //mm
                suffixValue = "_1";
            else if (unit.equals("inch"))//inch
                suffixValue = "_2";

            // Example: "ECOS 250", a non-PP standard, "mm" and SDR 11 give
            // tables/DVS/TOP250_1_1_11.txt. "ECOS/KL 500" becomes KL500, and "TOP/GF 400" becomes
            // TOP400.
            String tableFileName = typeName.replace(" ", "");
            // The WM 315 TOP model reads the TOP 315 tables.
            if (tableFileName.contains("WM315TOP"))
                tableFileName = "TOP315";

            // The SDR is the last part of the table file name.
            String sdrSuffix = "_" + sdr;
            // Order matters: ECOS/ is dropped first so the KL models lose it, then the plain ECOS
            // sizes map to the TOP table of the same size.
            tableFileName = tableFileName.replace("ECOS/", "").replace("ECOS160", "TOP160").replace("ECOS250", "TOP250").replace("ECOS315", "TOP315");
            tableFileName = tableFileName.replace("/GF", "");

            tableFileName = tableFileName + standardNumber + suffixValue + sdrSuffix + ".txt";

            tableFileName = "tables" + File.separator + "DVS" + File.separator + tableFileName;


            Log.i("development", "leggo tabella " + tableFileName);

            // Each branch below sets only the values its standard defines; the rest reach
            // WeldTimeCalculator as empty strings.
            String P1 = "", p2 = "", t2 = "", push_on = "", cooking = "", t5min40 = "", t5 = "", t5min15 = "", t5All = "", t6 = "", diam = "", wall = "", surf = "", bead = "", p6 = "";
            // Only the WIS branch can leave this false, when the WIS wall exceeds 22.
            boolean finalCalc = false;
            int diameter = 0;
            float wallThicknessS = 0;


            // The whole asset is read in one call, into a buffer sized by available(); a missing
            // asset throws IOException into the outer catch.
            InputStream in = ctx.getAssets().open(tableFileName);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            String text = new String(buffer);
            String[] lines = text.split("\n");

            // The last line whose first column is running_diam wins. With no match, row stays null
            // and row[1] throws into the outer catch.
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].split(",")[0].trim().equals(running_diam)) {
                    row = lines[i].split(",");
                }
            }

            // Column 1 is the wall thickness s and column 0 the integer diameter; the formula
            // branches derive from these two and from column 2, the surface.
            wallThicknessS = Float.parseFloat(row[1].trim());
            diameter = Integer.parseInt(row[0].trim());


            // DVS values come straight from the table: columns 3 and 5 are pressure offsets added
            // to dn2, and the other columns are copied. With dn2 5 and column 3 equal to 12, P1 is
            // "17".
            if (iso.contains("DVS")) {

                diam = row[0].trim();
                wall = row[1].trim();
                surf = row[2].trim();

                P1 = String.valueOf(dn2 + Integer.parseInt(row[3].trim()));
                bead = row[4].trim();

                p2 = String.valueOf(dn2 + Integer.parseInt(row[5].trim()));
                t2 = row[6].trim();
                push_on = row[7].trim();
                cooking = row[8].trim();
                t5min40 = row[9].trim();
                t5 = row[10].trim();
                t5min15 = row[11].trim();
                t5All = "";
                t6 = "";
                p6 = "";

                finalCalc = true;
            } else if (iso.contains("INSTA")) {

                // Worked P1: surf 1000, piston area 510 and dn2 5 give 0.15*1000/510*10 = 2.94, so
                // 7.94, which %.0f prints as "8".
                diam = row[0].trim();
                wall = row[1].trim();
                surf = row[2].trim();

                //p1 = nominale + (0,15*superficie/superficie pistone*10)
                P1 = String.format("%.0f", Double.parseDouble(String.valueOf((dn2 + ((0.15 * Integer.parseInt(surf)) / pistonArea * 10))))).replace(",", ".");

                // String.format uses the default locale, so a decimal comma from %.1f is turned
                // into a point; s = 10 gives a bead of "1.5".
                bead = String.format("%.1f", Double.parseDouble(String.valueOf(0.5 + 0.1 * wallThicknessS))).replace(",", ".");
                          /*
            * h3[mm] =	0,5 mm	+  (s/10 →  s=spessore di parete)	s[mm]
            * */

                p2 = String.format("%.0f", Double.parseDouble(String.valueOf((dn2 + ((0.01 * Integer.parseInt(surf)) / pistonArea * 10)))))
                        .replace(",", ".");


                // t2 = 15 s, so s 10 gives "150".
                t2 = String.format("%.0f", Double.parseDouble(String.valueOf(15 * wallThicknessS))).replace(",", ".");

                // Diameter 250 gives 5.5, and %.0f rounds half up to "6"; cooking below gives
                // 10.5, printed as "11".
                push_on = String.format("%.0f", Double.parseDouble(String.valueOf((3 + 0.01 * diameter)))).replace(",", ".");

                cooking = String.format("%.0f", Double.parseDouble(String.valueOf((3 + 0.03 * diameter)))).replace(",", ".");

                // s 10 gives 10 + 5 = "15".
                t5All = String.format("%.0f", Double.parseDouble(String.valueOf((10 + 0.5 * wallThicknessS)))).replace(",", ".");
                t5 = "";
                t5min15 = "";


                t5min40 = "";
                t6 = "";
                p6 = "";


                finalCalc = true;

            } else if (iso.contains("NEN")) {

                // Same layout as INSTA but with P1 factor 0.18 and t2 = 12 s, plus p6 equal to dn2
                // and t6 = 1.5 s.
                diam = row[0].trim();
                wall = row[1].trim();
                surf = row[2].trim();

                //p1 = nominale + (0,18*superficie/superficie pistone*10)
                P1 = String.format("%.0f", Double.parseDouble(String.valueOf((dn2 + ((0.18 * Integer.parseInt(surf)) / pistonArea * 10))))).replace(",", ".");

                bead = String.format("%.1f", Double.parseDouble(String.valueOf(0.5 + 0.1 * wallThicknessS))).replace(",", ".");
                          /*
            * h3[mm] =	0,5 mm	+  (s/10 →  s=spessore di parete)	s[mm]
            * */

                p2 = String.format("%.0f", Double.parseDouble(String.valueOf((dn2 + ((0.01 * Integer.parseInt(surf)) / pistonArea * 10)))))
                        .replace(",", ".");


                t2 = String.format("%.0f", Double.parseDouble(String.valueOf(12 * wallThicknessS))).replace(",", ".");

                push_on = String.format("%.0f", Double.parseDouble(String.valueOf((3 + 0.01 * diameter)))).replace(",", ".");

                cooking = String.format("%.0f", Double.parseDouble(String.valueOf((3 + 0.03 * diameter)))).replace(",", ".");


                //			5) Immediately set up		= s[mm] +3
                t5All = String.format("%.0f", Double.parseDouble(String.valueOf((3 + wallThicknessS)))).replace(",", ".");
                //			Cooling time			=s*1,5
                t6 = String.format("%.0f", Double.parseDouble(String.valueOf(1.5 * wallThicknessS))).replace(",", ".");


                p6 = String.valueOf(dn2);

                t5min40 = "";
                t5 = "";
                t5min15 = "";
                finalCalc = true;

            } else if (iso.equals("ISO 21307 SLP")) {

                // The P1 factor is 0.17, while p2 is dn2 with no offset.
                diam = row[0].trim();
                wall = row[1].trim();
                surf = row[2].trim();
                //p1 = nominale + (0,17*superficie/superficie pistone*10)
                P1 = String.format("%.0f", Double.parseDouble(String.valueOf((dn2 + ((0.17 * Integer.parseInt(surf)) / pistonArea * 10))))).replace(",", ".");

                bead = String.format("%.1f", Double.parseDouble(String.valueOf(0.5 + 0.1 * wallThicknessS))).replace(",", ".");
                         /*
            *  h3[mm] =	0,5 mm	+  (s/10 →  s=spessore di parete)	s[mm]
            * */

                p2 = String.valueOf(dn2);


                t2 = String.format("%.0f", Double.parseDouble(String.valueOf(13.5 * wallThicknessS))).replace(",", ".");

                // Up to s = 100, push_on is 4 + 0.3 s, so s 20 gives "10"; above that it is fixed
                // at 35.
                if (wallThicknessS <= 100) {
                    push_on = String.format("%.0f", Double.parseDouble(String.valueOf(4 + 0.3 * wallThicknessS))).replace(",", ".");
                } else if (wallThicknessS > 100) {
                    push_on = "35";
                } else
                    push_on = "";


                // in pollici il diametro nominale viene convertito nel diametro esterno
                int outerDiameter = diameter;
                if (!unit.equals("mm")) {
                    // Inch rows hold the nominal size, so it is mapped to millimetres: 4 gives
                    // 114.3, cast down to 114, so cooking is 3 + 3.42 = 6.42, printed as "6". An
                    // unlisted size maps to 0, leaving cooking at 3.
                    outerDiameter = (int) nominalToOuterDiameter(diameter);
                }

                cooking = String.format("%.0f", Double.parseDouble(String.valueOf(3 + 0.03 * outerDiameter))).replace(",", ".");

                if (wallThicknessS < 18) // 	s[mm] +3
                {
                    t5All = String.format("%.0f", Double.parseDouble(String.valueOf((3 + wallThicknessS)))).replace(",", ".");
                } else if (wallThicknessS >= 18) {
                    // From s = 18 a quadratic applies: s 20 gives 6 - 9.4 + 20 = 16.6, printed as
                    // "17".
                    t5All = String.format("%.0f", Double.parseDouble(String.valueOf((0.015 * Math.pow(wallThicknessS, 2.0) - 0.47 * wallThicknessS + 20)))).replace(",", ".");
                } else {
                    t5All = "";
                }

                t5 = "";
                t5min15 = "";

                t5min40 = "";
                t6 = "";
                p6 = "";

                finalCalc = true;

            } else if (iso.contains("NBN")) {

                // The inner catch rethrows, so a failure here still ends in the outer catch. P1
                // and p2 add factors 0.25 and 0.05 of surf over piston area, times ten.
                try {
                    surf = row[2].trim();

                    double tempP1 = Integer.parseInt(surf) * (0.25 / pistonArea) * 10;
                    P1 = String.format("%.0f", Double.parseDouble(String.valueOf(dn2 + tempP1))).replace(",", ".");


                    double tempP2 = Integer.parseInt(surf) * (0.05 / pistonArea) * 10;
                    p2 = String.format("%.0f", Double.parseDouble(String.valueOf(dn2 + tempP2))).replace(",", ".");

                    //determino il nome del file di tabella
                    String tempName = "mag250";
                    // The second table depends on the diameter from the main row: under 250 it
                    // reads tables/NBN/min250_<sdr>.txt, otherwise mag250.
                    if (diameter < 250)
                        tempName = "min250";

                    tableFileName = tempName + sdrSuffix + ".txt";
                    tableFileName = "tables" + File.separator + "NBN" + File.separator + tableFileName;

                    InputStream inNBN = ctx.getAssets().open(tableFileName);
                    byte[] bufferNBN = new byte[inNBN.available()];
                    inNBN.read(bufferNBN);
                    inNBN.close();
                    String textNBN = new String(bufferNBN);
                    String[] linesNBN = textNBN.split("\n");

                    for (int i = 0; i < linesNBN.length; i++) {
                        if (linesNBN[i].split(",")[0].trim().equals(running_diam)) {
                            nbnRow = linesNBN[i].split(",");
                        }
                    }
                    // nbnRow columns are diameter, t2, push_on and a time in column 3; if no line
                    // matched, nbnRow is null and this throws.
                    diam = nbnRow[0].trim();
                    t2 = nbnRow[1].trim();
                    push_on = nbnRow[2].trim();
                    cooking = "10";

                    // Outside 63 to 225, t5All is a fixed 10, p6 gets a 0.05 surface offset and t6
                    // doubles column 3 (12 gives "24"). Inside that range, p6 is dn2 and both
                    // t5All and t6 take column 3.
                    if (diameter < 63 || diameter > 225) {

                        t5All = "10";

                        double p6Temp = Integer.parseInt(surf) * (0.05 / pistonArea);
                        p6 = String.format("%.0f", Double.parseDouble(String.valueOf((dn2 + 10 * p6Temp)))).replace(",", ".");
                        t6 = String.valueOf(Integer.parseInt(nbnRow[3].trim()) * 2);
                    } else {
                        p6 = String.valueOf(dn2);
                        t5All = nbnRow[3].trim();
                        t6 = t5All;
                    }

                    bead = "";
                    wall = "";
                    t5min40 = "";
                    t5 = "";
                    t5min15 = "";

                    finalCalc = true;

                } catch (Exception e) {
                    throw e;
                }

            } else if (iso.contains("WIS")) {

                Log.i("development", "diam " + running_diam);
                surf = row[2].trim();
                Log.i("development", "surf " + surf);
                Log.i("development", "pistonArea " + pistonArea);
                // P1 uses factor 0.15, as INSTA does. p6 is set only when the main-table wall
                // exceeds 22; otherwise it stays empty.
                double tempP1 = Double.parseDouble(surf) / Double.parseDouble(String.valueOf(pistonArea)) * 0.15 * 10;
                P1 = String.format("%.0f", Double.parseDouble(String.valueOf(dn2 + tempP1))).replace(",", ".");
                wall = row[1].trim();
                Log.i("development", "p1 " + P1);
                Log.i("development", "wall " + wall);

                if (Float.parseFloat(wall) > 22) {
                    p6 = String.format("%.0f", Double.parseDouble(String.valueOf(dn2 + (Integer.parseInt(surf) / (double) pistonArea) * 0.025 * 10))).replace(",", ".");
                }
                Log.i("development", "p6 " + p6);

                // t4 is taken from column 8 of the main table before lines is replaced by the WIS
                // table.
                cooking = row[8].trim();
                Log.i("development", "t4 " + cooking);

                // The WIS file name is just the SDR part, for example tables/WIS/_11.txt.
                tableFileName = "tables" + File.separator + "WIS" + File.separator + sdrSuffix + ".txt";

                in = ctx.getAssets().open(tableFileName);
                // in, buffer and lines are reused for the WIS table, so the main table's lines are
                // gone after this.
                buffer = new byte[in.available()];
                in.read(buffer);
                in.close();
                String textWis = new String(buffer);
                Log.i("development", "leggo il file intero |" + text);
                lines = textWis.split("\n");


                for (int i = 0; i < lines.length; i++) {
                    if (lines[i].split(",")[0].trim().equals(running_diam)) {
                        Log.i("development", i + ") " + lines[i]);
                        wisRow = lines[i].split(",");
                    }
                }

                // WIS row columns are diameter, wall, bead, t2 and t6 in column 4, used as read
                // without trim. They replace the main-table wall, and the 22 check below uses this
                // value.
                diam = wisRow[0];
                wall = wisRow[1];
                bead = wisRow[2];
                p2 = String.valueOf(dn2);
                t2 = wisRow[3];
                // A wall above 22 leaves finalCalc false and sets t6 from column 4 and t5All to 10
                // instead.
                if (Float.parseFloat(wall) <= 22) {
                    finalCalc = true;
                    t5All = "15";
                } else {
                    t6 = wisRow[4];
                    t5All = "10";
                }
                push_on = "10";


            } else if (iso.equals("ISO 21307 SHP")) {

                // The P1 factor is 0.52: surf 1000, area 510 and dn2 5 give 1000/510*0.52*10 =
                // 10.2, so 15.2, printed as "15".
                diam = row[0].trim();
                wall = row[1].trim();
                surf = row[2].trim();
                //P1 = nominale + (superficie/superficie pistone*0,52*10)
                P1 = String.format("%.0f", Double.parseDouble(String.valueOf((dn2 + (Double.parseDouble(surf) / Double.parseDouble(String.valueOf(pistonArea)) * 0.52 * 10))))).replace(",", ".");

                //h3[mm] = 1 mm + 0,15 * s[mm]
                bead = String.format("%.1f", Double.parseDouble(String.valueOf(1 + 0.15 * wallThicknessS))).replace(",", ".");

                p2 = String.valueOf(dn2);
                t2 = String.format("%.0f", Double.parseDouble(String.valueOf(11 * wallThicknessS))).replace(",", ".");

                //valore t3
                push_on = row[7].trim();

                //formula t5all
                //	s[mm]	x 0,43
                t5All = String.format("%.0f", Double.parseDouble(String.valueOf((wallThicknessS * 0.43)))).replace(",", ".");

                // t6 takes the diameter text from column 0, and cooking is fixed at "0".
                t6 = diam;

                p6 = "";
                t5 = "";
                t5min40 = "";
                t5min15 = "";
                finalCalc = true;

                cooking = "0";

            } else {
                // An unmatched standard, FREE included, passes every value empty except
                // heaterTemperature.
                finalCalc = true;
            }

                /*
                *if the "WM 315 TOP" is selected we need to rework values
                * */

            if (wm315Top) {
                // Runs after the branch, so it works on the formatted strings. P1 and p2 must be
                // integer text here, or parsing throws and WeldTimeCalculator is never called.
                String[] adjustedValues = adjustValues(P1, p2, p6, jointAngle, tipCut, dn2);
                P1 = adjustedValues[0];
                p2 = adjustedValues[1];
                p6 = adjustedValues[2];

                Log.i("development", "la P1 è " + P1);
            }


            //passo la lista di variabili lette precedentemente
            ArrayList<String> arrayString = new ArrayList<>();

            // Each value is identified only by its position in this list, so keep this insertion
            // order, with heaterTemperature last.
            arrayString.add(diam);
            arrayString.add(wall);
            arrayString.add(surf);
            arrayString.add(P1);
            arrayString.add(bead);

            arrayString.add(p2);
            arrayString.add(t2);
            arrayString.add(push_on);
            arrayString.add(cooking);
            arrayString.add(t5min40);
            arrayString.add(t5);
            arrayString.add(t5min15);
            arrayString.add(t5All);
            arrayString.add(p6);
            arrayString.add(t6);

            arrayString.add(heaterTemperature);


            // The new object is not kept; sdrSuffix is passed with its leading underscore, for
            // example "_11".
            new WeldTimeCalculator(running_diam, unit, sdrSuffix, iso, ctx, finalCalc, arrayString);


            Log.i("development", "mi prendo i valori " +
                    "|diam) " + diam +
                    "| wall) " + wall +
                    "| surf) " + surf +
                    "| p1) " + P1 +
                    "| bead) " + bead +
                    "| p2) " + p2 +
                    "| t2) " + t2 +
                    "| t3) " + push_on +
                    "|t4) " + cooking +
                    "| t5min40) " + t5min40 +
                    "| t5) " + t5 +
                    "| t5min15) " + t5min15 +
                    "| t5All) " + t5All +
                    "| p6) " + p6 +
                    "| t6) " + t6);

        } catch (Exception e) {
            // Reached by any failure above, including a missing asset, no matching row or a bad
            // number; nothing is passed on in that case.
            Log.i("development", "catch ReadTables " + e.toString());
        }
    }

    /**
     * Same result as Math.toRadians; 90 gives about 1.5708.
     */
    private double degreesToRadians(Double degrees) {
        Log.i("development", "angolo prima " + degrees);
        Double angle = (degrees / 180) * Math.PI;
        Log.i("development", "angolo dopo " + angle);

        return angle;
    }

    private String scaleByAngle(int originalValue, Double angle, Double percentage, int nominal) {
        Log.i("development", "math.cos " + Math.cos(degreesToRadians(angle / 2)));
        // Divides the offset by cos(angle/2), multiplies by the share of the tip not cut and by
        // 1.3, then rounds. Offset 30, angle 0 and cut 20 give 30*0.8*1.3 = 31.2, rounded to 31.
        int finalValue = (int) Math.round((originalValue * 1) / (Math.cos(degreesToRadians(angle / 2))) * (100 - percentage) / 100 * 1.3);
        // Integer division by ten drops the remainder before nominal is added back, so 31 becomes
        // 3 and the result is nominal + 3.
        return String.valueOf((finalValue / 10) + nominal);
    }

    private double nominalToOuterDiameter(int nominal) {
        // Outer diameter in millimetres for each listed inch size; any other size falls through to
        // 0.0.
        switch (nominal) {
            case 2:
                return 60.3;
            case 3:
                return 88.9;
            case 4:
                return 114.3;
            case 5:
                return 141.3;
            case 6:
                return 168.3;
            case 8:
                return 219.1;
            case 10:
                return 273.1;
            case 12:
                return 323.9;
            case 14:
                return 355.6;
            case 16:
                return 406.4;
            case 18:
                return 457.2;
            case 20:
                return 508.0;
            case 22:
                return 558.8;
            case 24:
                return 609.6;
            case 26:
                return 660.4;
            case 28:
                return 711.2;
            case 30:
                return 762.0;
            case 32:
                return 812.8;
            case 36:
                return 914.4;
            case 40:
                return 1016.0;
            case 42:
                return 1066.8;
            case 48:
                return 1219.2;
        }

        return 0.0;
    }


    /**
     * The joint angle is used as an angle and the tip cut as a percentage. An empty p6 is treated
     * as "0".
     */
    private String[] adjustValues(String p1, String p2, String p6, String jointAngle, String tipCut, int dn2) {

        Double angle = Double.parseDouble(jointAngle);
        Double percentage = Double.parseDouble(tipCut);

        // An empty p6 gives an offset of minus dn2 below, which still goes through the same
        // scaling.
        if (p6.equals("")) p6 = "0";


        String[] adjustedValue = new String[3];


        Log.i("development", "p1 orig " + p1);
        // Each pressure is turned back into its offset over dn2 before scaling, and scaleByAngle
        // adds dn2 again.
        p1 = scaleByAngle(Integer.parseInt(p1) - dn2, angle, percentage, dn2);
        Log.i("development", "p1 mod " + p1);

        Log.i("development", "p2 orig " + p2);
        p2 = scaleByAngle(Integer.parseInt(p2) - dn2, angle, percentage, dn2);
        Log.i("development", "p2 mod " + p2);

        Log.i("development", "p6 orig " + p6);
        p6 = scaleByAngle(Integer.parseInt(p6) - dn2, angle, percentage, dn2);
        Log.i("development", "p6 mod " + p6);

        adjustedValue[0] = p1;
        adjustedValue[1] = p2;
        adjustedValue[2] = p6;

        return adjustedValue;
    }


}
