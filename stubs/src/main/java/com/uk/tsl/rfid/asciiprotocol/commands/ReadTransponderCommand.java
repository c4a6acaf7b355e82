// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): reads words of a memory bank from the tags in the field.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

public class ReadTransponderCommand extends TransponderCommand {

    public static ReadTransponderCommand synchronousCommand() {
        return new ReadTransponderCommand();
    }

    @Override
    public void execute(AsciiCommander reader) {
        report(reader.transponders(mask(), bank, offset, length, null));
    }
}
