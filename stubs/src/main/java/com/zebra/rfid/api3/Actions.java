// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: inventory, locating and tag access on the reader; read tags wait
// here until getReadTags takes them.
package com.zebra.rfid.api3;

public class Actions {
    private final RFIDReader reader;
    private TagData[] readTags;

    public final Inventory Inventory = new Inventory();
    public final TagLocationing TagLocationing = new TagLocationing();
    public final TagAccess TagAccess;

    Actions(RFIDReader reader) {
        this.reader = reader;
        this.TagAccess = new TagAccess(reader);
    }

    /**
     * max is ignored here: all tags of the last read come back at once and a second call gives
     * null, while the Zebra API returns at most max tags.
     */
    public TagData[] getReadTags(int max) {
        TagData[] tags = readTags;
        readTags = null;
        return tags;
    }

    void read(TagData[] tags) {
        readTags = tags;
        reader.Events.read();
    }

    public class Inventory {
        public void perform() throws InvalidUsageException, OperationFailureException {
            read(reader.tags(null, false, false));
        }

        public void stop() throws InvalidUsageException, OperationFailureException {
        }
    }

    public class TagLocationing {
        public void Perform(String epc, Object accessFilter, Object antennaInfo) throws InvalidUsageException, OperationFailureException {
            read(reader.tags(epc, false, true));
        }

        public void Stop() throws InvalidUsageException, OperationFailureException {
        }
    }
}
