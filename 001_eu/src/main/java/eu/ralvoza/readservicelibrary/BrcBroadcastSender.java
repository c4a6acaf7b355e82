/*
 * Builds and sends the library's outgoing broadcasts: a read result, a bind feedback flag and an
 * error report, each on its own fixed action. A read is sent as a one-element list of Bundles
 * under READS_LIST_KEY, so receivers always get a list, even for a single barcode. The error
 * broadcast uses the TAG, MESSAGE and STACK_TRACE keys from CoreIntentValues, and OnLogger calls
 * it when database logging is on. No state is kept between calls, so a new instance can be made
 * for each send.
 */
package eu.ralvoza.readservicelibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class BrcBroadcastSender {

    public void sendBarcodeBroadcast(Context context, String barcodeValue, String barcodeType) {
        Intent brcIntent = getBaseReadIntent();
        ArrayList<Bundle> readList = new ArrayList<Bundle>();
        Bundle readObjBundle = new Bundle();

        readObjBundle.putString("READ_TYPE_KEY ", "BC");
        readObjBundle.putString("READ_VALUE", barcodeValue);

        // Without a type, neither BC_TYPE nor BC_TYPE_ENUM is put, so receivers must allow both to
        // be absent.
        if (!TextUtils.isEmpty(barcodeType)) {
            readObjBundle.putString("BC_TYPE", barcodeType);
            readObjBundle.putString("BC_TYPE_ENUM", decodeBarcodeType(barcodeValue, barcodeType));
        }

        readList.add(readObjBundle);
        brcIntent.putParcelableArrayListExtra("READS_LIST_KEY", readList);
        context.sendBroadcast(brcIntent);
    }

    /**
     * Maps the free-form type to a fixed name by case-insensitive pattern, and the first match
     * wins. For example, "ean-13" with a 13-character value becomes EAN13, but the same type with
     * a 12-character value matches nothing and stays UNKNOWN, because the EAN8 and EAN13 checks
     * also require the value length.
     */
    private String decodeBarcodeType(String barcodeValue, String barcodeType) {
        String finalBarcodeType = "UNKNOWN";
        if (!TextUtils.isEmpty(barcodeType) && !TextUtils.isEmpty(barcodeValue)) {
            String capBarcodeType = barcodeType.toUpperCase();

            if (barcodeValue.length() == 8 && capBarcodeType.matches(".*EAN.?8.*")) {
                finalBarcodeType = "EAN8";
            } else if (barcodeValue.length() == 13 && capBarcodeType.matches(".*EAN.?13.*")) {
                finalBarcodeType = "EAN13";
            } else if (capBarcodeType.matches(".*CODE.?39.*")) {
                finalBarcodeType = "CODE39";
            } else if (capBarcodeType.matches(".*CODE.?128.*")) {
                finalBarcodeType = "CODE128";
            } else if (capBarcodeType.matches(".*EAN.?128.*|.*GS1.?128.*")) {
                finalBarcodeType = "EAN128";
            } else if (capBarcodeType.matches(".*QR.*")) {
                finalBarcodeType = "QRCODE";
            }
        }
        return finalBarcodeType;
    }

    public void sendBindFeedback(Context context, boolean isOk) {
        Intent brcIntent = getBaseFeedbackIntent();
        brcIntent.putExtra("BIND_OK", isOk);
        context.sendBroadcast(brcIntent);
    }

    /**
     * Each extra is added only when it is non-empty, and a null t adds no message. Reading the
     * message or the trace is wrapped in a try, so a throwable that fails while being read still
     * produces a broadcast with a placeholder text.
     */
    public void sendException(Context context, String TAG, Throwable t) {
        Intent brcIntent = getBaseExceptionIntent();
        if (!TextUtils.isEmpty(TAG)) {
            brcIntent.putExtra(CoreIntentValues.TAG_KEY, TAG);
        }
        try {
            String message = t == null ? null : t.getMessage();
            if (!TextUtils.isEmpty(message)) {
                brcIntent.putExtra(CoreIntentValues.MESSAGE_KEY, t.getMessage());
            }
        } catch (Exception e) {
            brcIntent.putExtra(CoreIntentValues.MESSAGE_KEY, "exception on message reading");
        }
        try {
            String stackTrace = Log.getStackTraceString(t);
            if (!TextUtils.isEmpty(stackTrace)) {
                brcIntent.putExtra(CoreIntentValues.STACK_TRACE_KEY, stackTrace);
            }
        } catch (Exception e) {
            brcIntent.putExtra(CoreIntentValues.STACK_TRACE_KEY, "exception on stacktrace reading");
        }

        // Logged through OnLogger.d, which never broadcasts, so a call made from OnLogger's
        // database path does not loop back here.
        OnLogger.d("OnScan", "Internal onScan Error", t);

        context.sendBroadcast(brcIntent);
    }

    private Intent getBaseReadIntent() {
        Intent brcIntent = new Intent();
        brcIntent.setAction("eu.ralvoza.readservice.actions.ACTION_READ");
        return brcIntent;
    }

    private Intent getBaseFeedbackIntent() {
        Intent brcIntent = new Intent();
        brcIntent.setAction("eu.ralvoza.readservice.actions.ACTION_FEEDBACK");
        return brcIntent;
    }

    private Intent getBaseExceptionIntent() {
        Intent brcIntent = new Intent();
        brcIntent.setAction("eu.ralvoza.readservice.actions.EXCEPTION");
        return brcIntent;
    }

}
