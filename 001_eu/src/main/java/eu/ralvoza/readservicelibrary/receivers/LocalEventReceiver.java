/*
 * Base receiver for a non-RF reader app: it turns package-local start, dispose and command
 * broadcasts into startService calls on the service named by getBaseIntent. It replaces the
 * parent's onReceive rather than extending it, so it handles only the local actions, and only when
 * isMe returns true. Every command intent carries CMD_KEY plus the CATEGORY_CMD flag, which marks
 * it as a command rather than a plain start. Any exception during handling is sent as an exception
 * broadcast and logged at debug level, so it does not escape the receiver.
 */
package eu.ralvoza.readservicelibrary.receivers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import eu.ralvoza.readservicelibrary.BrcBroadcastSender;
import eu.ralvoza.readservicelibrary.CoreIntentValues;
import eu.ralvoza.readservicelibrary.LocalIntentValues;
import eu.ralvoza.readservicelibrary.OnLogger;

public abstract class LocalEventReceiver extends CoreEventReceiver {

    private static final String TAG = "LocalEventReceiver";

    /**
     * Gate for all handling: when it returns false, every intent is ignored.
     */
    public abstract boolean isMe();

    /**
     * Must return a new Intent aimed at the reader service on every call, because the command
     * helpers add extras to the returned object.
     */
    protected abstract Intent getBaseIntent(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            if (isMe() && intent != null && !TextUtils.isEmpty(intent.getAction())) {
                OnLogger.d(TAG, "action" + intent.getAction());
                String action = intent.getAction();

                if ((CoreIntentValues.ACTION_START_LOCAL_SERVICE).equals(action)) {
                    startReader(context, intent);
                }

                if ((CoreIntentValues.ACTION_DISPOSE_LOCAL_SERVICE).equals(action)) {
                    disposeReader(context);
                }

                if ((CoreIntentValues.ACTION_CMD_LOCAL).equals(action)) {
                    // Any code other than the four scan and reader codes goes to unknownCommand.
                    // This includes a missing key, read as 0, and the dispose and start-reader
                    // codes.
                    int cmd = intent.getIntExtra(LocalIntentValues.CMD_KEY, 0);
                    switch (cmd) {
                        case LocalIntentValues.START_SCAN_CMD:
                            OnLogger.d(TAG, "onReceive " + " cmd: START_SCAN");
                            startScan(context);
                            break;
                        case LocalIntentValues.STOP_SCAN_CMD:
                            OnLogger.d(TAG, "onReceive " + " cmd: STOP_SCAN");
                            stopScan(context);
                            break;
                        case LocalIntentValues.ENABLE_READER_CMD:
                            OnLogger.d(TAG, "onReceive " + " cmd: ENABLE_READER");
                            enableReader(context);
                            break;
                        case LocalIntentValues.DISABLE_READER_CMD:
                            OnLogger.d(TAG, "onReceive " + " cmd: DISABLE_READER");
                            disableReader(context);
                            break;
                        default:
                            unknownCommand(context, intent);
                            break;
                    }
                }
            }

        } catch (Exception e) {
            BrcBroadcastSender bs = new BrcBroadcastSender();
            bs.sendException(context, "LocalEventReceiver", e);
            OnLogger.d(LocalEventReceiver.class.getSimpleName(), "Error on Receive", e);
        }
    }

    /**
     * Starts the service with the bare base intent, without the CATEGORY_CMD flag.
     */
    public void startReader(Context context, Intent intent) {
        Intent localIntent = getBaseIntent(context);
        context.startService(localIntent);
    }

    public void startScan(Context context) {
        Intent localIntent = getBaseCmdIntent(context);
        localIntent.putExtra(LocalIntentValues.CMD_KEY, LocalIntentValues.START_SCAN_CMD);
        context.startService(localIntent);
    }

    public void stopScan(Context context) {
        Intent localIntent = getBaseCmdIntent(context);
        localIntent.putExtra(LocalIntentValues.CMD_KEY, LocalIntentValues.STOP_SCAN_CMD);
        context.startService(localIntent);
    }

    public void enableReader(Context context) {
        Intent localIntent = getBaseCmdIntent(context);
        localIntent.putExtra(LocalIntentValues.CMD_KEY, LocalIntentValues.ENABLE_READER_CMD);
        context.startService(localIntent);
    }

    public void disableReader(Context context) {
        Intent localIntent = getBaseCmdIntent(context);
        localIntent.putExtra(LocalIntentValues.CMD_KEY, LocalIntentValues.DISABLE_READER_CMD);
        context.startService(localIntent);
    }

    /**
     * The dispose command is sent before the stop request, so the service is given the command
     * first.
     */
    public void disposeReader(Context context) {
        Intent localIntent = getBaseCmdIntent(context);
        localIntent.putExtra(LocalIntentValues.CMD_KEY, LocalIntentValues.DISPOSE_READER_CMD);
        context.startService(localIntent);
        context.stopService(getBaseIntent(context));
    }

    /**
     * Does nothing by default; a subclass can override it to handle other codes.
     */
    public void unknownCommand(Context context, Intent intent) { }

    private Intent getBaseCmdIntent(Context ctx) {
        Intent localIntent = getBaseIntent(ctx);
        localIntent.putExtra(LocalIntentValues.CATEGORY_CMD, true);
        return localIntent;
    }
}
