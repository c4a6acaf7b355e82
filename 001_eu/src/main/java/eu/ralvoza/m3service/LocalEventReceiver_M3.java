/*
 * Recognizes an M3 Mobile device and builds the explicit intent that starts BarcodeService_M3.
 */
package eu.ralvoza.m3service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import eu.ralvoza.readservicelibrary.receivers.LocalEventReceiver;

public class LocalEventReceiver_M3 extends LocalEventReceiver {

    private static final String TAG = "LocalEventReceiver_M3";

    @Override
    protected Intent getBaseIntent(Context ctx) {
        // Explicit intent: SERVICE_ACTION with the service class.
        Intent intent = new Intent(BarcodeService_M3.SERVICE_ACTION);
        intent.setClass(ctx, BarcodeService_M3.class);
        return intent;
    }

    @Override
    public boolean isMe() {
        // The DEVICE check is a case-sensitive substring match, while MANUFACTURER must match the
        // whole string, ignoring case.
        if (android.os.Build.DEVICE.contains("msm8610") ||
                android.os.Build.MANUFACTURER.equalsIgnoreCase("M3 Mobile")
                ) {
            return true;
        }
        else
            return false;
    }
}
