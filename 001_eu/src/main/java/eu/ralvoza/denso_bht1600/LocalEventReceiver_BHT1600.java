/*
 * Claims the device when its name starts with BHT1600 in any case and the manufacturer string
 * matches without regard to case; it then targets BarcodeService_BHT1600.
 */
package eu.ralvoza.denso_bht1600;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import eu.ralvoza.readservicelibrary.receivers.LocalEventReceiver;

public class LocalEventReceiver_BHT1600 extends LocalEventReceiver {
    @Override
    public boolean isMe() {
        return Build.DEVICE.matches("[b,B][h,H][t,T]1600.*") && Build.MANUFACTURER.equalsIgnoreCase("MelleRix");
    }

    @Override
    protected Intent getBaseIntent(Context ctx) {
        // The intent names only the service class and carries no action.
        return new Intent(ctx, BarcodeService_BHT1600.class);
    }
}
