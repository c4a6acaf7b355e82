// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): hands the trigger states on while the reader reports them.
package com.uk.tsl.rfid.asciiprotocol.responders;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;

public class SwitchResponder implements IResponder {
    private ISwitchStateReceivedDelegate delegate;

    public void setSwitchStateReceivedDelegate(ISwitchStateReceivedDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void switchChanged(AsciiCommander reader, SwitchState state) {
        if (delegate != null && reader.isReportingSwitch())
            delegate.switchStateReceived(state);
    }
}
