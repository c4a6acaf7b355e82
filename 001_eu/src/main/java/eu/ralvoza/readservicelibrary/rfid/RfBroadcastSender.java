/*
 * Static helpers that turn reader events into Android intents, and none of them keeps state.
 * Connection, status, trigger and generic messages go out as ACTION_FEEDBACK broadcasts carrying
 * an int code under MSG_OK. Tag and barcode reads go out as ACTION_READ broadcasts holding a list
 * of Bundles. Connect requests go out as package-restricted ACTION_CMD broadcasts. RFIDSdkManager
 * and RfidLibraryService both call these helpers.
 */
package eu.ralvoza.readservicelibrary.rfid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import eu.ralvoza.readUtils.common.GlobalIntentValues;
import eu.ralvoza.readUtils.rfid.ReaderMessage;
import eu.ralvoza.readUtils.rfid.ReaderStatus;
import eu.ralvoza.readUtils.rfid.TriggerState;

import java.util.ArrayList;

public class RfBroadcastSender {

    public static void deviceConnected(Context ctx, ReaderStatus status) {
        // The status travels as a Bundle under DEV_STS; the disconnect and failure messages
        // instead carry the name and address separately.
        Intent i = getBaseFeedbackIntent(GlobalIntentValues.MSG_CONNECTED);
        i.putExtra("DEV_STS", status.createBundle());
        ctx.sendBroadcast(i);
    }

    public static void deviceDisconnected(Context ctx, String deviceName, String address) {
        Intent i = getBaseFeedbackIntent(GlobalIntentValues.MSG_DISCONNECTED);
        i.putExtra("DEV_NAME", deviceName);
        // The address goes under EXT_1 here, while connect commands put it under EXT_2.
        i.putExtra("EXT_1", address);
        ctx.sendBroadcast(i);

    }

    public static void deviceFailedToConnect(Context ctx, String deviceName, String address) {
        Intent i = getBaseFeedbackIntent(GlobalIntentValues.MSG_FILED_CONNECTION);
        i.putExtra("DEV_NAME", deviceName);
        i.putExtra("EXT_1", address);
        ctx.sendBroadcast(i);

    }

    public static void triggerStateChanged(Context ctx, TriggerState triggerState) {
        Intent i = getBaseFeedbackIntent(GlobalIntentValues.MSG_TRIGGER_STATE_CHANGED);
        i.putExtra("EXT_1", triggerState.createBundle());
        ctx.sendBroadcast(i);
    }

    public static void deviceStatusChange(Context ctx, ReaderStatus status) {
        Intent i = getBaseFeedbackIntent(GlobalIntentValues.MSG_DEVICE_STATUS);
        i.putExtra("DEV_STS", status.createBundle());
        ctx.sendBroadcast(i);
    }


    public static void sendGenericMsg(Context ctx, ReaderMessage msg) {
        Intent i = getBaseFeedbackIntent(GlobalIntentValues.MSG_GENERIC);
        // Only the message code is sent, not the message object.
        i.putExtra("EXT_1", msg.getCode());
        ctx.sendBroadcast(i);
    }


    public static void sendTagRead(Context ctx, ArrayList<Bundle> tagList) {
        Intent i = new Intent("eu.ralvoza.readservice.actions.ACTION_READ");
        // Receivers find reads under READS_LIST_KEY; the barcode helper below uses the same key
        // and list shape, so one receiver handles both.
        i.putParcelableArrayListExtra("READS_LIST_KEY", tagList);
        ctx.sendBroadcast(i);
    }

    public static void sendBarcodeBroadcast(Context ctx, String barcode, String type) {
        final Intent intent = new Intent("eu.ralvoza.readservice.actions.ACTION_READ");
        final ArrayList<Bundle> list = new ArrayList<>();

        Bundle b = new Bundle();
        // Each barcode goes out as a one-element list marked as a barcode read; the type is added
        // only when it is present.
        b.putString("READ_TYPE_KEY ", "RF_BC");
        b.putString("READ_VALUE", barcode);
        if (!TextUtils.isEmpty(type))
            b.putString("BC_TYPE", type);
        list.add(b);

        intent.putParcelableArrayListExtra("READS_LIST_KEY", list);
        ctx.sendBroadcast(intent);
    }

    public static void internalConnectTo(Context ctx, String address, String name) {
        // The start-service broadcast is sent before the connect command.
        internalStartService(ctx, name);

        Intent i = new Intent("eu.ralvoza.readservice.actions.ACTION_CMD");
        // setPackage limits these command broadcasts to receivers in the calling app's own
        // package, whereas the feedback and read broadcasts set no package.
        i.setPackage(ctx.getPackageName());
        i.putExtra("CMD_KEY", GlobalIntentValues.RF_CMD_CONNECT_TO);
        i.putExtra("DEV_NAME", name);
        i.putExtra("EXT_2", address);
        ctx.sendBroadcast(i);
    }

    private static void internalStartService(Context ctx, String deviceName) {
        Intent i = new Intent("eu.ralvoza.readservice.actions.RFID_START_SERVICE");
        i.setPackage(ctx.getPackageName());
        i.putExtra("DEV_NAME", deviceName);
        ctx.sendBroadcast(i);
    }


    /**
     * Common start of every feedback intent; each caller adds its own extras.
     */
    private static Intent getBaseFeedbackIntent(int msg) {
        Intent i = new Intent("eu.ralvoza.readservice.actions.ACTION_FEEDBACK");
        i.putExtra("MSG_OK", msg);
        return i;
    }

}
