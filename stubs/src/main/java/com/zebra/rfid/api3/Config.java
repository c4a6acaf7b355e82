// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: the reader's settings: beeper, power saving, region, antennas.
package com.zebra.rfid.api3;

public class Config {
    private final RFIDReader reader;
    private DYNAMIC_POWER_OPTIMIZATION dpoState = DYNAMIC_POWER_OPTIMIZATION.ENABLE;
    BEEPER_VOLUME beeperVolume = BEEPER_VOLUME.MEDIUM_BEEP;

    public final Antennas Antennas = new Antennas();

    Config(RFIDReader reader) {
        this.reader = reader;
    }

    public void setDPOState(DYNAMIC_POWER_OPTIMIZATION state) throws InvalidUsageException, OperationFailureException {
        dpoState = state;
    }

    public DYNAMIC_POWER_OPTIMIZATION getDPOState() {
        return dpoState;
    }

    public void setBeeperVolume(BEEPER_VOLUME volume) throws InvalidUsageException, OperationFailureException {
        beeperVolume = volume;
    }

    /** The reader answers with a status event for each part asked for; it reports its battery only. */
    public void getDeviceStatus(boolean battery, boolean power, boolean temperature) throws InvalidUsageException, OperationFailureException {
        if (battery)
            reader.Events.status(new RfidStatusEvents(STATUS_EVENT_TYPE.BATTERY_EVENT, null, reader.batteryLevel));
    }

    public void setRegulatoryConfig(RegulatoryConfig config) throws InvalidUsageException, OperationFailureException {
        RFIDReader.setRegion(config.region);
    }
}
