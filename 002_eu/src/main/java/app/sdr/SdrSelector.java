/*
 * Builds the list of SDR labels offered for one pipe from a diameter, its unit, a machine model
 * and a standard. The constructor parses the diameter and derives flags from substrings of the
 * standard and the model: three come from parseModel and are kept in fields, the rest are locals.
 * It then runs a fixed series of blocks, one or two per SDR value in rising order, and each block
 * appends string labels when its conditions hold. Nearly every block first requires the unit text
 * to contain "mm" or "inch", so most labels belong to one unit. The result, headed by a "---"
 * entry, is read through getSdrs or the public field.
 */
package app.sdr;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance computes its list once, in the constructor, and no method rebuilds it, so a new
 * set of inputs needs a new instance.
 */
public class SdrSelector {
    /**
     * Holds the labels in the order the blocks add them; nothing removes or deduplicates entries.
     * getSdrs returns this same object, so a change made through either one is seen through both.
     */
    public List<String> sdrs = new ArrayList<>();
    /**
     * Set only by parseModel, from substrings of the model text ("TOP 160" or "ECOS 160", and
     * likewise for 250 and 315, where 315 also accepts "WM 315 TOP"). One model text can set more
     * than one flag, and the else-if chains below then take the first flag they test.
     */
    private boolean hasTop160;
    private boolean hasTop250;
    private boolean hasTop315;

    /**
     * The caller must pass a diameterString that parses as a whole number, e.g. "160" but not
     * "6.5"; otherwise NumberFormatException leaves the constructor. isoStandard and
     * machineModel are read before the try, so they must not be null. diameterUnit is first read
     * inside the try, so a null unit is caught, and the list keeps only what was added before.
     */
    public SdrSelector(String diameterString, String machineModel, String diameterUnit, String isoStandard){

        // "ISO 21307 SHP" also contains "ISO", so iso is true whenever iso21307 is. That is why
        // many branches below test iso && !iso21307 to keep ISO 21307 out of the general ISO
        // rules.
        boolean iso = false;
        boolean hasTop400;
        boolean hasTop500;
        // This is an exact match, so a standard text that only contains "ISO 21307 SHP" among
        // other words leaves iso21307 false but still sets iso.
        boolean iso21307 = isoStandard.equals("ISO 21307 SHP");

        if (isoStandard.contains("DVS2207/1 PE") || isoStandard.contains("INSTA DS-INF PE")
                || isoStandard.contains("NEN 7200") || isoStandard.contains("ISO")) {
            iso = true;
        }
        // Unlike the 160/250/315 flags, these two stay local and also accept the "TOP/GF" form.
        // The ISO 21307 branches further down test machineModel.contains("400") or ("500")
        // instead, which matches any model text holding those digits.
        hasTop400 = machineModel.contains("TOP/GF 400") || machineModel.contains("TOP 400");
        hasTop500 = machineModel.contains("TOP/GF 500") || machineModel.contains("TOP 500");
        // Must run before the first block, because the blocks read hasTop160, hasTop250 and
        // hasTop315 and parseModel is what resets and sets them.
        parseModel(machineModel);
        // The diameter is a whole number in whatever unit diameterUnit names, so the same 160
        // means millimetres in the "mm" blocks and inches in the "inch" blocks. A unit containing
        // neither word gets only the placeholder and, for a FREE standard, the fixed FREE labels.
        int diameter = Integer.parseInt(diameterString);

        try {
            // Added before diameterUnit is first read, so the placeholder heads the list even when
            // a later step throws and the catch ends the try.
            sdrs.add("---");

            // sdr5
            if (isoStandard.contains("FREE")) {
                sdrs.add("5");
                sdrs.add("6");
                sdrs.add("7");
                sdrs.add("7.4");
                sdrs.add("9");
                sdrs.add("11");
                sdrs.add("13.5");
                sdrs.add("13.6");
                sdrs.add("17");
                sdrs.add("19");
                sdrs.add("21");
                sdrs.add("22");
                sdrs.add("26");
                sdrs.add("33");
                sdrs.add("41");
            }

            /////// DVS2207/11 PP
            if (isoStandard.contains("DVS2207/11 PP")) {
                if (diameterUnit.contains("mm")) {
                    if (hasTop160 && diameter > 40) {
                        sdrs.add("5");
                    }
                    if ((hasTop250 || hasTop315) && (diameterUnit.contains("mm") && diameter < 200)) {
                        sdrs.add("5");
                    }
                }
            }

            //sdr6
            if (isoStandard.contains("DVS2207/11 PP")) {
                if (diameterUnit.contains("mm")) {
                    if (hasTop160 && diameter > 40) {
                        sdrs.add("6");
                    }
                    if ((hasTop250 || hasTop315)) {
                        if ((diameterUnit.contains("mm") && diameter < 250)) {
                            sdrs.add("6");
                        }
                    }
                }
            }

            // sdr 7
            if (isoStandard.equals("DVS2207-11-PP") || iso21307) {
                if (!machineModel.contains("GF 800") && !machineModel.contains("GF 1000") && !machineModel.contains("GF 1200")) {
                    if (diameterUnit.contains("inch")) {
                        // The exact DVS form takes this first test for any inch diameter below 24.
                        // For ISO 21307 the later tests apply per model, e.g. "TOP 400" at 8
                        // inches skips the first three and meets contains("400") && 8 < 10, so "7"
                        // is added; at 10 nothing is added.
                        if (diameter < 24 && !iso21307) {
                            sdrs.add("7");
                        } else if (hasTop160 && iso21307 && diameter < 8) {
                            sdrs.add("7");
                        } else if ((hasTop250 || hasTop315) && iso21307 && diameter < 8) {
                            sdrs.add("7");
                        } else if (machineModel.contains("400") && iso21307 && diameter < 10) {
                            sdrs.add("7");
                        } else if (machineModel.contains("500") && iso21307 && diameter < 12) {
                            sdrs.add("7");
                        }

                    }
                }
            } else {
                // Example: inch unit, "KL 630" at 22 adds nothing, at 20 adds "7"; a model with
                // neither "KL 630" nor "GF 630" gets "7" at any diameter.
                if (diameterUnit.contains("inch")) {
                    if (machineModel.contains("GF 630") && diameter < 24) {
                        sdrs.add("7");
                    } else if (machineModel.contains("KL 630") && diameter < 22) {
                        sdrs.add("7");
                    } else if (!machineModel.contains("KL 630") && !machineModel.contains("GF 630")) {
                        sdrs.add("7");
                    }
                }
            }

            // sdr 7.4
            if (isoStandard.contains("DVS2207/11 PP")) {
                if (diameterUnit.contains("mm")) {
                    if ((hasTop160 && diameter > 40) || iso21307 && diameter != 160) {
                        sdrs.add("7.4");
                    } else if (hasTop250) {
                        sdrs.add("7.4");
                    } else if (hasTop315 && diameter < 315) {
                        sdrs.add("7.4");
                    } else if ((hasTop400 || machineModel.contains("KL 500")) && diameter < 400) {
                        sdrs.add("7.4");
                    } else if ((hasTop500 || machineModel.contains("KL 630")) && diameter < 450) {
                        sdrs.add("7.4");
                    } else if (machineModel.contains("TOP 630") && diameter < 560) {
                        sdrs.add("7.4");
                    }
                }
            } else if (iso && !iso21307) {
                if (diameterUnit.contains("mm")) {
                    if ((machineModel.contains("TOP 630") && diameter < 630) ||
                            ((machineModel.contains("KL 630") || machineModel.contains("GF 800")) && diameter < 560) ||
                            hasTop400 || hasTop500 || machineModel.contains("KL 500") || hasTop160 || hasTop250 || hasTop315) {
                        sdrs.add("7.4");
                    }
                }
            } else if (iso21307 && hasTop160 && diameterUnit.contains("mm") && diameter < 160) {
                sdrs.add("7.4");
            } else if (iso21307 && (hasTop250 || hasTop315) && diameter < 200 && diameterUnit.contains("mm")) {
                sdrs.add("7.4");
            } else if (iso21307 && machineModel.contains("400") && diameter < 250 && diameterUnit.contains("mm")) {
                sdrs.add("7.4");
            } else if (iso21307 && machineModel.contains("500") && diameter < 315 && diameterUnit.contains("mm")) {
                sdrs.add("7.4");
            } else if (iso21307 && machineModel.contains("630") && diameter < 355 && diameterUnit.contains("mm")) {
                sdrs.add("7.4");
            }

            // sdr 9
            if (isoStandard.contains("DVS2207/11 PP")) {
                if (diameterUnit.contains("mm")) {
                    if (hasTop160 && diameter > 40) {
                        sdrs.add("9");
                    } else if (hasTop250) {
                        sdrs.add("9");
                    } else if (hasTop315) {
                        sdrs.add("9");
                    } else if (hasTop400 && diameter < 400) {
                        sdrs.add("9");
                    } else if (machineModel.contains("KL 500") && diameter < 450) {
                        sdrs.add("9");
                    } else if ((hasTop500 || machineModel.contains("KL 630")) && diameter < 500) {
                        sdrs.add("9");
                    } else if (machineModel.contains("TOP 630") && diameter < 630) {
                        sdrs.add("9");
                    }
                }
            } else if (iso && !iso21307) {
                if (diameterUnit.contains("mm")) {
                    if (hasTop160 && diameter > 40) {
                        sdrs.add("9");
                    } else if (hasTop250 || hasTop315 || hasTop400 || hasTop500 || machineModel.contains("TOP 630") || machineModel.contains("KL 500") || (machineModel.contains("KL 630") && diameter < 630)
                            || machineModel.contains("GF 800") || machineModel.contains("GF 1000") || (machineModel.contains("GF 1200") && diameter < 1200)) {
                        sdrs.add("9");
                    }
                }
            } else if (iso21307) {
                if (hasTop160 && diameterUnit.contains("mm")) {
                    sdrs.add("9");
                } else if ((hasTop315 || hasTop250) && diameter < 225 && diameterUnit.contains("mm")) {
                    sdrs.add("9");
                } else if (machineModel.contains("400") && diameter < 280 && diameterUnit.contains("mm")) {
                    sdrs.add("9");
                } else if ((machineModel.contains("500") || machineModel.contains("630")) && diameter < 355 && diameterUnit.contains("mm")) {
                    sdrs.add("9");
                }
            }

            // Inch "9" for the exact hyphenated standard. Here the 630, 500, 800, 1000 and 1200
            // models must equal the model text exactly, while the hasTop flags and the KL 630 test
            // use contains.
            if (isoStandard.equals("DVS2207-11-PP")) {
                if (diameterUnit.contains("inch")) {
                    if ((machineModel.contains("KL 630") && diameter < 24) ||
                            hasTop160 || hasTop250 || hasTop315 || hasTop400 || hasTop500 || machineModel.equals("TOP 630") || machineModel.equals("KL 500") || (machineModel.equals("GF 800")) || machineModel.equals("GF 1000") || machineModel.equals("GF 1200")) {
                        sdrs.add("9");
                    }
                }
            } else {
                // ISO 21307 in inches: TOP 160 at any diameter, TOP 250 or 315 below 8, "400"
                // below 10, "500" or "630" below 14.
                if (iso21307) {
                    if (hasTop160 && diameterUnit.contains("inch")) {
                        sdrs.add("9");
                    } else if (hasTop250 && diameter < 8 && diameterUnit.contains("inch")) {
                        sdrs.add("9");
                    } else if ((hasTop315 && (iso21307) && diameter < 8) && diameterUnit.contains("inch")) {
                        sdrs.add("9");
                    } else if (machineModel.contains("400") && iso21307 && diameter < 10 && diameterUnit.contains("inch")) {
                        sdrs.add("9");
                    } else if ((machineModel.contains("500") || machineModel.contains("630")) && iso21307 && diameter < 14 && diameterUnit.contains("inch")) {
                        sdrs.add("9");
                    }
                } else if (!iso21307 && ((machineModel.contains("KL 630") && diameter < 24) ||
                        !machineModel.contains("KL 630")) && diameterUnit.contains("inch")) {
                    sdrs.add("9");
                }
            }


            // sdr 11
            if (isoStandard.contains("DVS2207/11 PP")) {
                if (diameterUnit.contains("mm")) {
                    if (hasTop160 && diameter > 50) {
                        sdrs.add("11");
                    } else if (hasTop250 && diameter > 75) {
                        sdrs.add("11");
                    } else if ((hasTop315 || hasTop400 || hasTop500 || machineModel.contains("TOP 630") || machineModel.contains("KL 630") || (machineModel.contains("KL 500") && diameter < 500) || (machineModel.contains("GF 800") && diameter < 800))) {
                        sdrs.add("11");
                    }
                }
            } else if (iso && !iso21307) {
                if (diameterUnit.contains("mm")) {
                    if (hasTop160 && diameter > 40) {
                        sdrs.add("11");
                    } else if (hasTop250 || hasTop315 || hasTop400 || hasTop500 || machineModel.contains("TOP 630") || machineModel.contains("KL 500") || machineModel.contains("KL 630")
                            || machineModel.contains("GF 800") || machineModel.contains("GF 1000") || (machineModel.contains("GF 1200") && diameter < 1200)) {
                        sdrs.add("11");
                    }
                }
            } else if (iso21307) {
                if (hasTop160 && diameterUnit.contains("mm")) {
                    sdrs.add("11");
                } else if ((hasTop250 || hasTop315) && diameter < 225 && diameterUnit.contains("mm")) {
                    sdrs.add("11");
                } else if (machineModel.contains("400") && diameter < 315 && diameterUnit.contains("mm")) {
                    sdrs.add("11");
                } else if ((machineModel.contains("500") || machineModel.contains("630")) && diameter < 400 && diameterUnit.contains("mm")) {
                    sdrs.add("11");
                }
            } else {
                // Reached only by standards that are neither the slash DVS form nor any iso match.
                // Example: "NBN T 42-010" at 50 mm adds nothing, at 63 adds "11"; "WIS 4-32-08"
                // needs only a diameter below 710.
                if (isoStandard.contains("NBN T 42-010")) {
                    if (diameterUnit.contains("mm") && diameter > 50 && diameter < 710) {
                        sdrs.add("11");
                    }
                } else if (isoStandard.contains("WIS 4-32-08") && diameterUnit.contains("mm") && diameter < 710) {
                    sdrs.add("11");
                }
            }

            // For ISO 21307 each model has an inch limit (TOP 160/250 none, TOP 315 below 10,
            // "400" below 12, "500"/"630" below 16). The last test catches the exact hyphenated
            // DVS form, which gets "11" for every model and diameter.
            if (isoStandard.equals("DVS2207-11-PP") || iso21307) {
                if ((hasTop160 || hasTop250) && iso21307 && diameterUnit.contains("inch")) {
                    sdrs.add("11");
                } else if (hasTop315 && iso21307 && diameter < 10 && diameterUnit.contains("inch")) {
                    sdrs.add("11");
                } else if (machineModel.contains("400") && iso21307 && diameter < 12 && diameterUnit.contains("inch")) { //400=12
                    sdrs.add("11");
                } else if ((machineModel.contains("500") || machineModel.contains("630")) && iso21307 && diameter < 16 && diameterUnit.contains("inch")) { //400=12 && 630=16
                    sdrs.add("11");
                } else if (diameterUnit.contains("inch") && !iso21307) {
                    sdrs.add("11");
                }
            } else {
                // Any model text containing "KL" qualifies. GF 1200 is not in the list, so it gets
                // no inch "11" here.
                if (diameterUnit.contains("inch")) {
                    if (hasTop160 || hasTop250 || hasTop315 || hasTop400 || hasTop500 || machineModel.contains("TOP 630") || machineModel.contains("KL") || machineModel.contains("GF 800") || machineModel.contains("GF 1000")) {
                        sdrs.add("11");
                    }
                }
            }

            // sdr 13.5
            if (isoStandard.contains("DVS2207/11 PP")) {
                if (diameterUnit.contains("inch")) {
                    if (hasTop160 && diameter > 2) {
                        sdrs.add("13.5");
                    } else if (hasTop250 || hasTop315 || hasTop400 || hasTop500 || machineModel.contains("TOP 630") || machineModel.contains("KL 500") || machineModel.contains("KL 630") || machineModel.contains("GF 800")) {
                        sdrs.add("13.5");
                    }
                }
            } else if (isoStandard.contains("DVS2207/11 PP") || iso21307) {
                if ((hasTop160 || hasTop250) && iso21307 && diameter < 12 && diameterUnit.contains("inch")) {
                    sdrs.add("13.5");
                } else if (hasTop315 && iso21307 && diameter < 10 && diameterUnit.contains("inch")) {
                    sdrs.add("13.5");
                } else if (machineModel.contains("400") && iso21307 && diameter < 12 && diameterUnit.contains("inch")) {
                    sdrs.add("13.5");
                } else if (machineModel.contains("500") && iso21307 && diameter < 16 && diameterUnit.contains("inch")) { //400=12 && 500=16
                    sdrs.add("13.5");
                } else if (machineModel.contains("630") && iso21307 && diameter < 16 && diameterUnit.contains("inch")) {
                    sdrs.add("13.5");
                }
            } else {
                if (diameterUnit.contains("inch")) {
                    sdrs.add("13.5");
                }
            }

            // sdr 13.6
            if (iso && !iso21307) {
                if (diameterUnit.contains("mm")) {
                    if (hasTop160 && diameter > 50) {
                        sdrs.add("13.6");
                    } else if (hasTop250 || hasTop315 || hasTop400 || hasTop500 || machineModel.contains("TOP 630") || machineModel.contains("KL") || machineModel.contains("GF")) {
                        sdrs.add("13.6");
                    }
                }
            } else if (iso21307) {
                if (hasTop160 && diameterUnit.contains("mm")) {
                    sdrs.add("13.6");
                } else if ((hasTop250 || hasTop315) && diameter < 250 && diameterUnit.contains("mm")) {
                    sdrs.add("13.6");
                } else if (machineModel.contains("400") && diameter < 355 && diameterUnit.contains("mm")) {
                    sdrs.add("13.6");
                } else if ((machineModel.contains("500") || machineModel.contains("630")) && diameter < 450 && diameterUnit.contains("mm")) {
                    sdrs.add("13.6");
                }
            }

            // sdr 17
            if (iso && !iso21307) {
                if (diameterUnit.contains("mm")) {
                    if (hasTop160 && diameter > 50) {
                        sdrs.add("17");
                    } else if (hasTop250 || hasTop315 || hasTop400 || hasTop500 || machineModel.contains("TOP 630") || machineModel.contains("KL") || machineModel.contains("GF")) {
                        sdrs.add("17");
                    }
                }
            } else if (iso21307) {
                if (diameterUnit.contains("mm")) {
                    if (hasTop160) {
                        sdrs.add("17");
                    } else if ((hasTop250 || hasTop315) && diameter < 280) {
                        sdrs.add("17");
                    } else if (machineModel.contains("400") && diameter < 400) {
                        sdrs.add("17");
                    } else if ((machineModel.contains("500") || machineModel.contains("630")) && diameter < 450) {
                        sdrs.add("17");
                    }

                }
            } else {
                // "NBN T 42-010" needs 90 < diameter < 1000, while "WIS 4-32-08" takes any mm
                // diameter.
                if (isoStandard.contains("NBN T 42-010")) {
                    if (diameterUnit.contains("mm") && diameter > 90 && diameter < 1000) {
                        sdrs.add("17");
                    }
                } else if (isoStandard.contains("WIS 4-32-08") && diameterUnit.contains("mm")) {
                    sdrs.add("17");
                }
            }

            // For the slash DVS form the test at 368 means: any model but TOP 160, or TOP 160
            // above 2 inches. ISO 21307 limits only the "500" and "630" models, to below 18. All
            // other standards need more than 2 inches, whatever the model.
            if (isoStandard.contains("DVS2207/11 PP") || iso21307) {
                if (diameterUnit.contains("inch")) {
                    if (iso21307) {
                        if (hasTop160 || hasTop250 || hasTop315 || machineModel.contains("400")) {
                            sdrs.add("17");
                        } else if ((machineModel.contains("500") || machineModel.contains("630")) && diameter < 18) {
                            sdrs.add("17");
                        }
                    } else {
                        if ((hasTop160 && diameter > 2) || !hasTop160) {
                            sdrs.add("17");
                        }
                    }
                }
            } else {
                if (diameterUnit.contains("inch") && diameter > 2) {
                    sdrs.add("17");
                }
            }


            // sdr 17.6
            if (isoStandard.contains("DVS2207/11 PP")) {
                if (diameterUnit.contains("mm")) {

                    if (hasTop160 && diameter > 63) {
                        sdrs.add("17.6");
                    } else if (hasTop250 && diameter > 90) {
                        sdrs.add("17.6");
                    } else if (hasTop315 && diameter > 90) {
                        sdrs.add("17.6");
                    } else if (hasTop400 || hasTop500 || machineModel.contains("TOP 630") || machineModel.contains("KL") || machineModel.contains("GF 800")) {
                        sdrs.add("17.6");
                    } else if ((machineModel.contains("GF 1000") || machineModel.contains("GF 1200")) && diameter < 1000) {
                        sdrs.add("17.6");
                    } else if (machineModel.contains("GF 1000") && diameter < 1400) {
                        sdrs.add("17.6");
                    }
                }
            } else {
                // NBN is tested first, then general ISO, where only TOP 160 at 50 mm or less
                // misses out. ISO 21307 and the remaining standards get no "17.6".
                if (isoStandard.contains("NBN T 42-010")) {
                    if (diameterUnit.contains("mm") && diameter > 90 && diameter < 1000) {
                        sdrs.add("17.6");
                    }
                } else if (iso && !iso21307) {
                    if (diameterUnit.contains("mm")) {
                        if (hasTop160 && diameter > 50) {
                            sdrs.add("17.6");
                        } else if (!hasTop160) {
                            sdrs.add("17.6");
                        }
                    }
                }
            }


            // sdr19,21,26
            if (diameterUnit.contains("inch")) {
                if (iso21307) {
                    if (machineModel.contains("400") || machineModel.contains("500") || machineModel.contains("630")) {
                        if (diameter < 20) {
                            sdrs.add("19");
                            sdrs.add("21");
                            sdrs.add("26");
                        } else if (diameter < 22) {
                            sdrs.add("26");
                        }
                    }
                } else {
                    // && binds tighter than ||, so this reads (small TOP model and above 4 inches)
                    // or (none of the three small TOP flags). Example: "TOP 250" at 4 inches adds
                    // nothing and at 6 adds all three; "KL 630" adds them at any diameter.
                    if ((hasTop160 || hasTop250 || hasTop315) && (diameterUnit.contains("inch") && diameter > 4) || (!hasTop160 && !hasTop250 && !hasTop315)) {
                        sdrs.add("19");
                        sdrs.add("21");
                        sdrs.add("26");
                    }
                }
            }

            //sdr21, 22
            if (iso && !iso21307) {
                if (diameterUnit.contains("mm")) {
                    if (hasTop160 && diameter > 63) {
                        sdrs.add("21");
                        sdrs.add("22");
                    } else if (hasTop250 && diameter > 75) {
                        sdrs.add("21");
                        sdrs.add("22");
                    } else if (hasTop315 || (!hasTop160 && !hasTop250)) {
                        sdrs.add("21");
                        sdrs.add("22");
                    }
                }
            } else {
                // Only ISO 21307 adds here. "400" is tested before "500" and "630", so a model
                // text holding "400" always takes the first path. Example: "TOP 630" at 530 mm
                // skips "21" (530 >= 500) but adds "22" (530 < 560).
                if (iso21307 && (machineModel.contains("400"))) {
                    if (diameterUnit.contains("mm")) {
                        if (diameter < 400) {
                            sdrs.add("21");
                        }
                        sdrs.add("22");
                    }
                } else if (iso21307 && (machineModel.contains("500") && diameterUnit.contains("mm"))) {
                    if (diameter < 500) {
                        sdrs.add("21");
                    }
                    sdrs.add("22");
                } else if (iso21307 && (machineModel.contains("630") && diameterUnit.contains("mm"))) {
                    if (diameter < 500) {
                        sdrs.add("21");
                    }

                    if (diameter < 560) {
                        sdrs.add("22");
                    }
                }
            }

            //sdr26
            if (isoStandard.contains("DVS2207/11 PP")) {
                if (diameterUnit.contains("mm")) {
                    if (hasTop160 && diameter > 75) {
                        sdrs.add("26");
                    } else if (hasTop250 && diameter > 110) {
                        sdrs.add("26");
                    } else if (hasTop315 && diameter > 110) {
                        sdrs.add("26");
                    } else if (hasTop400 && diameter > 125) {
                        sdrs.add("26");
                    } else if (hasTop500 || machineModel.contains("TOP 630") || machineModel.contains("GF 800") || (machineModel.contains("GF 1000") && diameter > 630) || machineModel.contains("GF 1200") || machineModel.contains("KL")) {
                        sdrs.add("26");
                    }
                }
            } else {
                // iso covers ISO 21307 too. The first three tests exclude it and the last two
                // apply only to it: "400" or "500" at any mm diameter, "630" below 560.
                if (iso) {
                    if (diameterUnit.contains("mm")) {
                        if (!iso21307 && hasTop160 && diameter > 63) {
                            sdrs.add("26");
                        } else if (!iso21307 && hasTop250 && diameter > 90) {
                            sdrs.add("26");
                        } else if (!iso21307 && ((hasTop315 && diameter > 90) || (!hasTop160 && !hasTop250 && !hasTop315))) {
                            sdrs.add("26");
                        } else if ((machineModel.contains("400") || machineModel.contains("500")) && iso21307) {
                            sdrs.add("26");
                        } else if ((machineModel.contains("630") && diameter < 560 && iso21307)) {
                            sdrs.add("26");
                        }
                    }
                } else {
                    // Example for "WIS 4-32-08" in mm: 280 adds "26", 400 does not, 630 does. NBN
                    // gets no mm "26".
                    if (isoStandard.contains("WIS 4-32-08") && diameterUnit.contains("mm")) {
                        if ((diameter > 225 && diameter < 355) || (diameter > 560)) {
                            sdrs.add("26");
                        }
                    }
                }
            }

            //sdr 32.5
            if (((machineModel.contains("TOP 630")) || (machineModel.contains("KL 630"))) && (diameter > 18)) {
                if (diameterUnit.contains("inch")) {
                    sdrs.add("32.5");
                }
            } else if (machineModel.contains("GF 800") || machineModel.contains("GF 1000") || machineModel.contains("GF 1200")) {
                if (diameterUnit.contains("inch")) {
                    sdrs.add("32.5");
                }
            }


            // sdr33
            if (isoStandard.contains("DVS2207/11 PP")) {
                if (diameterUnit.contains("mm")) {
                    if ((hasTop160 && diameter > 90) || (hasTop250 && diameter > 125) || (hasTop315 && diameter > 125) || (hasTop400 && diameter > 140) || (hasTop500) || (machineModel.contains("TOP 630"))
                            || (machineModel.contains("KL")) || (machineModel.contains("GF 800")) || ((machineModel.contains("GF 1000")) && diameter > 630) || ((machineModel.contains("GF 1200")) && diameter > 710)) {
                        sdrs.add("33");
                    }
                }
            } else {
                if (iso && !iso21307) {
                    if (diameterUnit.contains("mm")) {
                        // This clause tests contains("1000"), not "GF 1000". Example: "GF 1000" at
                        // 630 mm fails every clause, while at 710 it meets the 1000 test and adds
                        // "33". Other models without a small TOP flag qualify at any diameter.
                        if ((hasTop160 && diameter > 75) || (hasTop250 && diameter > 90) || (hasTop315 && diameter > 90) || (!hasTop160 && !hasTop250 && !hasTop315 && !machineModel.contains("GF 1000")) || (machineModel.contains("1000") && diameter > 630) || (machineModel.contains("GF 1200"))) {
                            sdrs.add("33");
                        }
                    }
                }
            }


            //sdr41
            if (isoStandard.contains("DVS2207/11 PP")) {
                if (diameterUnit.contains("mm")) {
                    if ((hasTop160 && diameter > 90) || (hasTop250 && diameter > 140) || (hasTop315 && diameter > 140) || (hasTop400 && diameter > 160) || (hasTop500) || (machineModel.contains("TOP 630")) || (machineModel.contains("KL")) || (machineModel.contains("GF 800")) || ((machineModel.contains("GF 1000")) && diameter > 630) || ((machineModel.contains("GF 1200")) && diameter > 710) || (machineModel.contains("GF 1200"))) {
                        sdrs.add("41");
                    }
                }
            } else {
                if (iso && !iso21307) {
                    if (diameterUnit.contains("mm")) {
                        if ((hasTop160 && diameter > 75) || (hasTop250 && diameter > 110) || (hasTop315 && diameter > 110) || (!hasTop160 && !hasTop250 && !hasTop315 && !machineModel.contains("GF 1000")) || (machineModel.contains("GF 1000") && diameter > 630)) {
                            sdrs.add("41");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i("development", "catch SelectSDR " + e.toString());
        }
    }

    /**
     * Resets all three flags before testing, so each call reflects only the given model text. The
     * inner block braces only group the statements.
     */
    private void parseModel(String modelName) {
        {
            hasTop160 = false;
            hasTop250 = false;
            hasTop315 = false;

            if (modelName.contains("TOP 160") || modelName.contains("ECOS 160")) {
                hasTop160 = true;
            }
            if (modelName.contains("TOP 250") || modelName.contains("ECOS 250")) {
                hasTop250 = true;
            }
            if (modelName.contains("TOP 315")
                    || modelName.contains("ECOS 315")
                    || modelName.contains("WM 315 TOP")) {
                hasTop315 = true;
            }
        }
    }

    /**
     * Returns the field itself, not a copy.
     */
    public List<String> getSdrs() {
        return sdrs;
    }

}
