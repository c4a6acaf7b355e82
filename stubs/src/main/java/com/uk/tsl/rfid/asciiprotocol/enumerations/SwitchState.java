// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): the states of the reader's trigger switch.
package com.uk.tsl.rfid.asciiprotocol.enumerations;

public enum SwitchState {
    OFF("off", "Released"), SINGLE("single", "Single press"), DOUBLE("double", "Double press");

    private final String argument;
    private final String description;

    SwitchState(String argument, String description) {
        this.argument = argument;
        this.description = description;
    }

    public String getArgument() {
        return argument;
    }

    public String getDescription() {
        return description;
    }
}
