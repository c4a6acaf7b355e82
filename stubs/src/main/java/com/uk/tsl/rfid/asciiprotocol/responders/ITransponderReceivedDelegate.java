// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): gets each transponder a command reports.
package com.uk.tsl.rfid.asciiprotocol.responders;

public interface ITransponderReceivedDelegate {
    void transponderReceived(TransponderData transponder, boolean moreAvailable);
}
