/*
 * Robolectric tests that push machine frames through WeldingMachine to the home, scan, monitor and
 * error screens, then check what those screens show, store and start. Each test begins with
 * newSession clearing the session singletons and reaches a screen through Launch.start, scanScreen
 * or monitor. Frames go in through send, which waits until the app has broadcast one more received
 * frame and then drains the main looper. Countdowns and timeouts run on the main looper's
 * simulated clock, which pass advances, while settle and await give background threads real time.
 * Activities the app opens are taken from the shadow's started-activity queue by started and next.
 */
package eu.ralvoza.mobiscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.fitting.label.CalibrationInfo;
import app.prefs.AbstractCountdown;
import app.prefs.FileManager;
import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.Launch;
import eu.ralvoza.mobiscan.R;
import weldingmachine.WeldingMachine;

/** The fusion and cooling monitor, the machine's error screens and the trace-app mode, against the machine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    /**
     * Class name of the activity the app starts to answer a trace-app request; started matches it
     * against each intent's component class name.
     */
    private static final String TRACE_APP = "com.gfps.traceapp.EntryMscanActivity";

    /** Each test starts a new app: the session singletons of the last one are dropped. */
    @Before
    public void newSession() throws Exception {
        // Every non-primitive static field of both stores is set to null, so the next getInstance
        // call builds objects bound to this test's application; primitive statics are skipped
        // because Field.set with null on a primitive field throws IllegalArgumentException.
        for (Class<?> store : new Class<?>[] {PrefsStore.class, FileManager.class}) {
            for (Field field : store.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** The machine sends a frame; the app's Bluetooth thread hands it to the screens that listen. */
    private static void send(String message) throws Exception {
        // The count is taken before sending so that the wait needs a strict increase; otherwise
        // any frame left over from earlier in the test would satisfy it at once.
        int before = framesIn();
        Launch.machine.send(message);
        // await fails the test if the app has not broadcast the frame within about five seconds.
        await(() -> framesIn() > before);
        // Receivers of the broadcast run on the main looper, so idling here lets the screens
        // update before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every broadcast the application has sent with an action ending in
     * "bluetoothGetNewMsg". The list only grows during a test, so the count is used only as a
     * before and after comparison.
     */
    private static int framesIn() {
        int frames = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction().endsWith("bluetoothGetNewMsg")) frames++;
        }
        return frames;
    }

    /**
     * Twenty rounds of 25 ms, about half a second of real time, with the main looper drained each
     * round. It serves background work that has no condition to wait for.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the app and the machine work (the machine reads the app's commands within a second) until {@code done}. */
    private static void await(BooleanSupplier done) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 s. The looper is idled each round because the
        // condition may depend on work posted to the main thread.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Evaluates the condition once more, so a timeout fails the test here and not in a later
        // assertion.
        assertTrue(done.getAsBoolean());
    }

    private static void pass(int seconds) {
        // idleFor moves the main looper's simulated clock and runs the delayed messages that fall
        // due, such as countdown ticks, without waiting in real time; background threads do not
        // see this time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The next activity started for {@code className} (the app's started activities are one queue). */
    private static Intent started(Activity from, String className) {
        // Intents for other classes are taken off the queue and dropped, so a later call cannot
        // find them. assertNotNull fails once the queue runs empty before a match.
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull(className + " not started", intent);
        } while (!className.equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        // The activity is built with the exact intent the app started, so its extras reach
        // onCreate.
        return Robolectric.buildActivity(screen, started(from, screen.getName())).setup();
    }

    private static String text(Activity activity, int id) {
        // The view is cast to TextView, so the id must name one; an id missing from the layout
        // gives a NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The scan screen of the flavour, where a fusion starts. */
    private static ActivityController<? extends BaseBluetoothActivity> scanScreen() throws Exception {
        // Launch.start runs before the scan screen is built; the home activity it returns is used
        // only to read the flavour's R.bool.app_MScAN flag, which picks the scan activity class.
        BaseBluetoothActivity home = Launch.start();
        Class<? extends BaseBluetoothActivity> screen = home.getResources().getBoolean(R.bool.app_MScAN)
                ? BarcodeReaderActivityMscan.class : BarcodeReaderActivityWeldinair.class;
        ActivityController<? extends BaseBluetoothActivity> scan = Robolectric.buildActivity(screen).setup();
        settle();
        return scan;
    }

    /** The scan screen opens the monitor on the machine's first monitor frame of a fusion, and goes to the back. */
    private static ActivityController<FusionCoolingMonitorActivity> monitor(String firstFrame) throws Exception {
        ActivityController<? extends BaseBluetoothActivity> scan = scanScreen();
        // The first monitor frame arrives while the scan screen is in front, and the scan screen
        // is expected to start the monitor.
        send(firstFrame);
        ActivityController<FusionCoolingMonitorActivity> monitor = next(scan.get(), FusionCoolingMonitorActivity.class);
        // The scan screen is paused and stopped, as it would be behind the monitor, and settle
        // lets the monitor finish starting.
        scan.pause().stop();
        settle();
        return monitor;
    }

    @Test
    public void msaFusionIsMonitoredToTheEndOfCoolingAndSurvivesARestart() throws Exception {
        ActivityController<FusionCoolingMonitorActivity> controller = monitor(WeldingMachine.msaFusion("0007", "39.5", "12.3", "230", "50", 61));
        FusionCoolingMonitorActivity monitor = controller.get();
        // The follow-up frame carries 60 s; the monitor is expected to show 59 on its countdown,
        // the count "0007", the new volt and kJ values, and to store the count in PrefsStore.
        send(WeldingMachine.msaFusion("0007", "39.6", "12.4", "231", "50", 60));
        assertEquals("0007", text(monitor, R.id.textViewCountWeldingValue));
        assertEquals("39.6", text(monitor, R.id.textViewWeldingVoltValue));
        assertEquals("12.4", text(monitor, R.id.textViewWeldingKJValue));
        assertEquals("59", text(monitor, R.id.textViewCountDownFusionValue));
        assertEquals("0007", PrefsStore.getInstance(monitor).getNrWelding());

        // 61 simulated seconds run past the remaining countdown, so the fusion ends and PrefsStore
        // no longer marks it active.
        pass(61);
        assertEquals(monitor.getString(R.string.live_fusion_completed), text(monitor, R.id.textViewCountDownFusionValue));
        assertFalse(PrefsStore.getInstance(monitor).isFusionActive());

        // A 150 s cooling shows as "3 min". After 60 s, 90 s remain and the text reads "2 min", so
        // partial minutes round up.
        send(WeldingMachine.msaCooling("0007", "39.6", "12.4", "231", "50", 150));
        assertEquals("3 min", text(monitor, R.id.textViewCoolingTimeValue));
        pass(60);
        assertEquals("2 min", text(monitor, R.id.textViewCoolingTimeValue));

        // a new monitor (the app restarted) takes the cooling from the stored start and duration
        controller.pause().stop().destroy();
        // A new monitor built without an intent must restore the cooling from PrefsStore; 160 s
        // covers the whole 150 s cooling, so its end text shows.
        FusionCoolingMonitorActivity restarted = Robolectric.buildActivity(FusionCoolingMonitorActivity.class).setup().get();
        assertEquals("3 min", text(restarted, R.id.textViewCoolingTimeValue));
        pass(160);
        assertEquals(monitor.getString(R.string.live_fusion_cooling_time_ended), text(restarted, R.id.textViewCoolingTimeValue));
    }

    @Test
    public void cncFusionIsMonitoredThroughItsPhasesToTheEnd() throws Exception {
        // The count 12 shows as "0012", padded to four digits, and phase 1 as "P1", with the UOM
        // strings appended to temperature and pressure.
        FusionCoolingMonitorActivity monitor = monitor(WeldingMachine.cncFusion(12, "1.5", "220", 1, "91", "1.2", "1.8")).get();
        send(WeldingMachine.cncFusion(12, "1.5", "220", 1, "90", "1.2", "1.8"));
        assertEquals("0012", text(monitor, R.id.textViewCountWeldingValue));
        assertEquals("220 " + monitor.getString(R.string.UOM1), text(monitor, R.id.textViewWeldingHeTempVale));
        assertEquals("1.5 " + monitor.getString(R.string.UOM3), text(monitor, R.id.textViewPressure));
        assertEquals("P1", text(monitor, R.id.textViewFaseNumber));
        assertEquals("2", text(monitor, R.id.textViewCountDownFusionValue));

        send(WeldingMachine.cncFusion(12, "0.2", "218", 5, "40", "0", "0"));
        assertEquals("P5", text(monitor, R.id.textViewFaseNumber));
        // A phase 6 frame ends the fusion: the countdown shows the completed text and a dialog is
        // open.
        send(WeldingMachine.cncFusion(12, "0.2", "215", 6, "0", "0", "0"));
        assertEquals(monitor.getString(R.string.live_fusion_completed), text(monitor, R.id.textViewCountDownFusionValue));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMonitorThatReceivesNoDataShowsThePlaceholders() throws Exception {
        FusionCoolingMonitorActivity msa = monitor(WeldingMachine.msaFusion("0003", "39.5", "12.3", "230", "50", 60)).get();
        send(WeldingMachine.msaFusion("0003", "39.5", "12.3", "230", "50", 59));
        // After 3 s without a frame the last volt value still shows; by 5 s it is replaced by the
        // placeholder strings.
        pass(3);
        assertEquals("39.5", text(msa, R.id.textViewWeldingVoltValue));
        pass(2);
        assertEquals(msa.getString(R.string.live_fusion_undefined_volt_in_default), text(msa, R.id.textViewWeldingVoltValue));
        assertEquals(msa.getString(R.string.live_fusion_undefined_hz_default), text(msa, R.id.textViewPowerSupplyHzValue));

        // Machine type CNC and a fusion timeout of -1 are set before the second monitor is built,
        // so it opens as a CNC monitor. Its phase still shows after 10 s without data and falls
        // back to "--" by 12 s.
        PrefsStore.getInstance(msa).setMachineType("CNC");
        PrefsStore.getInstance(msa).setFusionTimeout(-1);
        FusionCoolingMonitorActivity cnc = Robolectric.buildActivity(FusionCoolingMonitorActivity.class).setup().get();
        send(WeldingMachine.cncFusion(4, "1.5", "220", 2, "90", "1.2", "1.8"));
        pass(10);
        assertEquals("P2", text(cnc, R.id.textViewFaseNumber));
        pass(2);
        assertEquals("--", text(cnc, R.id.textViewFaseNumber));
        assertEquals("--- " + cnc.getString(R.string.UOM1), text(cnc, R.id.textViewWeldingHeTempVale));
    }

    @Test
    public void errorFramesOpenTheirScreensWithTheDescription() throws Exception {
        // <B002>: the monitor stops the fusion and opens ErrorFusionActivity with code, description and photo button
        FusionCoolingMonitorActivity monitor = monitor(WeldingMachine.msaFusion("0005", "39.5", "12.3", "230", "50", 61)).get();
        PrefsStore prefs = PrefsStore.getInstance(monitor);
        send(WeldingMachine.msaFusion("0005", "39.5", "12.3", "230", "50", 60));
        // The code after the <B002> tag is "E4". The expected description comes from
        // CalibrationInfo for "4", and it must not be empty, so an empty description on both sides
        // cannot pass.
        send("<B002>E4 ");
        ErrorFusionActivity fusionError = next(monitor, ErrorFusionActivity.class).get();
        String description = new CalibrationInfo("<A001>", "4", monitor).getDescription();
        assertFalse(description.isEmpty());
        assertEquals("E4", text(fusionError, R.id.textErrorCode));
        assertEquals(description, text(fusionError, R.id.textErrorDescr));
        assertEquals(View.VISIBLE, fusionError.findViewById(R.id.buttonPhoto).getVisibility());

        // <B003>: the fusion was aborted, the yellow error
        send("<B003>");
        ErrorFusionActivity aborted = next(monitor, ErrorFusionActivity.class).get();
        assertEquals(monitor.getString(R.string.ELBF100), prefs.getLastErrorDescr());
        assertEquals(View.VISIBLE, aborted.findViewById(R.id.buttonErrorYellow).getVisibility());

        // <B001> before a fusion: the scan screen opens ErrorActivity with the code and its description
        ActivityController<? extends BaseBluetoothActivity> scan = scanScreen();
        // The same error frame shape with <B001> reaches the scan screen before any fusion and
        // opens the plain ErrorActivity.
        send("<B001>E3 ");
        ErrorActivity error = next(scan.get(), ErrorActivity.class).get();
        assertEquals("E3", text(error, R.id.textErrorCode));
        assertEquals(new CalibrationInfo("<A001>", "3", error).getDescription(), text(error, R.id.textErrorDescr));
    }

    @Test
    public void theHomeScreenBlocksWeldingWhileAFusionRuns() throws Exception {
        BaseBluetoothActivity home = Launch.start();
        View welding = home.findViewById(R.id.buttonWelding);
        assertTrue(welding.isEnabled());
        // A 30 s fusion disables the welding button. pass(32) outlasts it and enables the button
        // again, and <B003> in the second round enables it at once.
        send(WeldingMachine.msaFusion("0001", "39.5", "12.3", "230", "50", 30));
        assertFalse(welding.isEnabled());
        pass(32);
        assertTrue(welding.isEnabled());

        send(WeldingMachine.msaFusion("0002", "39.5", "12.3", "230", "50", 30));
        assertFalse(welding.isEnabled());
        send("<B003>");
        assertTrue(welding.isEnabled());
    }

    @Test
    public void aPeeledPipeWeldDoesNotTurnALauncherStartIntoTheTraceAppMode() throws Exception {
        BaseBluetoothActivity first = Launch.start();
        // Setting the pipe flag and then opening the home screen with no intent extras must leave
        // the normal welding mode: the welding button shows and the machine label has no
        // "Track&Trace" suffix.
        PrefsStore.getInstance(first).setPipe(true);
        BaseBluetoothActivity home = Robolectric.buildActivity(PostProcessingActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonWelding).getVisibility());
        assertFalse(text(home, R.id.appication_machine).contains("Track&Trace"));
    }

    @Test
    public void aFusionAfterAnAbortedOneBlocksWeldingOnlyForItsTime() throws Exception {
        BaseBluetoothActivity home = Launch.start();
        View welding = home.findViewById(R.id.buttonWelding);
        send(WeldingMachine.msaFusion("0001", "39.5", "12.3", "230", "50", 30));
        // After the aborted fusion, the next 30 s fusion blocks welding again, and only for its
        // own time.
        send("<B003>");
        send(WeldingMachine.msaFusion("0002", "39.5", "12.3", "230", "50", 30));
        assertFalse(welding.isEnabled());
        pass(32);
        assertTrue(welding.isEnabled());
    }

    @Test
    public void theTraceAppMonitorOfACncFusionKeepsThePressureAndStopsBlinkingWhenDestroyed() throws Exception {
        // as the home screen leaves it in the trace-app mode on the first CNC frame of a fusion
        PrefsStore prefs = PrefsStore.getInstance(Launch.start());
        prefs.setMachineType("CNC");
        prefs.setFusionTimeout(-1);
        // The threads alive before the monitor is built are noted, so the blink thread is the new
        // one whose class name starts with the monitor's class name, a nested or anonymous class.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<FusionCoolingMonitorTraceAppActivity> monitor = Robolectric.buildActivity(FusionCoolingMonitorTraceAppActivity.class).setup();
        Thread blink = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getClass().getName().startsWith(FusionCoolingMonitorTraceAppActivity.class.getName())) blink = thread;
        }
        // only the second pressure limit set
        send(WeldingMachine.cncFusion(12, "1.5", "220", 1, "90", "0", "1.8"));
        assertEquals("1.8", monitor.get().getPressureValue());

        monitor.pause().stop().destroy();
        // Destroying the monitor must end the blink thread within 3 s.
        blink.join(3000);
        assertFalse(blink.isAlive());
    }

    @Test
    public void anErrorScreenTakesAProtocolCutOffAfterItsStartTag() throws Exception {
        Launch.start();
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        PrefsStore prefs = PrefsStore.getInstance(error);
        // Only the "<A001>" start tag arrives, and the error screen still writes the .bin file.
        // Its name takes the stored date and time ids with their first character dropped by
        // substring(1).
        send("<A001>");
        assertTrue(new File(error.getFilesDir(), "MSA_" + WeldingMachine.NAME + "_" + prefs.getDateId().substring(1)
                + "_" + prefs.getTimeId().substring(1) + ".bin").exists());
    }

    @Test
    public void aTraceAppStartWithoutItsTextAnswersWithAnError() throws Exception {
        BaseBluetoothActivity launcherHome = Launch.start();
        // Both the MSA status "WELDING" and the CNC status "WELDINGCNC" are answered with an ERROR
        // status once EXTRA_TEXT is removed.
        for (String status : new String[] {"WELDING", "WELDINGCNC"}) {
            Intent start = traceAppStart(launcherHome, status, "");
            start.removeExtra(Intent.EXTRA_TEXT);
            PostProcessingActivity home = Robolectric.buildActivity(PostProcessingActivity.class, start).setup().get();
            assertEquals("ERROR", started(home, TRACE_APP).getStringExtra("Status"));
        }
    }

    private static Intent traceAppStart(BaseBluetoothActivity from, String status, String text) {
        // A trace-app start as the home screen receives it: a status, the URL-encoded tag text and
        // a title id, which must come back unchanged in the answer.
        Intent intent = new Intent(from, PostProcessingActivity.class);
        intent.putExtra("Status", status);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("titleID", "T-0042");
        return intent;
    }

    @Test
    public void aTraceAppStartFillsTheHomeScreenAndGetsTheProtocolBack() throws Exception {
        BaseBluetoothActivity launcherHome = Launch.start();
        // hold has the machine answer an "<A001>" request with this protocol, whose body between
        // the tags is what the trace app gets back.
        Launch.machine.hold("<A001>", "<A001>12,34,protocol of T-0042</A001>");
        // Operator, job, QR code and coordinates travel as tags in the URL-encoded text; the home
        // screen must store the operator and job in PrefsStore.
        String tags = "<oc>OP7</oc><jc>JOB9</jc><qr>QR0001</qr><lat>45:30</lat><lon>9:11</lon>";
        ActivityController<PostProcessingActivity> controller = Robolectric.buildActivity(PostProcessingActivity.class,
                traceAppStart(launcherHome, "WELDING", URLEncoder.encode(tags, "UTF-8"))).setup();
        PostProcessingActivity home = controller.get();
        settle();
        PrefsStore prefs = PrefsStore.getInstance(home);
        assertTrue(text(home, R.id.appication_machine).endsWith("-Track&Trace"));
        assertEquals("OP7", prefs.getIdOperator());
        assertEquals("JOB9", prefs.getIdJob());
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonStartFusion).getVisibility());

        home.findViewById(R.id.buttonStartFusion).performClick();
        // Start fusion must send the START_CODE string followed by a carriage return to the
        // machine.
        await(() -> Launch.machine.received().contains(home.getString(R.string.START_CODE) + "\r"));
        send(WeldingMachine.msaFusion("0001", "39.5", "12.3", "230", "50", 30));
        ActivityController<FusionCoolingMonitorTraceAppActivity> monitor = next(home, FusionCoolingMonitorTraceAppActivity.class);
        controller.pause().stop();
        settle();

        // back to the trace app: the monitor asks for the protocol and stores it, the home screen hands it on
        monitor.get().findViewById(R.id.nav_return_tt).performClick();
        File bin = new File(monitor.get().getFilesDir(), "MSA_" + WeldingMachine.NAME + "_" + prefs.getDateId().substring(1)
                + "_" + prefs.getTimeId().substring(1) + ".bin");
        await(bin::exists);
        pass(21);
        PostProcessingActivity back = next(monitor.get(), PostProcessingActivity.class).get();
        Intent answer = started(back, TRACE_APP);
        assertEquals("PROTOCOL", answer.getStringExtra("Status"));
        assertEquals("T-0042", answer.getStringExtra("titleID"));
        // The answer carries the protocol body without its tags, URL-encoded again.
        assertEquals(URLEncoder.encode("12,34,protocol of T-0042", "UTF-8"), answer.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTraceAppStartWithoutDataAnswersWithAnError() throws Exception {
        BaseBluetoothActivity launcherHome = Launch.start();
        // An empty text is treated as missing data: the home screen answers ERROR and finishes.
        PostProcessingActivity home = Robolectric.buildActivity(PostProcessingActivity.class,
                traceAppStart(launcherHome, "WELDING", "")).setup().get();
        Intent answer = started(home, TRACE_APP);
        assertEquals("ERROR", answer.getStringExtra("Status"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aCountdownCancelledBeforeItsStartNeverFinishes() {
        // A one-element array lets the anonymous class count onFinish calls, since it can only
        // capture effectively final locals.
        final int[] finished = {0};
        AbstractCountdown countdown = new AbstractCountdown(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                finished[0]++;
            }
        };
        // cancel comes before start; 5 s then run past the 3 s duration, and onFinish must still
        // not run.
        countdown.cancel();
        countdown.start();
        pass(5);
        assertEquals(0, finished[0]);
    }
}
