/*
 * Receives scan-result broadcasts, reads the decoded text and label type from their extras, and
 * forwards non-empty reads through BrcBroadcastSender. Any exception is reported the same way
 * instead of being thrown.
 */
package eu.ralvoza.motoservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import eu.ralvoza.readservicelibrary.BrcBroadcastSender;

public class ZebraScannerReceiver extends BroadcastReceiver {

    private static final String DATA_VALUE_KEY = "com.motorolasolutions.emdk.datawedge.data_string";
    private static final String DATA_TYPE_KEY = "com.motorolasolutions.emdk.datawedge.label_type";
    private static final String TAG = "MotoScannerReceiver";

    public ZebraScannerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            try {
                final String barcodeRead = intent.getStringExtra(DATA_VALUE_KEY);
                String type = intent.getStringExtra(DATA_TYPE_KEY);
                if(!TextUtils.isEmpty(type)) {
                    // Strips the label prefix, so "LABEL-TYPE-EAN13" becomes "EAN13"; a null or
                    // empty type is passed on unchanged.
                    type = type.replaceAll("LABEL-TYPE-", "");
                }
                // A read with no text is dropped without any broadcast.
                if(!TextUtils.isEmpty(barcodeRead)) {
                    BrcBroadcastSender br = new BrcBroadcastSender();
                    br.sendBarcodeBroadcast(context, barcodeRead, type);
                }

            } catch (Exception e) {
                new BrcBroadcastSender().sendException(context, TAG, e);
            }
        }
    }
}
