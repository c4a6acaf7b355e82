// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): puts the reader back to its factory settings.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

public class FactoryDefaultsCommand extends AsciiCommand {

    public static FactoryDefaultsCommand synchronousCommand() {
        return new FactoryDefaultsCommand();
    }

    /**
     * Here it only turns trigger reporting off; a TSL reader resets all its settings.
     */
    @Override
    public void execute(AsciiCommander reader) {
        reader.setReportingSwitch(false);
    }
}
