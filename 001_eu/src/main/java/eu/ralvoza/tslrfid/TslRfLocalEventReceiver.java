/*
 * Claims Bluetooth devices whose name contains "EU-1128", never matching a null name, and supplies
 * the intent that starts TslService for them.
 */
package eu.ralvoza.tslrfid;

import android.content.Context;
import android.content.Intent;

import eu.ralvoza.readservicelibrary.receivers.RfLocalEventReceiver;

public class TslRfLocalEventReceiver extends RfLocalEventReceiver {

    private static final String TSL_1128_NAME = "EU-1128";

    @Override
    public boolean isMyDevice(String deviceName) {
        return ((deviceName != null) && (deviceName.contains(TSL_1128_NAME)));
    }

    @Override
    public Intent getServiceIntent(Context context) {
        return new Intent(context, TslService.class);
    }
}
