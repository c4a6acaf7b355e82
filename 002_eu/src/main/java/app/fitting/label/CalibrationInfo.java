package app.fitting.label;

import android.content.Context;

/**
 * The description of a machine's error or label code, per machine family ("<A001>" MSA, "<A002>" CNC).
 */
public class CalibrationInfo {

    public CalibrationInfo(String tableTag, String code, Context context) {
        throw new UnsupportedOperationException("error and label codes: [pdf] issue");
    }

    public String getDescription() {
        throw new UnsupportedOperationException("error and label codes: [pdf] issue");
    }

    public String getLabel() {
        throw new UnsupportedOperationException("error and label codes: [pdf] issue");
    }
}
