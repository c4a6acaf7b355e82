// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): the inventory; the reader also runs it on a trigger press
// and reports it to this command when it captures the responses it did not ask for. Running it sends its alert
// setting to the reader.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.enumerations.Databank;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.IResponder;

public class InventoryCommand extends TransponderCommand implements IResponder {
    private TriState useAlert;

    public static InventoryCommand synchronousCommand() {
        return new InventoryCommand();
    }

    public void setUseAlert(TriState useAlert) {
        this.useAlert = useAlert;
    }

    /**
     * setIncludeChecksum, setIncludePC and setIncludeDateTime are ignored here, so the
     * transponders never carry these values; the TSL command has the reader add them.
     */
    public void setIncludeChecksum(TriState include) {
    }

    public void setIncludePC(TriState include) {
    }

    public void setIncludeIndex(TriState include) {
    }

    public void setIncludeDateTime(TriState include) {
    }

    public void setSelectBank(Databank bank) {
    }

    @Override
    public void execute(AsciiCommander reader) {
        reader.setUseAlert(useAlert);
        if (takeNoAction != TriState.YES)
            report(reader.transponders(mask(), Databank.ELECTRONIC_PRODUCT_CODE, 0, 0, null));
    }

    @Override
    public void switchChanged(AsciiCommander reader, SwitchState state) {
        if (state == SwitchState.SINGLE && captureNonLibraryResponses)
            report(reader.transponders(mask(), Databank.ELECTRONIC_PRODUCT_CODE, 0, 0, null));
    }
}
