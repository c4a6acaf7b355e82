/*
 * Base class for reader tests. Before each test it makes one reader the only bonded device and
 * registers itself as the RfManager listener, recording each callback as a short string in events.
 * Subclasses name the reader and its service; connect goes through ConnectionActivity, and run
 * acts as the host for that service's starts. After each test the reader is disconnected, run is
 * called again, and the listener is removed.
 */
package eu.ralvoza.readservicelibrary.rfid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import eu.ralvoza.readUtils.barcode.BrcData;
import eu.ralvoza.readUtils.rfid.ReaderMessage;
import eu.ralvoza.readUtils.rfid.ReaderStatus;
import eu.ralvoza.readUtils.rfid.RfData;
import eu.ralvoza.readUtils.rfid.RfManager;
import eu.ralvoza.readUtils.rfid.TriggerState;
import eu.ralvoza.readservicelibrary.rfid.ui.ConnectionActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The client and the host around the RF chain: a paired reader, an IRfListener that records what reaches it, and
 * the host's part of running the service that the receivers start (every recorded start goes to one service).
 */
public abstract class RfChain implements RfManager.IRfListener {
    protected Application app;
    protected BluetoothDevice reader;
    protected ServiceController<? extends Service> service;
    /**
     * Synchronized because await polls it while the reader code adds events from its own threads.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    protected List<RfData> tags = new ArrayList<>();
    protected ReaderStatus status;

    protected abstract String readerName();

    protected abstract Class<? extends Service> serviceClass();

    /**
     * The single bonded device makes the picker's first row always this reader.
     */
    @Before
    public void pairReaderAndListen() {
        app = RuntimeEnvironment.getApplication();
        reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:06:66:00:11:28");
        shadowOf(reader).setName(readerName());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));
        RfManager.getInstance(app).setRfListener(app, this);
    }

    @After
    public void disconnect() {
        RfManager.disconnect(app);
        run();
        RfManager.getInstance(app).removeListener(app, this);
    }

    /** Connects through the picker, as command 10 opens it. */
    protected void connect() {
        RfManager.connect(app);
        // The next started activity is taken as the picker. Clearing afterwards keeps later checks
        // of started activities free of it.
        Intent picker = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        ConnectionActivity activity = Robolectric.buildActivity(ConnectionActivity.class, picker).setup().get();
        // Position 0 is the only bonded reader, so the tap sends internalConnectTo for it and
        // closes the picker.
        activity.getListView().performItemClick(null, 0, 0);
        run();
    }

    /** Runs the reader's service as the receivers start it, and delivers the broadcasts that follow. */
    protected void run() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Starts of other services are skipped. One controller is built on the first start and
        // reused, and every start is delivered with id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!intent.getComponent().getClassName().equals(serviceClass().getName()))
                continue;
            if (service == null)
                service = Robolectric.buildService(serviceClass(), intent).create();
            service.withIntent(intent).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for work the reader code runs on its own threads. */
    protected void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 700 times at 10 ms, about 7 seconds, calling run each round. It returns
        // quietly on timeout and leaves the verdict to the caller's assertion.
        for (int i = 0; i < 700 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            run();
        }
    }

    @Override
    public void onDeviceConnected(ReaderStatus status) {
        this.status = status;
        events.add("connected " + status.name);
    }

    @Override
    public void onDeviceDisconnected() {
        events.add("disconnected");
    }

    @Override
    public void onFailedConnection() {
        events.add("failed");
    }

    @Override
    public void onStatusChanged(ReaderStatus status) {
        this.status = status;
        events.add("status");
    }

    @Override
    public void onReaderMessageReceived(ReaderMessage message, Intent intent) {
        events.add("message " + message);
    }

    @Override
    public void onTagListRead(List<RfData> tags) {
        // Keeps the delivered list for later checks and records its EPCs in order, as in "tags
        // E2000001 3000AAAA".
        this.tags = tags;
        StringBuilder epcs = new StringBuilder("tags");
        for (RfData tag : tags)
            epcs.append(' ').append(tag.getEpc());
        events.add(epcs.toString());
    }

    @Override
    public void onRfBarcodeRead(List<BrcData> barcodes) {
        events.add("barcode " + barcodes.get(0).getReadValue());
    }

    @Override
    public void onTriggerStateChanged(TriggerState state) {
        events.add("trigger " + state.isPressed());
    }
}
