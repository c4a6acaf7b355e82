/*
 * Looks up a code's label and description in one of two string-array resources, chosen by the
 * machine tag.
 */
package app.fitting.label;

import android.content.Context;

import eu.ralvoza.mobiscan.R;

/**
 * The description of a machine's error or label code, per machine family ("<A001>" MSA, "<A002>" CNC).
 * The tables are the string arrays calibration_msa and calibration_cnc, one "code;label;description" an item.
 * An unknown code gives empty texts.
 */
public class CalibrationInfo {
    private String label = "";
    private String description = "";

    public CalibrationInfo(String tableTag, String code, Context context) {
        // Any tag other than "<A002>", including an unknown one, selects the MSA table.
        int table = tableTag.equals("<A002>") ? R.array.calibration_cnc : R.array.calibration_msa;
        for (String item : context.getResources().getStringArray(table)) {
            // Each item needs at least three semicolon-separated columns, since columns 1 and 2
            // are read when the code matches.
            String[] columns = item.split(";");
            // The loop does not stop at a match, so with duplicate codes the last matching item
            // wins.
            if (columns[0].equals(code)) {
                label = columns[1];
                description = columns[2];
            }
        }
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }
}
