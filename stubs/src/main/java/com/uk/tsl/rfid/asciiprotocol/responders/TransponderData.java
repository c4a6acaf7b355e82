// Stand-in for the TSL ASCII protocol SDK (com.uk.tsl): one transponder as the reader reports it (values it does
// not report stay null).
package com.uk.tsl.rfid.asciiprotocol.responders;

import java.util.Date;

public class TransponderData {
    private final String epc;
    private final Integer rssi;
    private final byte[] readData;
    private final int wordsWritten;
    private final ErrorCode backscatterError;

    public TransponderData(String epc, Integer rssi, byte[] readData, int wordsWritten, String backscatterError) {
        this.epc = epc;
        this.rssi = rssi;
        this.readData = readData;
        this.wordsWritten = wordsWritten;
        this.backscatterError = backscatterError == null ? null : new ErrorCode(backscatterError);
    }

    public String getEpc() {
        return epc;
    }

    /**
     * getCrc, getPc, getTimestamp, getTidData and getAccessErrorCode always give null in this
     * stub; the TSL class carries what the reader reported.
     */
    public Integer getCrc() {
        return null;
    }

    public Integer getRssi() {
        return rssi;
    }

    public Integer getPc() {
        return null;
    }

    public Date getTimestamp() {
        return null;
    }

    public byte[] getTidData() {
        return null;
    }

    public byte[] getReadData() {
        return readData;
    }

    public int getWordsWritten() {
        return wordsWritten;
    }

    public ErrorCode getAccessErrorCode() {
        return null;
    }

    public ErrorCode getBackscatterErrorCode() {
        return backscatterError;
    }

    public static class ErrorCode {
        private final String description;

        ErrorCode(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
