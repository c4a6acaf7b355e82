package app.model;

/**
 * The values that the trace app hands over as tags (see TagParser).
 */
public class AppSettings {

    public enum TagType {
        OC, JC, QR, E1, E2, PL, TD, WN, LAT, LON;

        public String getKey() {
            throw new UnsupportedOperationException("trace-app mode: [monitor] issue");
        }
    }

    public AppSettings() {
        throw new UnsupportedOperationException("trace-app mode: [monitor] issue");
    }

    public void setValue(String key, String value) {
        throw new UnsupportedOperationException("trace-app mode: [monitor] issue");
    }

    public String getOperator() {
        throw new UnsupportedOperationException("trace-app mode: [monitor] issue");
    }

    public String getJobId() {
        throw new UnsupportedOperationException("trace-app mode: [monitor] issue");
    }

    public String getQrCode() {
        throw new UnsupportedOperationException("trace-app mode: [monitor] issue");
    }

    public String getFirstCode() {
        throw new UnsupportedOperationException("trace-app mode: [monitor] issue");
    }

    public String getSecondCode() {
        throw new UnsupportedOperationException("trace-app mode: [monitor] issue");
    }

    public String getLatitude() {
        throw new UnsupportedOperationException("trace-app mode: [monitor] issue");
    }

    public String getLongitude() {
        throw new UnsupportedOperationException("trace-app mode: [monitor] issue");
    }

    public String getTd() {
        throw new UnsupportedOperationException("trace-app mode: [monitor] issue");
    }

    public String getPl() {
        throw new UnsupportedOperationException("trace-app mode: [monitor] issue");
    }
}
