/*
 * Connects an app to the read service in another package through broadcasts. Commands go out as
 * ACTION_CMD intents addressed to that package, and a receiver registered at runtime takes back
 * ACTION_READ and ACTION_FEEDBACK broadcasts. Each read broadcast carries a list of Bundles, which
 * are turned into BrcData, optionally cleaned, and handed to the ReadingListener as one list.
 * isBindOk holds the service's feedback and decides whether enableReader must first ask the
 * service to start. registerListener and unregisterListener should be called in pairs, because the
 * receiver stays registered on the stored context until it is removed.
 */
package eu.ralvoza.readUtils.barcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import eu.ralvoza.readUtils.common.GlobalIntentValues;
import eu.ralvoza.readUtils.common.ICoreListener;

import java.util.ArrayList;
import java.util.List;

public class BrcManager {

    private static final String TAG = "ReadingManager";

    private BroadcastReceiver receiver;

    private final ReadingListener readingListener;
    private final Context context;
    /**
     * Stays false until a feedback broadcast carries BIND_OK true; a later BIND_OK false resets
     * it.
     */
    private boolean isBindOk = false;
    private ReadCleaning instanceReadCleaning;
    /**
     * Shared by every instance and read at each delivery, so setting it also affects existing
     * managers that have no instance cleaner.
     */
    private static ReadCleaning standardReadCleaning;

    public BrcManager(Context ctx, ReadingListener listener) {
        // The context is required. A null listener is allowed, but the receiver then ignores every
        // broadcast, including bind feedback.
        if(ctx == null) throw new NullPointerException();
        context = ctx;
        readingListener = listener;
    }

    public BrcManager(Context ctx, ReadingListener listener, ReadCleaning readCleaning) {
        if(ctx == null) throw new NullPointerException();
        context = ctx;
        readingListener = listener;
        instanceReadCleaning = readCleaning;
    }

    public interface ReadCleaning {
        /**
         *
         * @param readData rawdata
         * @return Clean read value, an empty or null value discards the read
         */
        String onCleanRead(BrcData readData);
    }

    public interface ReadingListener extends ICoreListener {
        void onBarcodeRead(final List<BrcData> reads);
    }

    public static void setStandardReadCleaning(ReadCleaning c) {
        standardReadCleaning = c;
    }

    /**
     * Registers the receiver before enabling, so it is already in place to catch the feedback and
     * reads that follow the enable command.
     */
    public void registerListener() {
        registerReceiver();
        enableReader();
    }

    /**
     * Removes the receiver before sending the disable command, so this manager's listener gets no
     * reads after the call returns.
     */
    public void unregisterListener() {
        unregisterReceiver();
        disableReader();
    }

    public void enableReader() {

        // Until bind feedback has set isBindOk, every call first sends START_SERVICE with the
        // caller's package name and then the enable command. Once bound, only the command is sent.
        if(!isBindOk) {
            Intent intentService = new Intent();
            intentService.setAction("eu.ralvoza.readservice.actions.START_SERVICE");
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the service package even when
            // that package is stopped, and FLAG_RECEIVER_FOREGROUND runs its receiver at
            // foreground priority.
            intentService.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_RECEIVER_FOREGROUND);
            intentService.setPackage("eu.ralvoza.readServiceApp");
            intentService.putExtra("PACKAGE_NAME", context.getPackageName());
            context.sendBroadcast(intentService);
        }
        Intent intent = getCmdBaseIntent();
        intent.putExtra("CMD_KEY", GlobalIntentValues.ENABLE_READER_CMD);
        context.sendBroadcast(intent);
    }

    public void disableReader() {
        Intent intent = getCmdBaseIntent();
        intent.putExtra("CMD_KEY", GlobalIntentValues.DISABLE_READER_CMD);
        context.sendBroadcast(intent);
    }

    public void startScan() {
        Intent intent = getCmdBaseIntent();
        intent.putExtra("CMD_KEY", GlobalIntentValues.START_SCAN_CMD);
        context.sendBroadcast(intent);
    }

    public void stopScan() {
        Intent intent = getCmdBaseIntent();
        intent.putExtra("CMD_KEY", GlobalIntentValues.STOP_SCAN_CMD);
        context.sendBroadcast(intent);
    }

    /**
     * Sent without the stopped-package and foreground flags that the start and command intents
     * carry.
     */
    public static void disposeService(Context ctx) {
        Intent intentService = new Intent();
        intentService.setAction("eu.ralvoza.readservice.actions.DISPOSE_SERVICE");
        intentService.setPackage("eu.ralvoza.readServiceApp");
        ctx.sendBroadcast(intentService);
    }

    /**
     * Sends the same start request as enableReader, whatever any manager's bind state is.
     */
    public static void startService(Context ctx) {
        Intent intentService = new Intent();
        intentService.setAction("eu.ralvoza.readservice.actions.START_SERVICE");
        intentService.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_RECEIVER_FOREGROUND);
        intentService.setPackage("eu.ralvoza.readServiceApp");
        intentService.putExtra("PACKAGE_NAME", ctx.getPackageName());
        ctx.sendBroadcast(intentService);
    }

    /**
     * Every command shares this action and package, and the command itself goes under CMD_KEY.
     */
    private Intent getCmdBaseIntent() {
        Intent intent = new Intent();
        intent.setAction("eu.ralvoza.readservice.actions.ACTION_CMD");
        intent.setPackage("eu.ralvoza.readServiceApp");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_RECEIVER_FOREGROUND);
        return intent;
    }

    private void unregisterReceiver() {
        // The null check makes repeated calls harmless, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if(receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("eu.ralvoza.readservice.actions.ACTION_READ");
        filter.addAction("eu.ralvoza.readservice.actions.ACTION_FEEDBACK");
        // Drops any earlier receiver, so calling registerListener again never leaves two receivers
        // delivering the same reads.
        unregisterReceiver();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null && readingListener != null) {
                    String action = intent.getAction();
                    if(!TextUtils.isEmpty(action)) {
                        if("eu.ralvoza.readservice.actions.ACTION_READ".equalsIgnoreCase(action)) {
                            readingListener.onBarcodeRead(createReadsDataFromIntent(intent));
                        }

                        // The read and feedback checks are independent, and feedback without a
                        // BIND_OK extra leaves isBindOk unchanged.
                        if("eu.ralvoza.readservice.actions.ACTION_FEEDBACK".equalsIgnoreCase(action) && intent.hasExtra("BIND_OK")) {
                            isBindOk = intent.getBooleanExtra("BIND_OK", false);
                        }
                    }
                }
            }
        };
        context.registerReceiver(receiver, filter);
    }

    @SuppressWarnings("unchecked")
    private List<BrcData> createReadsDataFromIntent(Intent intent) {
        // A missing extra or an empty list yields an empty result, never null, so the listener is
        // still called, with no reads.
        final ArrayList<Bundle> bundleList = intent.getParcelableArrayListExtra("READS_LIST_KEY");
        final ArrayList<BrcData> readsList = new ArrayList<>();
        if(bundleList != null && bundleList.size() > 0) {
            for(Bundle b: bundleList) {
                if(b != null) {
                    // Only bundles marked BC are kept, and the instance cleaner, when set, takes
                    // precedence over the static one.
                    if("BC".equals(b.getString("READ_TYPE_KEY ", ""))) {
                        BrcData read = new BrcData(b);
                        BrcData.ReadDataCleaning readDataCleaning = null;
                        if(instanceReadCleaning != null) {
                            String cleanedValue = instanceReadCleaning.onCleanRead(read);
                            // For example, a raw value 00123 cleaned to 123 is added as a
                            // ReadDataCleaning whose getReadValue returns 123 and whose
                            // getOriginalReadValue returns 00123.
                            if(TextUtils.isEmpty(cleanedValue)) {
                                continue;
                            }
                            readDataCleaning = new BrcData.ReadDataCleaning(read, cleanedValue);
                        } else if(standardReadCleaning != null) {
                            String cleanedValue = standardReadCleaning.onCleanRead(read);
                            if(TextUtils.isEmpty(cleanedValue)) {
                                continue;
                            }
                            readDataCleaning = new BrcData.ReadDataCleaning(read, cleanedValue);
                        }
                        if(readDataCleaning != null) {
                            readsList.add(readDataCleaning);
                        } else {
                            readsList.add(read);
                        }
                    }
                }
            }
        }
        return readsList;
    }
}
