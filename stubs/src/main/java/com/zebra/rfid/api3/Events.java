// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: the reader's event listeners and the events they take.
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;

public class Events {
    private final List<RfidEventsListener> listeners = new ArrayList<>();

    public void addEventsListener(RfidEventsListener listener) throws InvalidUsageException, OperationFailureException {
        listeners.add(listener);
    }

    /**
     * These switches are ignored here, so listeners get every read and status event; the Zebra API
     * sends only the event types switched on.
     */
    public void setBatchModeEvent(boolean on) {
    }

    public void setReaderDisconnectEvent(boolean on) {
    }

    public void setBatteryEvent(boolean on) {
    }

    public void setInventoryStopEvent(boolean on) {
    }

    public void setInventoryStartEvent(boolean on) {
    }

    public void setTagReadEvent(boolean on) {
    }

    public void setAntennaEvent(boolean on) {
    }

    public void setHandheldEvent(boolean on) {
    }

    public void setPowerEvent(boolean on) {
    }

    public void setOperationEndSummaryEvent(boolean on) {
    }

    void read() {
        for (RfidEventsListener listener : new ArrayList<>(listeners))
            listener.eventReadNotify(new RfidReadEvents());
    }

    void status(RfidStatusEvents event) {
        for (RfidEventsListener listener : new ArrayList<>(listeners))
            listener.eventStatusNotify(event);
    }

    public static class BatteryData {
        private final int level;

        BatteryData(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }
}
