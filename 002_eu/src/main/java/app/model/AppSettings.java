/*
 * A bag of string values keyed by tag name, read back through typed getters that map each tag to
 * its key.
 */
package app.model;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The values that the trace app hands over as tags (see TagParser). A tag that was not handed over reads "".
 */
public class AppSettings {

    public enum TagType {
        OC, JC, QR, E1, E2, PL, TD, WN, LAT, LON;

        /**
         * The key is the constant's name in lower case: OC reads "oc" and LAT reads "lat", with
         * Locale.ROOT so the device locale cannot change the letters.
         */
        public String getKey() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Any key can be stored, but the getters only read the lower-case names of the TagType
     * constants; a later setValue with the same key replaces the value.
     */
    private final Map<String, String> values = new HashMap<>();

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    private String getValue(TagType type) {
        String value = values.get(type.getKey());
        // Both a missing key and a stored null read as "".
        return value == null ? "" : value;
    }

    public String getOperator() {
        return getValue(TagType.OC);
    }

    public String getJobId() {
        return getValue(TagType.JC);
    }

    public String getQrCode() {
        return getValue(TagType.QR);
    }

    public String getFirstCode() {
        return getValue(TagType.E1);
    }

    public String getSecondCode() {
        return getValue(TagType.E2);
    }

    public String getLatitude() {
        return getValue(TagType.LAT);
    }

    public String getLongitude() {
        return getValue(TagType.LON);
    }

    public String getTd() {
        return getValue(TagType.TD);
    }

    public String getPl() {
        return getValue(TagType.PL);
    }
}
