/*
 * Receiver for an RF reader app that routes package-local RF broadcasts by command code and device
 * name. A connect command opens ConnectionActivity. A connect-to-last command reads the saved
 * device from SharedPreferences and reconnects through RfBroadcastSender if isMyDevice accepts the
 * device. Every other intent is first matched to a device name, taken from the DEV_NAME extra or
 * else from RFIDSdkManager's connected device; if the name is accepted, it starts the service from
 * getServiceIntent and passes command extras on. Like LocalEventReceiver, it replaces the parent's
 * onReceive, so public actions are not translated here.
 */
package eu.ralvoza.readservicelibrary.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import eu.ralvoza.readUtils.common.GlobalIntentValues;
import eu.ralvoza.readservicelibrary.CoreIntentValues;
import eu.ralvoza.readservicelibrary.LocalIntentValues;
import eu.ralvoza.readservicelibrary.OnLogger;
import eu.ralvoza.readservicelibrary.rfid.RFIDSdkManager;
import eu.ralvoza.readservicelibrary.rfid.RfBroadcastSender;
import eu.ralvoza.readservicelibrary.rfid.ui.ConnectionActivity;

public abstract class RfLocalEventReceiver extends CoreEventReceiver {

    private static final String TAG = RfLocalEventReceiver.class.getSimpleName();


    public abstract boolean isMyDevice(String deviceName);

    public abstract Intent getServiceIntent(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            OnLogger.d(TAG, "action" + intent.getAction());
            String action = intent.getAction();

            // A missing CMD_KEY is read as -1, so such an intent skips both connect branches and
            // goes to the device check.
            if ((CoreIntentValues.ACTION_CMD_LOCAL).equals(action) &&
                    intent.getIntExtra(LocalIntentValues.CMD_KEY, -1) == GlobalIntentValues.RF_CMD_CONNECT) {
                Intent interfaceIntent = new Intent(context, ConnectionActivity.class);
                // Starting an activity from a receiver context needs the new-task flag. Clear-top
                // closes any activities above an existing ConnectionActivity in its task.
                interfaceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                interfaceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(interfaceIntent);
            } else if (
                    (CoreIntentValues.ACTION_CMD_LOCAL).equals(action) &&
                    intent.getIntExtra(LocalIntentValues.CMD_KEY, -1) == GlobalIntentValues.RF_CMD_CONNECT_TO_LAST) {
                SharedPreferences preferences = context.getSharedPreferences(CoreIntentValues.SHARED_KEY, Context.MODE_PRIVATE);
                String conAddress = preferences.getString(CoreIntentValues.SHARED_ADDRESS_KEY, "");
                String conName = preferences.getString(CoreIntentValues.SHARED_NAME_KEY, "");
                // With nothing saved, both values are empty strings, and the empty name goes to
                // isMyDevice, which decides whether a reconnect is tried.
                if (!isMyDevice(conName)) {
                    OnLogger.d(TAG, "not my device: " + conName);
                    return;
                }
                RfBroadcastSender.internalConnectTo(context, conAddress, conName);
            } else {
                String devName = intent.getStringExtra("DEV_NAME");
                if (TextUtils.isEmpty(devName)) {
                    devName = RFIDSdkManager.getConnectedDeviceName();
                    OnLogger.d(TAG, "Used device name " + devName + ", saved internally");
                }
                if (!isMyDevice(devName)) {
                    OnLogger.d(TAG, "not my device: " + devName);
                    return;
                }

                // Actions that pass the device check but are neither start nor command, such as
                // the dispose action, do nothing.
                if ((CoreIntentValues.ACTION_START_LOCAL_RF_SERVICE).equals(action)) {
                    context.startService(getServiceIntent(context));
                }

                if ((CoreIntentValues.ACTION_CMD_LOCAL).equals(action)) {
                    Intent localIntent = getServiceIntent(context);
                    // The service intent gets the command action and all incoming extras,
                    // including CMD_KEY and any DEV_NAME, while the start branch sends the service
                    // intent unchanged.
                    localIntent.setAction(CoreIntentValues.ACTION_CMD_LOCAL);
                    if (intent.getExtras() != null)
                        localIntent.putExtras(intent.getExtras());
                    context.startService(localIntent);
                }
            }
        }
    }
}
