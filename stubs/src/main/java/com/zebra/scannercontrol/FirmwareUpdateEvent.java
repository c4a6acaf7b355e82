// Stand-in for the Zebra scanner control SDK (com.zebra.scannercontrol), the RFD8500 barcode scanner: a firmware update event; this scanner sends none.
package com.zebra.scannercontrol;

public class FirmwareUpdateEvent {
}
