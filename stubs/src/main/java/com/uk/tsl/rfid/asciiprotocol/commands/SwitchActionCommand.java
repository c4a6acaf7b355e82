// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): turns the reader's reports of its trigger on or off.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

public class SwitchActionCommand extends AsciiCommand {
    private TriState reporting = TriState.NO;

    public static SwitchActionCommand synchronousCommand() {
        return new SwitchActionCommand();
    }

    public void setAsynchronousReportingEnabled(TriState reporting) {
        this.reporting = reporting;
    }

    @Override
    public void execute(AsciiCommander reader) {
        reader.setReportingSwitch(reporting == TriState.YES);
    }
}
