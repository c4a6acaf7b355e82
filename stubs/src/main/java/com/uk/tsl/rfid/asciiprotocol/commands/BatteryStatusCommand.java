// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): asks the reader for its battery level.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

public class BatteryStatusCommand extends AsciiCommand {
    private int batteryLevel = -1;

    public static BatteryStatusCommand synchronousCommand() {
        return new BatteryStatusCommand();
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public void execute(AsciiCommander reader) {
        batteryLevel = reader.getBatteryLevel();
    }
}
