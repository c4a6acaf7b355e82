/*
 * Each test pairs the machine in one of two ways, starts a fresh BluetoothService with start, and
 * waits with await while the receiver from setUp collects broadcasts. Classic pairing gives the
 * machine a shadow RFCOMM socket to serve. LE pairing makes every GATT connection the app opens
 * carry the machine's service and callback and, 100 ms later on its own thread, a connection state
 * change. tearDown destroys the service and waits until only threads alive before the test remain,
 * so no thread of one test can connect to the next test's device.
 */
package eu.ralvoza.mobiscan.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.Launch;
import eu.ralvoza.mobiscan.ui.BaseBluetoothActivity;
import eu.ralvoza.mobiscan.ui.FusionPreparationTopActivity;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeMessageBuilder;
import weldingmachine.ExtensionCable;
import weldingmachine.WeldingMachine;

/** The link to the welding machine stand-in over classic SPP and over BLE, through BluetoothService. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /**
     * Prefix of both the broadcast actions and their extra keys: an extra is read as ACTION +
     * action + "." + name.
     */
    private static final String ACTION = "gf.eu.aton.bluetooth.intent.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final WeldingMachine machine = new WeldingMachine();
    /**
     * Copy-on-write lists, so they can be iterated while other threads append; the GATT
     * interceptor may run off the test thread.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    private final List<BluetoothGatt> gatts = new CopyOnWriteArrayList<>();
    private BluetoothDevice device;
    /**
     * The thread that serve returned for the current socket;
     * classicLinkLostIsRetriedAndStopsWhenAsked interrupts it to drop the link.
     */
    private Thread serving;
    /**
     * Kept so that tearDown can destroy it; tests that destroy it themselves set it to null so it
     * is not destroyed twice.
     */
    private ServiceController<BluetoothService> service;
    /** How many GATT connections the machine refuses with a GATT error before it accepts. */
    private int refusals;
    /** The search threads alive before this test. */
    private Set<Thread> others;

    @Before
    public void setUp() {
        // Taken before anything of this test runs, as the baseline that tearDown compares against.
        others = searchThreads();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        IntentFilter filter = new IntentFilter(ACTION + "bluetoothGetNewMsg");
        filter.addAction(ACTION + "bluetoothStatusDidChange");
        filter.addAction(ACTION + "bluetoothStatusDidConnectionFailed");
        // Records every status, failure and message broadcast in arrival order; extras and
        // messages then read them back by action.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() throws Exception {
        // A null service means the test has already destroyed it; either way the await below fails
        // the test if new search threads are still alive after 20 seconds.
        if (service != null) service.destroy();
        // the search threads of this test see searchStarted go false, and end, before the next test pairs its machine
        await(() -> others.containsAll(searchThreads()));
    }

    /** The host's part: pairs the machine under {@code name}, behind a shadow RFCOMM socket. */
    private void pairClassic(String name) throws Exception {
        pair(name);
        serveSocket();
    }

    private void serveSocket() throws Exception {
        // a fresh socket: the app closes the one of a lost link
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // serve returns the thread that answers on this socket, kept so that a test can end it.
        serving = machine.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
    }

    /** The host's part: pairs the machine as a BLE device; it accepts each GATT connection that the app opens. */
    private void pairLE(String name) {
        pair(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // The interceptor runs once per connectGatt, so each reconnection adds a new entry to
        // gatts; the shadow's callback is replaced by the one serveLE builds from the app's
        // callback.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.addDiscoverableService(WeldingMachine.gattService());
            shadow.setGattCallback(machine.serveLE(gatt, shadow.getGattCallback()));
            gatts.add(gatt);
            // The state change comes 100 ms later on a new thread, after connectGatt has returned
            // to the app.
            new Thread(() -> {
                sleep(100);
                // Post-decrement: with refusals at 1, the first connection reads 1 and is refused
                // with status 133 and state CONNECTING, and the second reads 0 and connects with
                // GATT_SUCCESS; from then on the count is negative and no connection is refused.
                boolean refuse = refusals-- > 0;
                linkChange(gatt, refuse ? 133 : BluetoothGatt.GATT_SUCCESS, refuse ? BluetoothProfile.STATE_CONNECTING : BluetoothProfile.STATE_CONNECTED);
            }).start();
        });
    }

    /** The machine's side of a GATT link changes (told to this link only, as a real stack does). */
    private static void linkChange(BluetoothGatt gatt, int status, int newState) {
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, status, newState);
    }

    private void pair(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Always the same address, so every helper and interceptor refers to one device, and it is
        // the only bonded one.
        device = adapter.getRemoteDevice(WeldingMachine.ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    private BluetoothService start() {
        // Both create and startCommand run here, whereas Launch only creates the service and waits
        // for the app's start request.
        service = Robolectric.buildService(BluetoothService.class, new Intent(app, BluetoothService.class)).create().startCommand(0, 1);
        return service.get();
    }

    private void await(BooleanSupplier condition) {
        // Polls for up to 20 seconds, idling the main looper every 50 ms so that callbacks and
        // broadcasts posted there run; the final assert reads the condition again, so a timeout
        // fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Wrapped as unchecked so that lambdas and the interceptor thread can call it.
            throw new RuntimeException(e);
        }
    }

    private List<String> extras(String action, String extra) {
        List<String> values = new CopyOnWriteArrayList<>();
        for (Intent intent : broadcasts) {
            // String.valueOf turns a missing extra into "null" instead of throwing, and each
            // matching broadcast adds one entry, so repeats are kept.
            if (intent.getAction().equals(ACTION + action)) values.add(String.valueOf(intent.getExtras().get(ACTION + action + "." + extra)));
        }
        return values;
    }

    /** The search threads of the BluetoothService instances, alive now. */
    private static Set<Thread> searchThreads() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Matched by class name: only threads whose class is nested in BluetoothService, named
        // BluetoothService$..., count, and plain Threads running its Runnables do not match.
        threads.removeIf(thread -> !thread.getClass().getName().startsWith(BluetoothService.class.getName() + "$"));
        return threads;
    }

    private List<String> messages() {
        return extras("bluetoothGetNewMsg", "msg");
    }

    private void exchange(BluetoothService bluetooth) {
        // The answer is registered before the link is up, so it is ready whenever the request
        // arrives.
        machine.hold("<A001>", "<A001>0001,12.06.2024,10:15,MSA 4.0,fusion ok</A001>");
        await(() -> bluetooth.getState() == ConnectionState.STATE_CONNECTED);
        assertTrue(extras("bluetoothStatusDidChange", "status").contains("3"));

        // A plain send is checked by its answer arriving as a message broadcast; the checked send
        // is checked only by the machine having received it.
        bluetooth.sendMessage("<A001>");
        await(() -> messages().contains("<A001>0001,12.06.2024,10:15,MSA 4.0,fusion ok</A001>"));
        bluetooth.sendMessageChecked("<A999>");
        await(() -> machine.received().contains("<A999>"));
    }

    @Test
    public void classicLinkConnectsAndExchangesFrames() throws Exception {
        pairClassic(WeldingMachine.NAME);
        exchange(start());
    }

    @Test
    public void bleLinkConnectsAndExchangesFrames() {
        pairLE(WeldingMachine.NAME);
        BluetoothService bluetooth = start();
        exchange(bluetooth);
        // the app enables the indications and greets the machine on connecting
        assertEquals("<A999>", machine.received().get(0));
        // a command longer than one 20-byte packet reaches the machine whole
        String barcodes = "<op>177797282424200003806566000006</op><jc>JOB-42</jc>";
        // The frame is longer than one packet, so it arrives split; the machine's received pieces
        // are joined before searching for it whole.
        bluetooth.sendMessage(barcodes);
        await(() -> String.join("", machine.received()).contains(barcodes));
    }

    @Test
    public void classicLinkLostIsRetriedAndStopsWhenAsked() throws Exception {
        pairClassic(WeldingMachine.NAME);
        BluetoothService bluetooth = start();
        exchange(bluetooth);

        // the machine goes off and on again, offering a new socket
        Thread lost = serving;
        // The new socket is served first and only then is the old serving thread interrupted, so
        // the machine is already listening when the app reconnects.
        serveSocket();
        lost.interrupt();
        await(() -> extras("bluetoothStatusDidConnectionFailed", "msg").contains("Device connection was lost"));
        machine.hold("<B003>", "<B003>");
        // Sent again on every poll, since the reconnection may take several tries; it passes once
        // the answer is broadcast.
        await(() -> {
            bluetooth.sendMessage("<B003>");
            return messages().contains("<B003>");
        });

        // After destroy and an idle, the state must be back to none and the static autoConnect
        // flag off, so no further retry follows.
        service.destroy();
        service = null;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionState.STATE_NONE, bluetooth.getState());
        assertFalse(BluetoothService.autoConnect);
    }

    @Test
    public void serviceStartedAgainAtOnceEndsTheSearchOfTheDestroyedOne() throws Exception {
        pairClassic(WeldingMachine.NAME);
        // Threads that were already alive are removed, leaving only the search threads of the
        // instance started below.
        Set<Thread> others = searchThreads();
        start();
        Set<Thread> search = searchThreads();
        search.removeAll(others);
        // the app is closed and opened again
        service.destroy();
        // Started again at once, before the old threads can end; the await checks that the old
        // threads die, not the new instance's state.
        start();
        await(() -> search.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void bleLinkLostIsRetriedAndStopsWhenAsked() {
        pairLE(WeldingMachine.NAME);
        BluetoothService bluetooth = start();
        await(() -> bluetooth.getState() == ConnectionState.STATE_CONNECTED);

        // Only the first GATT is told it disconnected; the interceptor accepts the app's next
        // connectGatt, so gatts must reach 2 with the link up again.
        linkChange(gatts.get(0), BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        await(() -> extras("bluetoothStatusDidConnectionFailed", "msg").contains("Device connection was lost"));
        await(() -> gatts.size() == 2 && bluetooth.getState() == ConnectionState.STATE_CONNECTED);

        service.destroy();
        service = null;
        shadowOf(Looper.getMainLooper()).idle();
        // The reconnected GATT, not the first one, must have been closed by destroy.
        assertTrue(shadowOf(gatts.get(1)).isClosed());
        assertEquals(ConnectionState.STATE_NONE, bluetooth.getState());
    }

    @Test
    public void bleDailyDownloadIsCountedForTheHomeScreen() {
        // commit is synchronous, so the flag is stored before the service starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("check_download", true).commit();
        String daily = "<A00X>0002:MSA 4.0:header:X\nline\n\nrow 1\nrow 2\nfooter</A00X>";
        machine.hold("<A00X>", daily);
        pairLE(WeldingMachine.NAME);
        BluetoothService bluetooth = start();
        await(() -> bluetooth.getState() == ConnectionState.STATE_CONNECTED);

        bluetooth.sendMessage("<A00X>");
        await(() -> messages().contains(daily));
        // frameLE gives the byte string the machine sends for this frame; sharedInitialByte must
        // equal its length and sharedChars that length rounded up to whole 20-byte packets, e.g.
        // 65 bytes gives (65 + 19) / 20 * 20 = 80.
        int frameBytes = WeldingMachine.frameLE(daily).length();
        assertEquals(frameBytes, app.getSharedPreferences("shared_chars", 0).getInt("sharedInitialByte", 0));
        assertEquals((frameBytes + 19) / 20 * 20, app.getSharedPreferences("shared_chars", 0).getInt("sharedChars", 0));
    }

    @Test
    public void bleTopDataLoggerAndMonitorRequest() throws Exception {
        // The flag is static, so it is cleared first; the later assertion then proves that this
        // test's <C002> set it.
        FusionPreparationTopActivity.monitorRequested = false;
        // Paired under a TOP- name instead of WeldingMachine.NAME.
        pairLE("TOP-0001");
        BluetoothService bluetooth = start();
        await(() -> bluetooth.getState() == ConnectionState.STATE_CONNECTED);

        String logger = "<A004>0,120,215,0;1,118,216,0;2,117,216,0;3,116,217,0;4,115,217,0</A004>";
        machine.send(logger);
        await(() -> messages().contains(logger));
        // The whole framed logger must be counted in totalBytes.
        assertEquals(WeldingMachine.frameLE(logger).length(), BluetoothHelper.totalBytes);
        // the download's progress in percent of its packets, for this download and a later one
        assertEquals("100", BluetoothHelper.progressPercent);
        machine.send("<C002>");
        await(() -> messages().contains("<C002>"));
        assertTrue(FusionPreparationTopActivity.monitorRequested);
        // frames after a data logger still come through
        machine.send("<B003>");
        await(() -> messages().contains("<B003>"));
        machine.send(logger);
        assertEquals("100", BluetoothHelper.progressPercent);
    }

    @Test
    public void bleExtensionCableBatteryIsAnsweredOnEveryRequest() throws Exception {
        // The extension cable's address gets its own interceptor, which only offers a battery
        // service reporting "085".
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ExtensionCable.ADDRESS)).setGattConnectionInterceptor(
                gatt -> shadowOf(gatt).addDiscoverableService(ExtensionCable.batteryService("085")));
        pairLE(WeldingMachine.NAME);
        BluetoothService bluetooth = start();
        await(() -> bluetooth.getState() == ConnectionState.STATE_CONNECTED);
        PrefsStore settings = PrefsStore.getInstance(app);
        // The extension is switched on in PrefsStore before the barcode message is built from the
        // same settings.
        settings.setExtension(true);
        bluetooth.sendMessage(new BarcodeMessageBuilder(settings, true).buildBarcodeMessage());

        // Each S001 from the machine must be answered with the cable's battery value in an <ec>
        // element; the received list is cleared between rounds, so each await sees only the new
        // answer.
        machine.send("S001");
        await(() -> machine.received().contains("<ec>085</ec>"));
        machine.received().clear();
        machine.send("S001");
        await(() -> machine.received().contains("<ec>085</ec>"));
        // the next barcode message asks for the cable again
        bluetooth.sendMessage(new BarcodeMessageBuilder(settings, true).buildBarcodeMessage());
        machine.received().clear();
        machine.send("S001");
        await(() -> machine.received().contains("<ec>085</ec>"));
    }

    /** A Bluetooth stack that cannot create the RFCOMM socket (Android throws IOException, e.g. while Bluetooth turns off). */
    @Implements(BluetoothDevice.class)
    public static class SocketNotCreated extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            throw new IOException("socket not created");
        }
    }

    @Test
    @Config(shadows = SocketNotCreated.class)
    public void classicSocketNotCreatedIsReported() {
        pair(WeldingMachine.NAME);
        start();
        await(() -> extras("bluetoothStatusDidConnectionFailed", "msg").contains("Unable to connect device"));
    }

    @Test
    public void deviceWithoutInterfacePrefixIsNotConnected() throws Exception {
        // The socket is served as usual, so only the device name keeps the app from connecting.
        pairClassic("Headset-0001");
        BluetoothService bluetooth = start();
        await(() -> extras("bluetoothStatusDidChange", "status").contains("0"));
        // idle or listening, as the search goes on: never connecting to it
        assertTrue(bluetooth.getState().getValue() < ConnectionState.STATE_CONNECTING.getValue());
        assertFalse(device.createRfcommSocketToServiceRecord(UUID.randomUUID()).isConnected());
    }

    @Test
    public void machineWhoseInterfaceTypeHasNoCableRefusesTheExtension() throws Exception {
        // the launcher's machine, MSA-0001: an interface of type C, which the screens allow no extension cable
        BaseBluetoothActivity home = Launch.start();
        // Handed to this test's field so that tearDown destroys the service that Launch started.
        service = Launch.service;
        assertEquals(WeldingMachine.NAME, home.getBluetoothInfo());
        assertFalse(home.isBtInterfaceTypeA() || home.isBtInterfaceTypeB());
    }

    @Test
    public void bleGattErrorIsReportedAndRetried() {
        // One refusal: the first GATT connection reports an error, the second is accepted, so
        // exactly two GATT objects exist.
        refusals = 1;
        pairLE(WeldingMachine.NAME);
        BluetoothService bluetooth = start();
        await(() -> extras("bluetoothStatusDidConnectionFailed", "msg").contains("Unable to connect device"));
        await(() -> bluetooth.getState() == ConnectionState.STATE_CONNECTED);
        assertEquals(2, gatts.size());
    }

    @Test
    public void bleBusyWriteIsSentLater() {
        pairLE(WeldingMachine.NAME);
        BluetoothService bluetooth = start();
        await(() -> bluetooth.getState() == ConnectionState.STATE_CONNECTED);

        // 201 makes the next characteristic write report the busy status and 0 lets writes
        // succeed; the first send meets the busy result, and both commands must still reach the
        // machine, the first one later.
        shadowOf(gatts.get(0)).setWriteCharacteristicResult(201);
        bluetooth.sendMessage("<A001>");
        shadowOf(gatts.get(0)).setWriteCharacteristicResult(0);
        bluetooth.sendMessage("<A00X>");
        await(() -> machine.received().contains("<A00X>"));
        assertTrue(machine.received().contains("<A001>"));
    }
}
