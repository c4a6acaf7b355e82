/*
 * Builds a warning report from the data-logger samples of one TOP welding. The constructor parses
 * the samples into {time, bar, °C} triples and cuts them into consecutive phases with next. Each
 * phase starts where the previous one ended, using thresholds taken from the PressureTestProfile.
 * For each phase that has samples, it records the pressure band and duration in the public text
 * fields and adds a code for every limit broken. The results are all strings; a phase with no
 * samples leaves its fields at "".
 */
package app.sdr;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the data-logger samples of a TOP welding against the bands of its PressureTestProfile.
 * The input is the array that PressureTestProfile reads, with the samples "time,bar,°C;…" (time in
 * seconds) at index 13. The phases follow each other by pressure: equalization above the middle of
 * the equalization and soak pressures, soak while pressure stays, change-over at zero pressure,
 * dwell while it builds up to the cooling pressure, cooling 1 at that pressure, cooling 2 below it.
 * warningsList holds the codes of the checks that failed, comma-separated; the times measured are
 * in seconds, the cooling times in hex minutes.
 */
public class AnalysisResult {
    public String warnings = "";
    public String warningsList = "";
    public String warningType = "";
    public String minEqualizationPressure = "";
    public String maxEqualizationPressure = "";
    public String minSoakPressure = "";
    public String maxSoakPressure = "";
    public String minCool1Pressure = "";
    public String maxCool1Pressure = "";
    public String minCool2Pressure = "";
    public String maxCool2Pressure = "";
    public String soakTimeMeas = "";
    public String changeOverTimeMeas = "";
    public String dwellTimeMeas = "";
    public String cool1TimeMeas = "";
    public String cool2TimeMeas = "";

    /**
     * Failed-check codes in the order they were first found; add keeps each code only once.
     */
    private final List<String> codes = new ArrayList<>();

    public AnalysisResult(String[] parameters) {
        PressureTestProfile profile = new PressureTestProfile(parameters);
        List<int[]> samples = new ArrayList<>();
        // Empty records are skipped, and a field that is not an integer throws
        // NumberFormatException.
        for (String record : parameters[13].trim().split(";")) {
            if (record.trim().length() == 0) continue;
            String[] fields = record.split(",");
            samples.add(new int[]{Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim())});
        }
        // Worked example: an equalization pressure of 10 and a soak maximum of 2 give a middle of
        // 6.
        double middle = (profile.equalizationPressure + profile.getSoakPressureMax()) / 2;
        double coolingMin = profile.getCooling1PressureMin();
        // phase bounds: each phase starts where the one before it ends
        int i = 0;
        // Equalization is the leading run of samples at or above the middle. With pressures
        // 12,12,3,3,0,0,5,8,8,4, a middle of 6 and a cooling minimum of 7, eqEnd is 2.
        int eqEnd = next(samples, i, middle, Double.MAX_VALUE);
        // Soak keeps pressure between 1 and the middle; in the example soakEnd is 4.
        int soakEnd = next(samples, eqEnd, 1, middle);
        // Change-over is the run below 1 bar; in the example it ends at 6, where pressure rises to
        // 5.
        int changeOverEnd = next(samples, soakEnd, -1, 1);
        // Dwell lasts until pressure reaches the cooling minimum; in the example dwellEnd is 7.
        int dwellEnd = next(samples, changeOverEnd, -1, coolingMin);
        // Cooling 1 lasts while pressure stays at or above the cooling minimum. In the example
        // cool1End is 9, and sample 9 (4 bar) starts cooling 2.
        int cool1End = next(samples, dwellEnd, coolingMin, Double.MAX_VALUE);

        // Temperature is checked only over the equalization and soak samples.
        for (int k = 0; k < soakEnd; k++) {
            if (samples.get(k)[2] < profile.getHeatingElementTempMin()) add("12");
            if (samples.get(k)[2] > profile.getHeatingElementTempMax()) add("13");
        }
        int[] eq = band(samples, 0, eqEnd);
        if (eq != null) {
            minEqualizationPressure = String.valueOf(eq[0]);
            maxEqualizationPressure = String.valueOf(eq[1]);
            if (eq[0] < profile.getEqualizationPressureMin()) add("15");
            if (eq[1] > profile.getEqualizationPressureMax()) add("16");
        }
        int[] soak = band(samples, eqEnd, soakEnd);
        if (soak != null) {
            minSoakPressure = String.valueOf(soak[0]);
            maxSoakPressure = String.valueOf(soak[1]);
            if (soak[1] > profile.getSoakPressureMax()) add("18");
            // Duration runs from the first soak sample to the first change-over sample. With times
            // 30 and 150 that is 120 s.
            soakTimeMeas = String.valueOf(duration(samples, eqEnd, soakEnd));
            if (duration(samples, eqEnd, soakEnd) < profile.soakTime) add("25");
        }
        // An empty phase is skipped, so its measured time stays "" and no time code is added.
        if (changeOverEnd > soakEnd) {
            changeOverTimeMeas = String.valueOf(duration(samples, soakEnd, changeOverEnd));
            if (duration(samples, soakEnd, changeOverEnd) > profile.changeoverTime) add("27");
        }
        if (dwellEnd > changeOverEnd) {
            dwellTimeMeas = String.valueOf(duration(samples, changeOverEnd, dwellEnd));
            if (duration(samples, changeOverEnd, dwellEnd) > profile.dwellTime) add("29");
        }
        int[] cool1 = band(samples, dwellEnd, cool1End);
        if (cool1 != null) {
            minCool1Pressure = String.valueOf(cool1[0]);
            maxCool1Pressure = String.valueOf(cool1[1]);
            if (cool1[1] > profile.getCooling1PressureMax()) add("20");
            // Shown as whole minutes in upper-case hex: 600 s gives 10 minutes, shown as "A". The
            // comparison below uses the measured seconds against profile.cooling1Time.
            cool1TimeMeas = Integer.toHexString(duration(samples, dwellEnd, cool1End) / 60).toUpperCase();
            if (duration(samples, dwellEnd, cool1End) < profile.cooling1Time) add("30");
        }
        int[] cool2 = band(samples, cool1End, samples.size());
        // Cooling 2 is reported only when the profile enables it and samples remain after cooling
        // 1.
        if (profile.coolingTwoEnabled && cool2 != null) {
            minCool2Pressure = String.valueOf(cool2[0]);
            maxCool2Pressure = String.valueOf(cool2[1]);
            if (cool2[0] < profile.getCooling2PressureMin()) add("21");
            if (cool2[1] > profile.getCooling2PressureMax()) add("22");
            cool2TimeMeas = Integer.toHexString(duration(samples, cool1End, samples.size()) / 60).toUpperCase();
            if (duration(samples, cool1End, samples.size()) < profile.cooling2Time * 60) add("32");
        }
        // warnings is the count of distinct codes, and warningType is "W" as soon as there is one.
        warnings = String.valueOf(codes.size());
        warningsList = String.join(",", codes);
        warningType = codes.isEmpty() ? "" : "W";
    }

    /** Index of the first sample from {@code from} whose pressure leaves [low, high). */
    private static int next(List<int[]> samples, int from, double low, double high) {
        while (from < samples.size() && samples.get(from)[1] >= low && samples.get(from)[1] < high) from++;
        return from;
    }

    private static int[] band(List<int[]> samples, int from, int to) {
        // An empty range gives null, which the constructor takes as an absent phase.
        if (to <= from) return null;
        int[] band = {Integer.MAX_VALUE, Integer.MIN_VALUE};
        for (int k = from; k < to; k++) {
            band[0] = Math.min(band[0], samples.get(k)[1]);
            band[1] = Math.max(band[1], samples.get(k)[1]);
        }
        return band;
    }

    /** From the phase's first sample to the next phase's first sample, or to its own last one at the end. */
    private static int duration(List<int[]> samples, int from, int to) {
        // The end index is clamped to the last sample, so the final phase ends at its own last
        // time. With times 0,10,20,30, duration(1, 4) is 30 − 10 = 20. from must be a valid index,
        // which the constructor's non-empty checks ensure.
        return samples.get(Math.min(to, samples.size() - 1))[0] - samples.get(from)[0];
    }

    private void add(String code) {
        if (!codes.contains(code)) codes.add(code);
    }
}
