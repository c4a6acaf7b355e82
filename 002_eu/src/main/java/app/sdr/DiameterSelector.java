package app.sdr;

import java.util.List;

/**
 * Lists the diameters that a machine model accepts for a unit and a standard (sibling of SdrSelector).
 */
public class DiameterSelector {

    public DiameterSelector(String machineModel, String measure, String standard) {
        throw new UnsupportedOperationException("SmarTable lists: [top] issue");
    }

    public List<String> getDiameters() {
        throw new UnsupportedOperationException("SmarTable lists: [top] issue");
    }
}
