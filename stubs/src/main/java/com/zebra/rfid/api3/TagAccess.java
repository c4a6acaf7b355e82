// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: reads and writes tag memory; offsets and lengths count 16-bit words.
package com.zebra.rfid.api3;

public class TagAccess {
    private final RFIDReader reader;

    public TagAccess() {
        this(null);
    }

    TagAccess(RFIDReader reader) {
        this.reader = reader;
    }

    public void readEvent(ReadAccessParams params, Object accessFilter, Object antennaInfo) throws InvalidUsageException, OperationFailureException {
        reader.Actions.read(reader.tags(null, params.memoryBank == MEMORY_BANK.MEMORY_BANK_USER, false));
    }

    public void writeWait(String epc, WriteAccessParams params, Object accessFilter, Object antennaInfo) throws InvalidUsageException, OperationFailureException {
        // Only the EPC bank is writable here; the SDK also writes USER memory.
        if (params.memoryBank != MEMORY_BANK.MEMORY_BANK_EPC)
            throw new InvalidUsageException("TagAccess.writeWait", "Only the EPC bank is writable here");
        reader.write(epc, params.offset, params.data.substring(0, Math.min(params.data.length(), params.length * 4)));
    }

    public class ReadAccessParams {
        private MEMORY_BANK memoryBank;

        /**
         * Count and offset are ignored, so the whole bank comes back, where the SDK reads only
         * that span.
         */
        public void setByteCount(int count) {
        }

        public void setByteOffset(int offset) {
        }

        public void setMemoryBank(MEMORY_BANK memoryBank) {
            this.memoryBank = memoryBank;
        }
    }

    public class WriteAccessParams {
        private MEMORY_BANK memoryBank;
        private int offset;
        private int length;
        private String data;

        public void setAccessPassword(long password) {
        }

        public void setWriteDataLength(int length) {
            this.length = length;
        }

        public void setMemoryBank(MEMORY_BANK memoryBank) {
            this.memoryBank = memoryBank;
        }

        public void setByteOffset(int offset) {
            this.offset = offset;
        }

        public void setWriteData(String data) {
            this.data = data;
        }
    }
}
