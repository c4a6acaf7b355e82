/*
 * Declares what a reader backend must offer: Bluetooth connect and disconnect, barcode and
 * user-data scans, status and power-limit queries, antenna power control, an EPC filter, EPC
 * writing and reader configuration.
 */
package eu.ralvoza.readservicelibrary.rfid.interfaces;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import eu.ralvoza.readUtils.rfid.ReaderConfig;

public interface IRFIDSdkManager {
    void connect(Context c, BluetoothDevice bt);

    void disconnect(Context context);

    void scanForBarcodeRead();

    void scanForUserDataContent();

    void resetReader();

    boolean isConnected();

    String getDeviceName();

    int getBatteryStatus();

    int getAntennaPower();

    int getMinimumCarrierPower();

    int getMaximumCarrierPower();

    void setAntennaPower(int newPower);

    void setEpcToFind(String tagFilterEPC);

    /**
     * The write outcome arrives later through the callback, not as a return value.
     */
    void writeEPC(String tagEpc, String newData, IWriteResultListener callback);

    void setReaderConfig(ReaderConfig cfg);
}
