// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): gets the trigger states the reader reports.
package com.uk.tsl.rfid.asciiprotocol.responders;

import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;

public interface ISwitchStateReceivedDelegate {
    void switchStateReceived(SwitchState state);
}
