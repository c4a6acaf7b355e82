// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: type of the SDK copy TagEventReportInfo (001_eu), used by no job.
package com.zebra.rfid.api3;

public enum TAG_EVENT_REPORT_TRIGGER {
    IMMEDIATE
}
