package eu.ralvoza.tslrfid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import eu.ralvoza.readServiceApp.testrfid.TestActivity;
import eu.ralvoza.readUtils.rfid.ReaderConfig;
import eu.ralvoza.readUtils.rfid.RfManager;
import eu.ralvoza.readservicelibrary.R;
import eu.ralvoza.readservicelibrary.rfid.RfChain;
import eu.ralvoza.readservicelibrary.rfid.ui.AntennaPowerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TslRfidTest extends RfChain {

    @Override
    protected String readerName() {
        // Contains no RFD8500, so ZebraRfLocalEventReceiver does not claim it; the last test uses
        // an RFD8500 name for another reader.
        return "EU-1128 001";
    }

    @Override
    protected Class<? extends Service> serviceClass() {
        return TslService.class;
    }

    @Test
    public void connectsThroughThePickerShowsTheReaderAndReconnectsToTheLast() {
        connect();
        assertEquals(Arrays.asList("message CONNECTING", "connected EU-1128 001"), events);
        assertEquals(80, status.batteryLevel);
        assertEquals(29, status.maxPwr);
        View shown = notification();
        assertEquals("EU-1128 001", ((TextView) shown.findViewById(R.id.ntf_device)).getText().toString());
        assertEquals("80 %", ((TextView) shown.findViewById(R.id.ntf_battery)).getText().toString());
        // The view is measured at exactly 720 px wide with unbounded height and then laid out, so
        // getLeft and getRight hold real positions.
        shown.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        shown.layout(0, 0, 720, shown.getMeasuredHeight());
        // Each child must start strictly to the right of the previous child's right edge, so
        // neighbours neither touch nor overlap.
        for (int i = 1; i < ((ViewGroup) shown).getChildCount(); i++) // each label and value reads apart
            assertTrue(((ViewGroup) shown).getChildAt(i).getLeft() > ((ViewGroup) shown).getChildAt(i - 1).getRight());

        RfManager.disconnect(app);
        run();
        // Robolectric hands out one socket, closed now: the new link gets a new one
        ShadowBluetoothDevice.reset();
        // Uses the saved reader, so no picker is involved and the same name reconnects.
        RfManager.connectToLastReader(app);
        run();
        assertEquals(Arrays.asList("message CONNECTING", "connected EU-1128 001", "disconnected",
                "message CONNECTING", "connected EU-1128 001"), events);
    }

    @Test
    public void triggerReadsTheTagsWithTheConfiguredAlertThroughTheRegexFilterAndTheEpcToFindUntilReset() {
        connect();
        AsciiCommander.putTagInField("E2000001", "CAFE", -60);
        AsciiCommander.putTagInField("3000AAAA", "BEEF", -37);
        events.clear();
        AsciiCommander.pressTrigger();
        run();
        assertEquals(Arrays.asList("tags E2000001 3000AAAA", "trigger true", "trigger false"), events);

        ReaderConfig alarm = new ReaderConfig();
        alarm.setAlarmOnInventory(true);
        RfManager.setReaderConfig(app, alarm);
        RfManager.setEpcFilters(app, "E2.*");
        run();
        AsciiCommander.pressTrigger();
        run();
        assertEquals("tags E2000001", events.get(3));
        assertEquals(TriState.YES, AsciiCommander.getUseAlert());

        RfManager.setEpcToFind(app, "3000");
        run();
        AsciiCommander.pressTrigger();
        run();
        assertEquals("tags 3000AAAA", events.get(6));
        assertEquals(100, tags.get(0).getPercentage());

        RfManager.resetReader(app);
        run();
        events.clear();
        AsciiCommander.pressTrigger();
        run();
        assertEquals("tags E2000001 3000AAAA", events.get(0));
    }

    @Test
    public void readsUserDataOfTheTagToFindAndTheSledBarcodeAlsoAfterAReset() {
        connect();
        AsciiCommander.putTagInField("E2000001", "CAFE0102", -60);
        AsciiCommander.putTagInField("3000AAAA", "BEEF", -40);
        AsciiCommander.presentBarcode("8001234567890");
        // With E2 as the EPC to find, the user-data scan is expected to return only E2000001, with
        // the two bytes CA FE out of its CAFE0102.
        RfManager.setEpcToFind(app, "E2");
        run();
        events.clear();
        RfManager.scanForUserDataContent(app);
        run();
        assertEquals("tags E2000001", events.get(0));
        assertArrayEquals(new byte[]{(byte) 0xCA, (byte) 0xFE}, tags.get(0).getReadData());

        RfManager.scanForBarcodeRead(app);
        run();
        assertEquals("barcode 8001234567890", events.get(1));

        // No run follows the reset before the next command. The barcode must still arrive as the
        // only new event after index 1.
        RfManager.resetReader(app);
        AsciiCommander.presentBarcode("8009876543210");
        RfManager.scanForBarcodeRead(app);
        run();
        assertEquals(Arrays.asList("barcode 8009876543210"), events.subList(2, events.size()));
    }

    @Test
    public void writesANewEpcAndReportsAFailedWrite() throws InterruptedException {
        connect();
        AsciiCommander.putTagInField("E2000001", "", -60);
        RfManager.writeEPC(app, "E2000001", "AB000002");
        run();
        // The write runs on the reader's own thread, so each round presses the trigger until the
        // new EPC shows up in a read.
        await(() -> {
            AsciiCommander.pressTrigger();
            return events.contains("tags AB000002");
        });
        assertTrue(events.contains("tags AB000002"));

        // Drains the events left over from the await loop before clearing, so only the write
        // messages that follow are counted.
        run();
        events.clear();
        // A value that is not hex fails at once with one WRITE_EPC message. The over-long value
        // and the filter that matches no tag each add one more message, but only after waiting.
        RfManager.writeEPC(app, "AB", "not hex");
        run();
        assertEquals(Arrays.asList("message WRITE_EPC"), events);

        RfManager.writeEPC(app, "AB", "AB000002FFFF");
        await(() -> events.size() > 1);
        assertEquals(Arrays.asList("message WRITE_EPC", "message WRITE_EPC"), events);

        RfManager.writeEPC(app, "FF", "AB000003"); // no tag in range matches the filter
        await(() -> events.size() > 2);
        assertEquals(Arrays.asList("message WRITE_EPC", "message WRITE_EPC", "message WRITE_EPC"), events);
    }

    @Test
    public void setsThePowerFromTheDialogAndReportsTheStatus() {
        connect();
        AsciiCommander.setBatteryLevel(35);
        RfManager.setAntennaPower(app, 20);
        RfManager.requestStatusUpdate(app);
        run();
        assertEquals(20, status.currentPwr);
        assertEquals(35, status.batteryLevel);
        assertEquals("35 %", ((TextView) notification().findViewById(R.id.ntf_battery)).getText().toString());

        RfManager.setRequestAntennaPowerManager(app);
        run();
        Intent shown = shadowOf(app).getNextStartedActivity();
        AntennaPowerDialog dialog = Robolectric.buildActivity(AntennaPowerDialog.class, shown).setup().get();
        SeekBar seekBar = dialog.findViewById(R.id.pow_seekBar);
        // With power at 20, the dialog opens at progress 10. The test expects progress 19 to set
        // 29, the maximum, shown as 100 %.
        assertEquals(10, seekBar.getProgress());
        seekBar.setProgress(19);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself, as
        // releasing a finger would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        run();
        assertEquals("100 %", ((TextView) dialog.findViewById(R.id.pow_percentage)).getText().toString());
        assertEquals(29, status.currentPwr);
    }

    @Test
    public void testScreenSendsEachCommandOfItsButtonsAndListsTheEvents() {
        connect();
        // The screen reports the current status on start, so its first listed message is
        // onStatusChanged.
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        run();
        ListView messages = screen.findViewById(eu.ralvoza.readServiceApp.R.id.msg_list);
        assertEquals("onStatusChanged", messages.getAdapter().getItem(0));

        ((EditText) screen.findViewById(eu.ralvoza.readServiceApp.R.id.antenna_pwr_value)).setText("20");
        // Drops earlier broadcasts so that only the buttons' commands are counted; a broadcast
        // without CMD_KEY would show as -1.
        shadowOf(app).clearBroadcastIntents();
        List<Integer> sent = new ArrayList<>();
        clickButtons(screen.findViewById(android.R.id.content));
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            sent.add(intent.getIntExtra("CMD_KEY", -1));
        // The commands come out in the order clickButtons visits the buttons.
        assertEquals(Arrays.asList(10, 12, 13, 21, 29, 14, 20, 17, 25, 24, 28), sent);
    }

    /** The service's notification as it shows. */
    private View notification() {
        // Id 12 is the one the service posts under. Applying contentView inflates the view exactly
        // as it shows.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12);
        return notification.contentView.apply(app, null);
    }

    /**
     * Clicks buttons depth-first in child order, which is layout order.
     */
    private static void clickButtons(View view) {
        if (view instanceof Button)
            view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                clickButtons(((ViewGroup) view).getChildAt(i));
    }

    @Test
    public void dropsCommandsForAnotherReaderAndThePowerDialogWithoutAReader() {
        // Command 11 carries another reader's name with this reader's address. It must not start
        // TslService, so service stays null.
        Intent other = new Intent("eu.ralvoza.readservice.actions.ACTION_CMD").setPackage(app.getPackageName())
                .putExtra("CMD_KEY", 11).putExtra("DEV_NAME", "RFD8500 1").putExtra("EXT_2", reader.getAddress());
        app.sendBroadcast(other);
        run();
        assertNull(service);

        // Command 28 with this reader's name but no connection: no dialog is started and a toast
        // is shown instead, and a dialog opened directly finishes at once.
        app.sendBroadcast(new Intent(other).putExtra("CMD_KEY", 28).putExtra("DEV_NAME", readerName()));
        run();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.pow_device_not_connected_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(Robolectric.buildActivity(AntennaPowerDialog.class).setup().get().isFinishing());
    }
}
