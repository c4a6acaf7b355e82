// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: the antenna settings: the transmit power, as an index into ReaderCapabilities' power levels.
package com.zebra.rfid.api3;

public class Antennas {
    private int transmitPowerIndex = ReaderCapabilities.POWER_LEVELS.length - 1;

    /**
     * The antenna number is ignored: all antennas share one power index in this stub, where the
     * Zebra API keeps settings per antenna.
     */
    public AntennaRfConfig getAntennaRfConfig(int antenna) throws InvalidUsageException, OperationFailureException {
        AntennaRfConfig config = new AntennaRfConfig();
        config.setTransmitPowerIndex(transmitPowerIndex);
        return config;
    }

    public void setAntennaRfConfig(int antenna, AntennaRfConfig config) throws InvalidUsageException, OperationFailureException {
        if (config.getTransmitPowerIndex() >= ReaderCapabilities.POWER_LEVELS.length)
            throw new InvalidUsageException("Antennas.setAntennaRfConfig", "No power level " + config.getTransmitPowerIndex());
        transmitPowerIndex = config.getTransmitPowerIndex();
    }

    public static class AntennaRfConfig {
        private int transmitPowerIndex;

        public void setTransmitPowerIndex(int index) {
            transmitPowerIndex = index;
        }

        public int getTransmitPowerIndex() {
            return transmitPowerIndex;
        }
    }
}
