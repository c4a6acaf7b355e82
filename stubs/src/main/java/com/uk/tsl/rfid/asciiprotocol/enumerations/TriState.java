// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): the reader is a device; only the constants the app uses.
package com.uk.tsl.rfid.asciiprotocol.enumerations;

public enum TriState {
    YES, NO
}
