// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): a command that AsciiCommander runs on the reader.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

public abstract class AsciiCommand {
    protected TriState takeNoAction = TriState.NO;
    protected boolean captureNonLibraryResponses;

    public void setTakeNoAction(TriState takeNoAction) {
        this.takeNoAction = takeNoAction;
    }

    public void setCaptureNonLibraryResponses(boolean capture) {
        this.captureNonLibraryResponses = capture;
    }

    public abstract void execute(AsciiCommander reader);
}
