/*
 * Pulls seven configuration values out of XML text that has one tag per line, and stores them in
 * PrefsStore as one string that ScanFormController.applyScanConfig later splits on commas.
 */
package app.scan.view;

import app.prefs.PrefsStore;

import java.util.Arrays;

public class ScanXmlParser {

    /**
     * The slot order matches the positions applyScanConfig reads. The array persists across calls,
     * so a tag absent from a later message keeps its earlier value.
     */
    private String[] xmlValues = new String[7];

    public ScanXmlParser() {

    }

    // parse xml values received by the mitiscan
    public void parseXml(String data, PrefsStore storage) {

        StringBuilder value = new StringBuilder("\n");
        String[] parts = data.split("\\n");

        // Each line goes to the first tag name it contains. Only the tags themselves are stripped,
        // so any indentation stays in the value.
        for (String part : parts) {
            if (part.contains("serial")) {
                xmlValues[0] = part.replace("<serial>", "").replace("</serial>", "");
            } else if (part.contains("fusion_preparation")) {
                xmlValues[1] = part.replace("<fusion_preparation>", "").replace("</fusion_preparation>", "");
            } else if (part.contains("traceability_mode")) {
                xmlValues[2] = part.replace("<traceability_mode>", "").replace("</traceability_mode>", "");
            } else if (part.contains("welder_pass")) {
                xmlValues[3] = part.replace("<welder_pass>", "").replace("</welder_pass>", "");
            } else if (part.contains("job_code")) {
                xmlValues[4] = part.replace("<job_code>", "").replace("</job_code>", "");
            } else if (part.contains("traceability_element")) {
                xmlValues[5] = part.replace("<traceability_element>", "").replace("</traceability_element>", "");
            } else if (part.contains("aligner")) {
                xmlValues[6] = part.replace("<aligner>", "").replace("</aligner>", "");
            }
        }

        // Produces "[a, b, …]", with "null" in any slot never filled.
        storage.setIdConfigVal(Arrays.toString(xmlValues));
    }
}
