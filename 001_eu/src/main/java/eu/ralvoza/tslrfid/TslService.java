/*
 * Binds the generic RFID library service to this reader by creating a TSL1128_SdkManager for it.
 */
package eu.ralvoza.tslrfid;

import eu.ralvoza.readservicelibrary.rfid.RFIDSdkManager;
import eu.ralvoza.readservicelibrary.rfid.RfidLibraryService;

public class TslService extends RfidLibraryService {

    @Override
    protected RFIDSdkManager createSdkManager() {
        return new TSL1128_SdkManager(this);
    }

}
