// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: the kinds of status event the reader reports.
package com.zebra.rfid.api3;

public enum STATUS_EVENT_TYPE {
    HANDHELD_TRIGGER_EVENT, BATTERY_EVENT, DISCONNECTION_EVENT
}
