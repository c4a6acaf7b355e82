/*
 * Drives a scanner through system broadcasts: the LocalEventReceiver hooks turn start, stop,
 * enable and disable requests into intents that carry one action string plus a command word under
 * a shared extra key. startReader sends no scanner command and only reports a successful bind
 * through BrcBroadcastSender. Dispose and unknown commands are ignored. isMe decides from build
 * properties alone whether this receiver applies to the current device.
 */
package eu.ralvoza.motoservice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import eu.ralvoza.readservicelibrary.BrcBroadcastSender;
import eu.ralvoza.readservicelibrary.receivers.LocalEventReceiver;

public class LocalEventReceiver_ZebraIntent extends LocalEventReceiver {

    /**
     * Scan start and stop use this action, while enable and disable use scannerInputPlugin; both
     * carry their command word under extraData.
     */
    private String softScanTrigger = "com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER";
    private String scannerInputPlugin = "com.motorolasolutions.emdk.datawedge.api.ACTION_SCANNERINPUTPLUGIN";
    private String extraData = "com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER";

    @Override
    public void startReader(Context context, Intent intent) {
        // Reports the bind as successful at once, before any scanner has been contacted.
        new BrcBroadcastSender().sendBindFeedback(context, true);
    }

    @Override
    public void startScan(Context context) {
        Intent cmdIntent = new Intent();
        cmdIntent.setAction(softScanTrigger);
        cmdIntent.putExtra(extraData, "START_SCANNING");
        context.sendBroadcast(cmdIntent);
    }

    @Override
    public void stopScan(Context context) {
        Intent cmdIntent = new Intent();
        cmdIntent.setAction(softScanTrigger);
        cmdIntent.putExtra(extraData, "STOP_SCANNING");
        context.sendBroadcast(cmdIntent);
    }

    @Override
    public void disableReader(Context context) {
        Intent cmdIntent = new Intent();
        cmdIntent.setAction(scannerInputPlugin);
        cmdIntent.putExtra(extraData, "DISABLE_PLUGIN");
        context.sendBroadcast(cmdIntent);
    }

    @Override
    public void enableReader(Context context) {
        Intent cmdIntent = new Intent();
        cmdIntent.setAction(scannerInputPlugin);
        cmdIntent.putExtra(extraData, "ENABLE_PLUGIN");
        context.sendBroadcast(cmdIntent);
    }

    @Override
    public void unknownCommand(Context ctx, Intent intent) { }

    @Override
    public void disposeReader(Context ctx) {}

    @Override
    protected Intent getBaseIntent(Context ctx) {
        return new Intent();
    }

    @Override
    public boolean isMe() {
        // True if any single check matches. DEVICE is tested by both substring and exact match,
        // and MANUFACTURER by one exact and two substring matches, so a manufacturer string that
        // only contains one of the searched words still qualifies.
        return Build.DEVICE.contains("Motorola")
                || Build.MANUFACTURER.equals("Motorola Solutions")
                || Build.MANUFACTURER.contains("Zebra")
                || Build.MANUFACTURER.contains("GIGABYTE")
                || Build.DEVICE.equals("TC55");
    }

}
