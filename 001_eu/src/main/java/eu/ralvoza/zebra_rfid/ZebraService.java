/*
 * Builds the RFID service's SDK manager from the reader name and address stored in private
 * SharedPreferences under CoreIntentValues keys, so each creation targets the last saved reader.
 * When nothing has been saved, both arguments are empty strings.
 */
package eu.ralvoza.zebra_rfid;

import android.content.Context;
import android.content.SharedPreferences;

import eu.ralvoza.readservicelibrary.CoreIntentValues;
import eu.ralvoza.readservicelibrary.rfid.RFIDSdkManager;
import eu.ralvoza.readservicelibrary.rfid.RfidLibraryService;

/**
 * Gives the RFID layer a ZebraRFD8500_SdkManager bound to this service's context, for the last connected reader.
 */
public class ZebraService extends RfidLibraryService {

    @Override
    protected RFIDSdkManager createSdkManager() {
        SharedPreferences preferences = getSharedPreferences(CoreIntentValues.SHARED_KEY, Context.MODE_PRIVATE);
        return new ZebraRFD8500_SdkManager(this, preferences.getString(CoreIntentValues.SHARED_NAME_KEY, ""),
                preferences.getString(CoreIntentValues.SHARED_ADDRESS_KEY, ""));
    }

}
