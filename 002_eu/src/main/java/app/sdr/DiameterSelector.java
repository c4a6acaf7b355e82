/*
 * Builds the list once, in the constructor, and getDiameters returns that same public list, so
 * later changes to it show through. The model string picks a clamp range by the first of 1200,
 * 1000, 800, 630, 500, 400, 315 or 250 that it contains, else the smallest range. The unit picks
 * the inch or the mm table, which is then filtered to that range in table order.
 */
package app.sdr;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the diameters that a machine model accepts for a unit and a standard (sibling of SdrSelector).
 * The first entry is always "---"; the others are the pipe sizes between the model's smallest and
 * largest clamp, in mm or in inch as the unit says. The standard does not narrow the list: SdrSelector
 * then offers the SDRs the standard allows for the chosen size.
 */
public class DiameterSelector {
    /**
     * Both tables ascend, and the loop keeps their order, so the list runs from the smallest to
     * the largest size after "---".
     */
    private static final int[] MM = {40, 50, 63, 75, 90, 110, 125, 140, 160, 180, 200, 225, 250, 280, 315, 355, 400, 450, 500, 560, 630, 710, 800, 900, 1000, 1200};
    private static final int[] INCH = {2, 3, 4, 5, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24};

    public List<String> diameters = new ArrayList<>();

    public DiameterSelector(String machineModel, String measure, String standard) {
        // smallest and largest size per model, mm first, then inch
        int[] range;
        // The checks run from the largest model down and the first contained number wins; a name
        // holding none of them gets the 40-160 mm and 2-6 inch range, and a null model or measure
        // throws NullPointerException.
        if (machineModel.contains("1200")) {
            range = new int[]{710, 1200, 24, 24};
        } else if (machineModel.contains("1000")) {
            range = new int[]{630, 1000, 24, 24};
        } else if (machineModel.contains("800")) {
            range = new int[]{450, 800, 18, 24};
        } else if (machineModel.contains("630")) {
            range = new int[]{315, 630, 12, 24};
        } else if (machineModel.contains("500")) {
            range = new int[]{200, 500, 8, 20};
        } else if (machineModel.contains("400")) {
            range = new int[]{125, 400, 6, 16};
        } else if (machineModel.contains("315")) {
            range = new int[]{90, 315, 4, 12};
        } else if (machineModel.contains("250")) {
            range = new int[]{75, 250, 3, 8};
        } else {
            range = new int[]{40, 160, 2, 6};
        }
        // Any measure containing "inch" reads the table INCH and range[2..3]; anything else reads
        // MM and range[0..1].
        boolean inch = measure.contains("inch");
        diameters.add("---");
        for (int size : inch ? INCH : MM) {
            // Both bounds are inclusive: a "500" model in mm keeps 200, 225, 250, 280, 315, 355,
            // 400, 450 and 500, and in inch 8 through 20.
            if (size >= range[inch ? 2 : 0] && size <= range[inch ? 3 : 1]) {
                diameters.add(String.valueOf(size));
            }
        }
    }

    public List<String> getDiameters() {
        return diameters;
    }
}
