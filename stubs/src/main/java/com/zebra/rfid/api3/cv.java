// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: the SDK internal that RadioConfigUpdate (001_eu) reads an update status from; used by no job.
package com.zebra.rfid.api3;

class cv {
    int a;
    int b;
}
