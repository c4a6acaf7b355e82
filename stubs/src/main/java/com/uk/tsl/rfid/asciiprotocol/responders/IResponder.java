// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): what AsciiCommander.addResponder takes; it hears the
// reader's trigger, which the reader reports without being asked.
package com.uk.tsl.rfid.asciiprotocol.responders;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;

public interface IResponder {
    void switchChanged(AsciiCommander reader, SwitchState state);
}
