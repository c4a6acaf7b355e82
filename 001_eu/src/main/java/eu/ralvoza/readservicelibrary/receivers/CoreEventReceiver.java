/*
 * Translates public read-service actions, including boot completion, into package-local actions
 * and rebroadcasts them only to this app's package, where the local and RF subclasses handle them.
 * Start and dispose requests become START_LOCAL_SERVICE and DISPOSE_LOCAL_SERVICE without extras.
 * RF start and command requests keep all incoming extras, which carry the command code and device
 * name onward.
 */
package eu.ralvoza.readservicelibrary.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import eu.ralvoza.readservicelibrary.CoreIntentValues;
import eu.ralvoza.readservicelibrary.OnLogger;

public class CoreEventReceiver extends BroadcastReceiver {

    private static final String TAG = CoreEventReceiver.class.getSimpleName();



    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!TextUtils.isEmpty(action)) {
            OnLogger.d(TAG, "onReceive:" + action);

            // Boot completion is handled like an explicit start request, so the reader service is
            // requested again after the device restarts.
            if (("eu.ralvoza.readservice.actions.START_SERVICE").equals(action) || (Intent.ACTION_BOOT_COMPLETED).equals(action)) {
                Intent brIntent = new Intent(CoreIntentValues.ACTION_START_LOCAL_SERVICE);
                brIntent.setPackage(context.getPackageName());
                context.sendBroadcast(brIntent);
            }

            if (("eu.ralvoza.readservice.actions.RFID_START_SERVICE").equals(action)) {
                Intent brIntent = new Intent(CoreIntentValues.ACTION_START_LOCAL_RF_SERVICE);
                brIntent.setPackage(context.getPackageName());
                if (intent.getExtras() != null) {
                    brIntent.putExtras(intent.getExtras());
                }
                context.sendBroadcast(brIntent);
            }

            if (("eu.ralvoza.readservice.actions.DISPOSE_SERVICE").equals(action)) {
                Intent brIntent = new Intent(CoreIntentValues.ACTION_DISPOSE_LOCAL_SERVICE);
                brIntent.setPackage(context.getPackageName());
                context.sendBroadcast(brIntent);
            }

            if (("eu.ralvoza.readservice.actions.ACTION_CMD").equals(action)) {
                Intent localIntent = new Intent(CoreIntentValues.ACTION_CMD_LOCAL);
                localIntent.setPackage(context.getPackageName());
                // Extras are copied so that the CMD_KEY code reaches LocalEventReceiver or
                // RfLocalEventReceiver.
                if (intent.getExtras() != null)
                    localIntent.putExtras(intent.getExtras());
                context.sendBroadcast(localIntent);
            }

        }
    }
}
