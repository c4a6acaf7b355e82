/*
 * Selects the barcode service for devices whose Build.DEVICE matches one of two names, ignoring
 * case; isMe decides whether this receiver applies, and getBaseIntent targets
 * BarcodeService_ChiperLab.
 */
package eu.ralvoza.chiperlab;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import eu.ralvoza.readservicelibrary.receivers.LocalEventReceiver;

public class LocalEventReceiver_ChiperLab extends LocalEventReceiver {

    @Override
    public boolean isMe() {
        return (Build.DEVICE.equalsIgnoreCase("Mercury") || Build.DEVICE.equalsIgnoreCase("MercuryGms"));
    }

    @Override
    protected Intent getBaseIntent(Context ctx) {
        return new Intent(ctx, BarcodeService_ChiperLab.class);
    }

}
