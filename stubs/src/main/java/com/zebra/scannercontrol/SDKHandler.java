// Stand-in for the Zebra scanner control SDK (com.zebra.scannercontrol), the RFD8500 barcode scanner: the scanner is a device and is not rebuilt. Its scanners are the paired
// Bluetooth devices (ids from 1); a pull of the trigger in a session reads the barcode in front of it
// (presentBarcode, with its symbology code).
package com.zebra.scannercontrol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SDKHandler {
    private static String barcode;
    private static int barcodeType;

    private final List<DCSScannerInfo> available = new ArrayList<>();
    private final List<DCSScannerInfo> sessions = new ArrayList<>();
    private IDcsSdkApiDelegate delegate;
    private boolean detection;
    private int events;

    public SDKHandler(Context context) {
        barcode = null;
    }

    /** Puts a barcode in front of the scanner. */
    public static void presentBarcode(String code, int type) {
        barcode = code;
        barcodeType = type;
    }

    public void dcssdkSetDelegate(IDcsSdkApiDelegate delegate) {
        this.delegate = delegate;
    }

    public void dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE mode) {
    }

    public void dcssdkEnableAvailableScannersDetection(boolean enable) {
        detection = enable;
    }

    public void dcssdkSubsribeForEvents(int mask) {
        events = mask;
    }

    public void dcssdkGetAvailableScannersList(ArrayList<DCSScannerInfo> list) {
        available.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (detection && adapter != null) {
            // Every bonded device counts as a scanner here, numbered 1, 2, … in list order, and
            // the delegate gets no appearance event, unlike in the SDK.
            for (BluetoothDevice device : adapter.getBondedDevices())
                available.add(new DCSScannerInfo(device.getName(), available.size() + 1));
        }
        list.addAll(available);
    }

    public void dcssdkGetActiveScannersList(ArrayList<DCSScannerInfo> list) {
        list.addAll(sessions);
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkEstablishCommunicationSession(int scannerId) {
        for (DCSScannerInfo scanner : available) {
            if (scanner.getScannerID() == scannerId) {
                // The delegate gets no session-established event here, unlike in the SDK.
                if (!sessions.contains(scanner))
                    sessions.add(scanner);
                return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
            }
        }
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkTerminateCommunicationSession(int scannerId) {
        sessions.removeIf(scanner -> scanner.getScannerID() == scannerId);
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkExecuteCommandOpCodeInXMLForScanner(DCSSDKDefs.DCSSDK_COMMAND_OPCODE opCode, String inXML, StringBuilder outXML, int scannerId) {
        boolean inSession = false;
        for (DCSScannerInfo scanner : sessions)
            inSession |= scanner.getScannerID() == scannerId;
        if (!inSession)
            return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
        // Any opcode acts as a trigger pull here: inXML is ignored and outXML is left untouched.
        if (barcode != null && delegate != null && (events & DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_BARCODE.value) != 0)
            delegate.dcssdkEventBarcode(barcode.getBytes(), barcodeType, scannerId);
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }
}
