package app.sdr;

/**
 * Checks the data-logger samples of a TOP welding against the bands of its PressureTestProfile.
 */
public class AnalysisResult {
    public String warnings;
    public String warningsList;
    public String warningType;
    public String minEqualizationPressure;
    public String maxEqualizationPressure;
    public String minSoakPressure;
    public String maxSoakPressure;
    public String minCool1Pressure;
    public String maxCool1Pressure;
    public String minCool2Pressure;
    public String maxCool2Pressure;
    public String soakTimeMeas;
    public String changeOverTimeMeas;
    public String dwellTimeMeas;
    public String cool1TimeMeas;
    public String cool2TimeMeas;

    public AnalysisResult(String[] parameters) {
        throw new UnsupportedOperationException("data-logger analysis: [top] issue");
    }
}
