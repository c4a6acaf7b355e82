package app.common.scan.data;

/**
 * One read of the handheld's scanner, its values under the read service's keys (READ_VALUE, BC_TYPE).
 */
public class ScanDataResult {

    public String getValue(String key) {
        throw new UnsupportedOperationException("handheld scanner: [scan] issue");
    }
}
