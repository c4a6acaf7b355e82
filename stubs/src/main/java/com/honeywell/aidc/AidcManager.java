// Stand-in for the Honeywell AIDC SDK's AidcManager (the handheld's scanner service): hands out the one reader.
package com.honeywell.aidc;

import android.content.Context;

public class AidcManager {

    public interface CreatedCallback {
        void onCreated(AidcManager aidcManager);
    }

    public static void create(Context context, CreatedCallback callback) {
        // Calls back at once; the SDK calls back asynchronously.
        callback.onCreated(new AidcManager());
    }

    public BarcodeReader createBarcodeReader() {
        return new BarcodeReader();
    }

    public void close() {
    }
}
