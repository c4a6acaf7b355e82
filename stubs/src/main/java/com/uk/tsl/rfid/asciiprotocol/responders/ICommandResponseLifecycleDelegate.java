// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): brackets the reader's response to a command.
package com.uk.tsl.rfid.asciiprotocol.responders;

public interface ICommandResponseLifecycleDelegate {
    void responseBegan();

    void responseEnded();
}
