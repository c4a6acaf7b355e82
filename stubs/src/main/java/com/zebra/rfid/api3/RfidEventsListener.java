// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: gets the reader's tag reads and status events.
package com.zebra.rfid.api3;

public interface RfidEventsListener {
    void eventReadNotify(RfidReadEvents rfidReadEvents);

    void eventStatusNotify(RfidStatusEvents rfidStatusEvents);
}
