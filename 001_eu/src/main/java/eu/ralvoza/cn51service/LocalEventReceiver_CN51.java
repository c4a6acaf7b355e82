/*
 * Picks the reader service for matching devices: isMe accepts a device name containing the first
 * string, or a name starting with CN51 in any case on SDK levels below M (23), and getBaseIntent
 * builds the explicit intent for BarcodeService_CN51.
 */
package eu.ralvoza.cn51service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import eu.ralvoza.readservicelibrary.receivers.LocalEventReceiver;

public class LocalEventReceiver_CN51 extends LocalEventReceiver {
    @Override
    public boolean isMe() {
        // For example, a device named cN51x running SDK 22 matches, while the same name on SDK 23
        // does not.
        return Build.DEVICE.contains("catalina") ||
                (Build.DEVICE.matches("[c,C][n,N]51.*") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
    }

    @Override
    public Intent getBaseIntent(Context ctx) {
        return new Intent(BarcodeService_CN51.action_cn51).setClass(ctx, BarcodeService_CN51.class);
    }
}
