/*
 * Fragment base that routes Bluetooth requests to its host activity. getBluetoothHelper accepts
 * the host only when it is a BaseBluetoothActivity, and getBluetoothState and sendMessage forward
 * to it or log an error when it is not. The three onBluetooth callbacks are empty hooks for
 * subclasses to override.
 */
package eu.ralvoza.mobiscan.ui;

import androidx.fragment.app.Fragment;

import app.common.core.logging.ActivityLogger;

import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.viewpager.ViewPagerActivity;

public class BluetoothFragment extends Fragment {

    private ActivityLogger logger;

    public BluetoothFragment() {
        logger = new ActivityLogger(this);
    }

    /**
     * Logs and returns null whenever getActivity() is not a BaseBluetoothActivity, including when it is
     * null.
     */
    private BaseBluetoothActivity getBluetoothHelper() {
        if (getActivity() instanceof BaseBluetoothActivity) {
            return (BaseBluetoothActivity) getActivity();
        }

        getLogger().logError("Bluetooth helper not found");
        return null;
    }

    public void onBluetoothState(ConnectionState connectionState) {

    }

    public void onBluetoothMessage(String message) {

    }

    public void onBluetoothError(String error) {

    }

    /**
     * Returns STATE_NONE when the host is not a BaseBluetoothActivity, for example before the
     * fragment is attached.
     */
    public ConnectionState getBluetoothState() {
        ConnectionState connectionState = ConnectionState.STATE_NONE;
        if (getBluetoothHelper() != null) {
            connectionState = getBluetoothHelper().getBluetoothState();
        } else {
            getLogger().logError("Not able to use bluetooth");
        }

        return connectionState;
    }

    protected ActivityLogger getLogger() {
        return logger;
    }

    /**
     * Casts without a check, so a host of another activity type throws ClassCastException, unlike
     * getBluetoothHelper.
     */
    public ViewPagerActivity getViewPagerActivity() {
        return (ViewPagerActivity) getActivity();
    }

    protected void sendMessage(String message) {
        if (getBluetoothHelper() != null) {
            getBluetoothHelper().sendBluetoothMessage(message);
        } else {
            getLogger().logError("Not able to use bluetooth");
        }
    }
}
