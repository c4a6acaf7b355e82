/*
 * Tells the shared receiver base when the device counts as Honeywell and which service class its
 * intent names.
 */
package eu.ralvoza.honeywell;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import eu.ralvoza.readservicelibrary.receivers.LocalEventReceiver;

public class LocalEventReceiver_Honeywell extends LocalEventReceiver {

    private static final String TAG = LocalEventReceiver_Honeywell.class.getSimpleName();

    @Override
    public boolean isMe() {
        // Each letter class also admits a literal comma. A device whose name starts with CT50
        // matches on any API level, but CN51 needs API 23 (M) or later.
        return (Build.MANUFACTURER.matches("[h,H][o,O][n,N][e,E][y,Y][w,W][e,E][l,L][l,L].*")
            || Build.DEVICE.matches("[c,C][t,T]50.*")
            || (Build.DEVICE.matches("[c,C][n,N]51.*") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        );
    }

    @Override
    protected Intent getBaseIntent(Context ctx) {
        return new Intent(ctx, BarcodeService_Honeywell.class);
    }
}
