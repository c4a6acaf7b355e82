// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): scans the barcode in front of the reader's scanner.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.IBarcodeReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.IResponder;

public class BarcodeCommand extends AsciiCommand implements IResponder {
    private IBarcodeReceivedDelegate delegate;

    public static BarcodeCommand synchronousCommand() {
        return new BarcodeCommand();
    }

    /**
     * Ignored in this stub; the TSL command passes this setting on to the reader.
     */
    public void setUseEscapeCharacter(TriState use) {
    }

    public void setBarcodeReceivedDelegate(IBarcodeReceivedDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(AsciiCommander reader) {
        String barcode = reader.scanBarcode();
        if (takeNoAction != TriState.YES && barcode != null && delegate != null)
            delegate.barcodeReceived(barcode);
    }

    @Override
    public void switchChanged(AsciiCommander reader, SwitchState state) {
        // the trigger runs an inventory, not a scan
    }
}
