// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): what the inventory, read and write commands share: the
// select mask, the memory bank and words, the power, and the delegates that get the transponders.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.enumerations.Databank;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySelect;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QueryTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.ICommandResponseLifecycleDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.ITransponderReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;

import java.util.List;

public abstract class TransponderCommand extends AsciiCommand {
    private ITransponderReceivedDelegate transponderDelegate;
    private ICommandResponseLifecycleDelegate lifecycleDelegate;
    private String selectData;
    private int selectLength = -1;
    private int outputPower;
    protected Databank bank;
    protected int offset;
    protected int length;

    public void setTransponderReceivedDelegate(ITransponderReceivedDelegate delegate) {
        this.transponderDelegate = delegate;
    }

    public void setResponseLifecycleDelegate(ICommandResponseLifecycleDelegate delegate) {
        this.lifecycleDelegate = delegate;
    }

    public void setSelectData(String selectData) {
        this.selectData = selectData;
    }

    public String getSelectData() {
        return selectData;
    }

    public void setSelectLength(int bits) {
        this.selectLength = bits;
    }

    /**
     * This and the select action, select target and query settings below are ignored in this stub,
     * and the mask always matches from the first EPC character; the TSL command sends them all to
     * the reader.
     */
    public void setSelectOffset(int bits) {
    }

    public void setSelectAction(SelectAction action) {
    }

    public void setSelectTarget(SelectTarget target) {
    }

    public void setQuerySelect(QuerySelect select) {
    }

    public void setQuerySession(QuerySession session) {
    }

    public void setQueryTarget(QueryTarget target) {
    }

    public void setResetParameters(TriState reset) {
    }

    public void setInventoryOnly(TriState inventoryOnly) {
    }

    /**
     * Ignored here: the signal strength is always reported in this stub, while the TSL command
     * reports it only when asked.
     */
    public void setIncludeTransponderRssi(TriState include) {
    }

    public void setOutputPower(int power) {
        this.outputPower = power;
    }

    public int getOutputPower() {
        return outputPower;
    }

    public void setBank(Databank bank) {
        this.bank = bank;
    }

    public void setOffset(int words) {
        this.offset = words;
    }

    public void setLength(int words) {
        this.length = words;
    }

    public int getLength() {
        return length;
    }

    /** The EPC prefix the select mask matches, or null when no mask is set. */
    protected String mask() {
        return selectData == null || selectLength <= 0 ? null : selectData.substring(0, Math.min(selectData.length(), selectLength / 4));
    }

    /** Reports the transponders that answered as one response. */
    protected void report(List<TransponderData> transponders) {
        if (lifecycleDelegate != null)
            lifecycleDelegate.responseBegan();
        for (int i = 0; i < transponders.size(); i++) {
            if (transponderDelegate != null)
                transponderDelegate.transponderReceived(transponders.get(i), i < transponders.size() - 1);
        }
        if (lifecycleDelegate != null)
            lifecycleDelegate.responseEnded();
    }
}
