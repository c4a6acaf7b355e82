/*
 * Robolectric tests that drive ZebraService through the inherited RfChain harness against the
 * shadowed Zebra RFID and scanner SDK classes. Each test first calls connect(), then steers the
 * fake reader with RFIDReader and SDKHandler calls, sends commands through RfManager and checks
 * the text events, status and tags the harness collected. Before every test, AsyncTask work is set
 * to run on the calling thread. One test swaps that executor on purpose so the reader's tasks run
 * late.
 */
package eu.ralvoza.zebra_rfid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.zebra.rfid.api3.BEEPER_VOLUME;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.scannercontrol.SDKHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import eu.ralvoza.readUtils.rfid.ReaderConfig;
import eu.ralvoza.readUtils.rfid.RfManager;
import eu.ralvoza.readservicelibrary.rfid.RfChain;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZebraRfidTest extends RfChain {

    /**
     * The reader name the harness connects to; the "connected RFD8500 17123" events asserted below
     * carry it.
     */
    @Override
    protected String readerName() {
        return "RFD8500 17123";
    }

    @Override
    protected Class<? extends Service> serviceClass() {
        return ZebraService.class;
    }

    @Before
    public void runReaderTasksInPlace() {
        // Runnable::run as executor makes each AsyncTask body run at once on the submitting
        // thread, so the reader's work is finished before the assertions read events.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The trigger test relies on this: it expects QUIET_BEEP until it switches the alarm on
        // itself.
        ReaderConfig.getConfiguration().setAlarmOnInventory(false); // the test screen's alarm button may have flipped it
    }

    @Test
    public void connectsThroughThePickerAndReportsTheBattery() throws InterruptedException {
        connect();
        assertEquals(Arrays.asList("message CONNECTING", "connected RFD8500 17123"), events);
        assertEquals(30, status.maxPwr);
        assertEquals(30, status.currentPwr);
        RFIDReader.setBatteryLevel(35);
        // The battery change arrives as a separate "status" event, so the test waits for it
        // instead of asserting at once.
        await(() -> events.contains("status"));
        assertEquals(35, status.batteryLevel);
    }

    @Test
    public void triggerReadsTagsWithTheConfiguredBeeperAndFollowsFiltersLocateUserDataAndReset() {
        connect();
        // Two tags with user data "CAFE" and "BEEF" and signal strengths of -60 and -40.
        RFIDReader.putTagInField("E2000001", "CAFE", -60);
        RFIDReader.putTagInField("3000AAAA", "BEEF", -40);
        events.clear();
        RFIDReader.pressTrigger();
        run();
        assertEquals(Arrays.asList("trigger true", "tags E2000001 3000AAAA", "trigger false"), events);
        assertEquals(BEEPER_VOLUME.QUIET_BEEP, RFIDReader.getBeeperVolume());

        ReaderConfig alarm = new ReaderConfig();
        alarm.setAlarmOnInventory(true);
        RfManager.setReaderConfig(app, alarm);
        // Only E2000001 matches the pattern, so the next read reports that tag alone.
        RfManager.setEpcFilters(app, "E2.*");
        run();
        RFIDReader.pressTrigger();
        run();
        // After the clear, events 0 to 2 are the first trigger cycle, 3 is "trigger true" of the
        // second press and 4 its tags.
        assertEquals("tags E2000001", events.get(4));
        assertEquals(BEEPER_VOLUME.MEDIUM_BEEP, RFIDReader.getBeeperVolume());

        RfManager.setEpcToFind(app, "3000AAAA");
        run();
        RFIDReader.pressTrigger();
        run();
        // Index 7 follows "trigger false" at 5 and "trigger true" at 6; while locating, the
        // searched tag is reported twice and the first report carries the percentage 60.
        assertEquals("tags 3000AAAA 3000AAAA", events.get(7));
        assertEquals(60, tags.get(0).getPercentage());

        // The reset drops the filter and the locate target, so both tags come back, and the scan
        // then reads user memory: the first tag's data is the bytes of "CAFE".
        RfManager.resetReader(app);
        RfManager.scanForUserDataContent(app);
        run();
        events.clear();
        RFIDReader.pressTrigger();
        run();
        assertTrue(events.contains("tags E2000001 3000AAAA"));
        assertArrayEquals("CAFE".getBytes(), tags.get(0).getReadData());
    }

    @Test
    public void readsTheSledBarcodeWithItsType() {
        connect();
        SDKHandler.presentBarcode("8001234567890", 11);
        events.clear();
        RfManager.scanForBarcodeRead(app);
        run();
        assertEquals(Arrays.asList("barcode 8001234567890"), events);
    }

    @Test
    public void writesANewEpcAndReportsAFailedWrite() {
        connect();
        RFIDReader.putTagInField("E2000001", "", -60);
        // The tag in the field changes from E2000001 to AB000002. Index 1 of the next read holds
        // its tags event, after "trigger true".
        RfManager.writeEPC(app, "E2000001", "AB000002");
        run();
        events.clear();
        RFIDReader.pressTrigger();
        run();
        assertEquals("tags AB000002", events.get(1));

        events.clear();
        // No tag E2000001 is left in the field, so this write produces only the WRITE_EPC message.
        RfManager.writeEPC(app, "E2000001", "AB000003");
        run();
        assertEquals(Arrays.asList("message WRITE_EPC"), events);
    }

    @Test
    public void setsOnlyAPowerLevelTheReaderHas() {
        connect();
        RfManager.setAntennaPower(app, 20);
        run();
        // Idling the main looper for a second lets work posted with a delay run before the next
        // command.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 21 is not one of the reader's levels, so the power stays at the 20 set above.
        RfManager.setAntennaPower(app, 21);
        run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RfManager.requestStatusUpdate(app);
        run();
        assertEquals(20, status.currentPwr);
    }

    @Test
    public void aPowerChangeAndAResetThatRunAfterTheReaderLeftDoNothing() {
        connect();
        List<Runnable> readerThread = new ArrayList<>();
        // Queued tasks run only after the disconnect, so the test checks that they add no event
        // after "disconnected".
        ShadowPausedAsyncTask.overrideExecutor(readerThread::add); // the reader's tasks run later
        RfManager.setAntennaPower(app, 20);
        RfManager.resetReader(app);
        run();
        events.clear();
        RfManager.disconnect(app);
        run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        readerThread.forEach(Runnable::run);
        run();
        assertEquals(Arrays.asList("disconnected"), events);
    }

    @Test
    public void failsToConnectToAReaderItCannotFindAndSetsTheRegionOfANewOne() {
        // Reader name and address that the shadows do not know, so the link attempt ends in
        // "failed" after "CONNECTING".
        Intent connectTo = new Intent("eu.ralvoza.readservice.actions.ACTION_CMD").setPackage(app.getPackageName())
                .putExtra("CMD_KEY", 11).putExtra("DEV_NAME", "RFD8500 99").putExtra("EXT_2", "00:06:66:00:99:99");
        app.sendBroadcast(connectTo);
        run();
        assertEquals(Arrays.asList("message CONNECTING", "failed"), events);

        // With the region forgotten, the reader counts as new: the first connect ends in
        // "disconnected". The next one (events 2 and 3) connects.
        RFIDReader.forgetRegion();
        events.clear();
        connect();
        assertEquals(Arrays.asList("message CONNECTING", "disconnected"), events);
        // Robolectric hands out one socket, closed now: the new link gets a new one
        ShadowBluetoothDevice.reset();
        connect();
        assertEquals("connected RFD8500 17123", events.get(3));
    }
}
