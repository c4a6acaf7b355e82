// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: tells that read tags wait in Actions.getReadTags.
package com.zebra.rfid.api3;

public class RfidReadEvents {
}
