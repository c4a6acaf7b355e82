/*
 * Starts the app from the launcher and checks the home screen. It must be a PostProcessingActivity
 * that is already connected under WeldingMachine.NAME, with protocol download enabled. Which
 * descriptions show depends on R.bool.app_MScAN, so the same assertions hold in either flavour.
 */
package eu.ralvoza.mobiscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.ralvoza.mobiscan.Launch;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import weldingmachine.WeldingMachine;

@RunWith(RobolectricTestRunner.class)
public class PostProcessingActivityTest {

    /** Runs in the flavour of the build: MScAn by default, WeldinAir with -Pweldinair. */
    @Test
    public void homeScreenOpensFromTheLauncherWithTheMachineConnected() throws Exception {
        BaseBluetoothActivity home = Launch.start();

        assertTrue(home instanceof PostProcessingActivity);
        assertEquals(ConnectionState.STATE_CONNECTED, home.getBluetoothState());
        assertEquals(WeldingMachine.NAME, home.getBluetoothInfo());
        assertTrue(home.findViewById(R.id.buttonDownloadProtocol).isEnabled());
        // When app_MScAN is true, the weld description is visible and the send-to-MSA description
        // is gone; when it is false, both comparisons expect the opposite.
        boolean mscan = home.getResources().getBoolean(R.bool.app_MScAN);
        assertEquals(mscan, home.findViewById(R.id.mscan_weld_description).getVisibility() == View.VISIBLE);
        assertEquals(mscan, home.findViewById(R.id.description_Welding_SendToMSA).getVisibility() == View.GONE);
    }
}
