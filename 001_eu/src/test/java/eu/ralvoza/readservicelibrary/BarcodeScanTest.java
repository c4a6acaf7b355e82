package eu.ralvoza.readservicelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.mellerix.barcode.ReaderManagerAPI;
import com.intermec.aidc.VirtualWedge;
import com.mellerix.clbarcodeservice.MainService;

import eu.ralvoza.chiperlab.BarcodeService_ChiperLab;
import eu.ralvoza.cn51service.BarcodeService_CN51;
import eu.ralvoza.denso_bht1600.BarcodeService_BHT1600;
import eu.ralvoza.honeywell.BarcodeService_Honeywell;
import eu.ralvoza.m3service.BarcodeService_M3;
import eu.ralvoza.readUtils.barcode.BrcData;
import eu.ralvoza.readUtils.barcode.BrcManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each handheld's scanner, from the client library's commands to the read that reaches its listener. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    /**
     * dataWedge broadcasts this action, and the Zebra tests expect reads arriving under it to
     * reach the listener.
     */
    private static final String DATAWEDGE_OUTPUT = "eu.ralvoza.readservice.actions.BARCODE_ZEBRA";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by service class name. runServices adds an entry on the first start and removes it on
     * a stop, and assertRead compares the key set against the one expected service.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Every manager that listen creates adds into this same list, so reads from several clients
     * collect here together.
     */
    private final List<BrcData> reads = new ArrayList<>();
    /**
     * Incremented before each startCommand, so every start within a test gets a distinct id.
     */
    private int startId;

    @Test
    public void honeywellReleasesTheScannerOnDisposeAndDestroy() throws Exception {
        ShadowBuild.setManufacturer("Honeywell");
        BrcManager manager = scan(() -> com.honeywell.aidc.BarcodeReader.putBarcode("4006381333931", "d"));
        assertRead(BarcodeService_Honeywell.class, "4006381333931", "EAN13", BrcData.BarcodeType.EAN13);

        // disposeService queues a stop, and runServices destroys the service and drops it from the
        // map, so the next start builds a new one.
        BrcManager.disposeService(app); // a new service claims the scanner only once the old one released it
        runServices();
        // Cleared here because assertRead expects exactly one read.
        reads.clear();
        manager.registerListener();
        com.honeywell.aidc.BarcodeReader.putBarcode("96385074", "D");
        manager.startScan();
        runServices();
        assertRead(BarcodeService_Honeywell.class, "96385074", "EAN8", BrcData.BarcodeType.EAN8);

        // Destroyed without a stop intent, as the system would do. Removing the entry makes the
        // next start create a new controller.
        services.remove(BarcodeService_Honeywell.class.getName()).destroy(); // the system ends the service
        reads.clear();
        manager.registerListener();
        com.honeywell.aidc.BarcodeReader.putBarcode("4006381333931", "d");
        manager.startScan();
        runServices();
        assertRead(BarcodeService_Honeywell.class, "4006381333931", "EAN13", BrcData.BarcodeType.EAN13);
        BrcManager.disposeService(app);
        runServices();
    }

    @Test
    public void cn51StripsTheGs1PrefixAndRestoresTheWedgeOnDispose() throws Exception {
        ShadowBuild.setDevice("catalina");
        BrcManager manager = scan(() -> com.intermec.aidc.BarcodeReader.putBarcode("]C1(01)04012345123456", "GS1_128"));
        assertRead(BarcodeService_CN51.class, "(01)04012345123456", "GS1_128", BrcData.BarcodeType.EAN128);

        // After this second enable, dispose must still leave no service running and the
        // VirtualWedge enabled.
        manager.enableReader(); // enabled again while the wedge is off
        runServices();
        BrcManager.disposeService(app);
        runServices();
        assertTrue(services.isEmpty());
        assertTrue(new VirtualWedge().isEnabled());
        Intent feedback = last("eu.ralvoza.readservice.actions.ACTION_FEEDBACK");
        // The default of true means the check passes only if the extra is present and false.
        assertEquals(false, feedback.getBooleanExtra("BIND_OK", true));
    }

    @Test
    public void m3() throws Exception {
        ShadowBuild.setManufacturer("M3 Mobile");
        // The trailing null and newline are expected to be cut from the value, and the reply
        // should carry an empty raw type with type UNKNOWN.
        scan(() -> com.m3.scannerlib.Barcode.putBarcode("12345null\n", 3));
        assertRead(BarcodeService_M3.class, "12345", "", BrcData.BarcodeType.UNKNOWN);
    }

    @Test
    public void cipherLab() throws Exception {
        ShadowBuild.setDevice("Mercury");
        // The vendor service must be bindable before the scan, otherwise the ChiperLab service has
        // nothing to talk to.
        runVendorService();
        scan(() -> MainService.putBarcode("AB-123", "Code 39"));
        assertRead(BarcodeService_ChiperLab.class, "AB-123", "Code 39", BrcData.BarcodeType.CODE39);

        // A second ReaderManagerAPI instance is created through a context whose unbindService
        // throws. Dispose must still unbind the app's own connection, exactly once.
        ReaderManagerAPI.GetInstance(new ContextWrapper(app) { // another component, which bound nothing
            @Override
            public void unbindService(ServiceConnection conn) {
                throw new IllegalArgumentException("Service not registered: " + conn);
            }
        });
        BrcManager.disposeService(app);
        runServices();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void bht1600LogsADecodeError() throws Exception {
        ShadowBuild.setDevice("BHT1600");
        ShadowBuild.setManufacturer("MelleRix");
        runVendorService();
        BrcManager manager = scan(() -> MainService.putBarcode("QR text", "QR Code"));
        assertRead(BarcodeService_BHT1600.class, "QR text", "QR Code", BrcData.BarcodeType.QRCODE);

        manager.startScan();
        runServices();
        assertEquals("no barcode under the scanner", ShadowLog.getLogsForTag("BarcodeService_BHT1600").get(0).msg);
        BrcManager.disposeService(app);
        runServices();
    }

    @Test
    public void bht1600WithoutItsBarcodeServiceSendsTheFailure() throws Exception {
        // No vendor service is registered here, so only listening is needed. The failure should
        // then come back as an EXCEPTION broadcast naming the tag and carrying a
        // NullPointerException stack trace.
        ShadowBuild.setDevice("BHT1600");
        ShadowBuild.setManufacturer("MelleRix");
        listen(null);
        Intent exception = last("eu.ralvoza.readservice.actions.EXCEPTION");
        assertEquals("BarcodeService_BHT1600", exception.getStringExtra("TAG"));
        assertTrue(exception.getStringExtra("STACK_TRACE").contains("NullPointerException"));
    }

    @Test
    public void zebraThroughDataWedge() throws Exception {
        ShadowBuild.setManufacturer("Zebra Technologies");
        scan(() -> { });
        Intent trigger = last("com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER");
        assertEquals("START_SCANNING", trigger.getStringExtra("com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER"));

        // The label type LABEL-TYPE-CODE128 is expected to arrive as raw type CODE128.
        dataWedge("0123456789", "LABEL-TYPE-CODE128");
        assertRead(null, "0123456789", "CODE128", BrcData.BarcodeType.CODE128);
    }

    @Test
    public void cleaningRewritesOrDiscardsARead() throws Exception {
        ShadowBuild.setManufacturer("Zebra Technologies");
        listen(read -> read.getReadValue().startsWith("X") ? read.getReadValue().substring(1) : "");
        dataWedge("X42", "LABEL-TYPE-EAN8");
        assertRead(null, "42", "EAN8", BrcData.BarcodeType.UNKNOWN);
        assertEquals("X42", ((BrcData.ReadDataCleaning) reads.get(0)).getOriginalReadValue());

        reads.clear();
        dataWedge("42", "LABEL-TYPE-EAN8");
        assertEquals(Collections.emptyList(), reads);

        // Two managers now share reads. Only the one without cleaning adds an entry, so the list
        // holds one plain BrcData.
        listen(null); // a second client, without cleaning, gets the read as it is; the first still discards it
        dataWedge("42", "LABEL-TYPE-EAN8");
        assertEquals(1, reads.size());
        assertFalse(reads.get(0) instanceof BrcData.ReadDataCleaning);
    }

    @Test
    public void routersStayStillForAnotherDeviceOrAnUnknownCommand() throws Exception {
        // With no manufacturer or device set, a scan must start no service and send no DataWedge
        // trigger.
        scan(() -> { });
        assertTrue(services.isEmpty());
        assertEquals(null, last("com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER"));

        ShadowBuild.setManufacturer("Honeywell");
        // Command 9 on a Honeywell device must also start nothing.
        app.sendBroadcast(new Intent("eu.ralvoza.readservice.actions.ACTION_CMD").putExtra("CMD_KEY", 9));
        runServices();
        assertTrue(services.isEmpty());
    }

    /** A client listens, a barcode is put into the device's stand-in, the client scans. */
    private BrcManager scan(Runnable putBarcode) throws Exception {
        // The order matters: the listener is registered before the barcode is placed, and the
        // barcode is placed before startScan.
        BrcManager manager = listen(null);
        putBarcode.run();
        manager.startScan();
        runServices();
        return manager;
    }

    /**
     * Each call builds a new manager feeding the shared reads list; a null cleaning function means
     * reads arrive unchanged.
     */
    private BrcManager listen(BrcManager.ReadCleaning cleaning) throws Exception {
        BrcManager manager = new BrcManager(app, reads::addAll, cleaning);
        manager.registerListener();
        runServices();
        return manager;
    }

    /** The device's part: DataWedge sends the read that its profile outputs as a broadcast. */
    private void dataWedge(String data, String labelType) {
        app.sendBroadcast(new Intent(DATAWEDGE_OUTPUT)
                .putExtra("com.motorolasolutions.emdk.datawedge.data_string", data)
                .putExtra("com.motorolasolutions.emdk.datawedge.label_type", labelType));
        // Idling runs the receivers, so the read has arrived before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's part: the vendor barcode service is installed and can be bound. */
    private void runVendorService() {
        MainService vendor = Robolectric.buildService(MainService.class).create().get();
        ComponentName service = new ComponentName("com.mellerix.clbarcodeservice", MainService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app).setComponentNameAndServiceForBindService(service, vendor.onBind(null));
    }

    /** The host's part: runs the services that the app starts and stops, as Android does. */
    private void runServices() throws ClassNotFoundException {
        // The first idle lets queued broadcasts record their service starts. The last idle
        // delivers whatever onStartCommand or onDestroy posted.
        ShadowApplication shadow = shadowOf(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Each start gets the controller for its class, created on first sight, and is then
        // started with the next startId.
        for (Intent i; (i = shadow.getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (!app.getPackageName().equals(i.getComponent().getPackageName())) {
                continue; // the vendor service, bound by the app, is the device's
            }
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
            }
            services.get(name).withIntent(i).startCommand(0, ++startId);
        }
        // Stops are processed after all starts, so a service started and stopped in the same round
        // is created and then destroyed.
        for (Intent i; (i = shadow.getNextStoppedService()) != null; ) {
            services.remove(i.getComponent().getClassName()).destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertRead(Class<?> service, String value, String rawType, BrcData.BarcodeType type) {
        // A null service means no app service may be running at all, as on the DataWedge path.
        assertEquals(service == null ? List.of() : List.of(service.getName()), new ArrayList<>(services.keySet()));
        assertEquals(1, reads.size());
        assertEquals(value, reads.get(0).getReadValue());
        assertEquals(rawType, reads.get(0).getBarcodeRawType());
        assertEquals(type, reads.get(0).getBarcodeType());
    }

    /**
     * Returns the most recent broadcast with this action, or null when none was sent.
     */
    private Intent last(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }
}
