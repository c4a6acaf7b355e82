// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): writes data into a memory bank of the tags in the field.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

public class WriteTransponderCommand extends TransponderCommand {
    private byte[] data;

    public static WriteTransponderCommand synchronousCommand() {
        return new WriteTransponderCommand();
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public void execute(AsciiCommander reader) {
        report(reader.transponders(mask(), bank, offset, length, data == null ? new byte[0] : data));
    }
}
