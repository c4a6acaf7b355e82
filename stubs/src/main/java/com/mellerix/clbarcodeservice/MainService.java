// Stand-in for the vendor barcode service (com.mellerix.clbarcodeservice.MainService) that runs on the CipherLab and
// BHT1600 handhelds and that ReaderManagerAPI binds. putBarcode puts a code under the scanner; a soft trigger of the
// active reader reads it and broadcasts SOFTTRIGGER_DATA (Decoder_Data, Decoder_CodeType_String), or decode_error
// (Decoder_Error) when there is none. The actions carry the device maker's prefix: com.mellerix.barcodebaseapi on a
// MelleRix device, com.cipherlab.barcodebaseapi on the others.
package com.mellerix.clbarcodeservice;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.mellerix.barcodebase.IBarcodeReaderServiceInterface;

public class MainService extends Service {

    private static String[] underScanner;

    private boolean active = true;

    public static void putBarcode(String data, String codeType) {
        underScanner = new String[] {data, codeType};
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IBarcodeReaderServiceInterface.Stub() {
            @Override
            public void SetReaderActive(boolean readerActive) {
                active = readerActive;
            }

            @Override
            public boolean GetReaderActive() {
                return active;
            }

            @Override
            public void SetSoftwareTriggerBool(boolean trigger) {
                if (trigger && active) {
                    read();
                }
            }
        };
    }

    private void read() {
        String prefix = "MelleRix".equalsIgnoreCase(Build.MANUFACTURER)
                ? "com.mellerix.barcodebaseapi" : "com.cipherlab.barcodebaseapi";
        Intent intent;
        if (underScanner != null) {
            intent = new Intent(prefix + ".SOFTTRIGGER_DATA").putExtra("Decoder_Data", underScanner[0])
                    .putExtra("Decoder_CodeType_String", underScanner[1]);
            underScanner = null;
        } else {
            intent = new Intent(prefix + ".decode_error").putExtra("Decoder_Error", "no barcode under the scanner");
        }
        sendBroadcast(intent);
    }
}
