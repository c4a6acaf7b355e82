// Stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), RFD8500 reader: one status event of the reader: trigger, battery or disconnection.
package com.zebra.rfid.api3;

public class RfidStatusEvents {
    public final StatusEventData StatusEventData;

    RfidStatusEvents(STATUS_EVENT_TYPE type, HANDHELD_TRIGGER_EVENT_TYPE trigger, int batteryLevel) {
        StatusEventData = new StatusEventData(type, trigger, batteryLevel);
    }

    public static class StatusEventData {
        private final STATUS_EVENT_TYPE type;
        public final HandheldTriggerEventData HandheldTriggerEventData;
        public final Events.BatteryData BatteryData;

        StatusEventData(STATUS_EVENT_TYPE type, HANDHELD_TRIGGER_EVENT_TYPE trigger, int batteryLevel) {
            this.type = type;
            HandheldTriggerEventData = new HandheldTriggerEventData(trigger);
            BatteryData = type == STATUS_EVENT_TYPE.BATTERY_EVENT ? new Events.BatteryData(batteryLevel) : null;
        }

        public STATUS_EVENT_TYPE getStatusEventType() {
            return type;
        }
    }

    public static class HandheldTriggerEventData {
        private final HANDHELD_TRIGGER_EVENT_TYPE event;

        HandheldTriggerEventData(HANDHELD_TRIGGER_EVENT_TYPE event) {
            this.event = event;
        }

        public HANDHELD_TRIGGER_EVENT_TYPE getHandheldEvent() {
            return event;
        }
    }
}
