/*
 * Matches device names and names the service to start. A name is claimed when it contains
 * RFD8500_NAME anywhere, so text before or after it still matches. Null is rejected before
 * contains is called, and the intent always targets ZebraService.
 */
package eu.ralvoza.zebra_rfid;

import android.content.Context;
import android.content.Intent;

import eu.ralvoza.readservicelibrary.receivers.RfLocalEventReceiver;

/**
 * Claims devices whose name contains RFD8500_NAME and starts ZebraService for them. A null name is
 * never claimed.
 */
public class ZebraRfLocalEventReceiver extends RfLocalEventReceiver {

    private static final String RFD8500_NAME = "RFD8500";

    @Override
    public boolean isMyDevice(String deviceName) {
        return ((deviceName != null) && (deviceName.contains(RFD8500_NAME)));
    }

    @Override
    public Intent getServiceIntent(Context context) {
        return new Intent(context, ZebraService.class);
    }
}
