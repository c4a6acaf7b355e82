/*
 * Runs the TOP butt-fusion flow from the SmarTable through preparation and the monitor to the PDF
 * report, plus the table lookups, the serial checks and the sample analysis. The tests reuse
 * PdfTest's helpers (home, until, files, written, text) and drive the simulated Launch.machine.
 * The sample string from run() is both preloaded as the machine's log and replayed to the monitor
 * as <WB> frames. The static helpers fill the SmarTable's cascading lists in a fixed order and
 * advance the main looper clock by 200 ms per step.
 */
package eu.ralvoza.mobiscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import app.prefs.PrefsStore;
import app.sdr.AnalysisResult;
import app.sdr.PipeTableActivity;
import app.sdr.WeldingDataFinder;
import eu.ralvoza.mobiscan.Launch;
import eu.ralvoza.mobiscan.R;

/** The TOP butt-fusion flow from the SmarTable through preparation and monitor to the report. */
@RunWith(RobolectricTestRunner.class)
public class TopTest {
    /**
     * Robolectric's application context; the default SharedPreferences read through it are the
     * ones the activities write to.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshSingletons() throws Exception {
        // Reuses PdfTest's reset so both test classes start from the same singleton state.
        new PdfTest().freshSingletons();
    }

    /** A DVS welding of 110 mm SDR 11 on a TOP 160 at 3 bar drag: 16 bar equalization, 5 bar soak, 220 °C. */
    static String run() {
        // Builds 177 samples of the form "t,pressure,3929,1000;" for t = 0 to 176.
        StringBuilder samples = new StringBuilder();
        for (int t = 0; t < 177; t++) {
            // The pressure field steps with time: 888 for t 0–9, 741 for 10–109, 600 for 110–114,
            // 808 for 115–116 and 888 again from 117.
            int pressure = t < 10 ? 888 : t < 110 ? 741 : t < 115 ? 600 : t < 117 ? 808 : 888;
            samples.append(t).append(',').append(pressure).append(",3929,1000;");
        }
        return samples.toString();
    }

    static void idle() {
        // The clock is advanced by 200 ms, so tasks posted with short delays also run, not only
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static void choose(Spinner spinner, String item) {
        // A touch-down is sent to the spinner before the matching item is selected. If no item
        // equals the text, the selection is silently left unchanged.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        idle();
    }

    /**
     * The SmarTable is started with the standalone flag false, then its lists are filled and the
     * serial, operator name and drag pressure "3" are entered.
     */
    static SmartableActivityTOP smartable(String serial, String model) {
        SmartableActivityTOP smartable = Robolectric.buildActivity(SmartableActivityTOP.class,
                new Intent().putExtra("FLAG_SMARTABLE_STANDALONE", false)).setup().get();
        // The lists are filled in order (model, standard, unit, diameter, SDR) because each choice
        // fills the next list.
        choose(smartable.findViewById(R.id.machine_model_select), model);
        choose(smartable.findViewById(R.id.standard_select), "DVS2207/1 PE");
        choose(smartable.findViewById(R.id.measure_select), "mm");
        choose(smartable.findViewById(R.id.diameter_select), "110");
        choose(smartable.findViewById(R.id.sdr_select), "11");
        ((EditText) smartable.findViewById(R.id.serial_number_text_input)).setText(serial);
        ((EditText) smartable.findViewById(R.id.operator_name_text_input)).setText("OP-1");
        ((EditText) smartable.findViewById(R.id.dragging_text_input)).setText("3");
        return smartable;
    }

    static void next(SmartableActivityTOP smartable) {
        ((BottomNavigationView) smartable.findViewById(R.id.bottom_navigation_smartable)).setSelectedItemId(R.id.nav_next);
        // Pressing next either starts the preparation screen or shows the serial alert; idle lets
        // that happen before the caller checks.
        idle();
    }

    @Test
    public void topWeldingRunsFromTheSmartableToTheReport() throws Exception {
        final PostProcessingActivity home = PdfTest.home(false);
        PrefsStore prefs = PrefsStore.getInstance(app);
        prefs.setMachineType("TOP");
        // files go straight to the shared storage, as before Android 11: Robolectric has no MediaStore
        prefs.setAndroid11(false);
        prefs.setSaveLastJobcode("JOB-9,");
        // Preloads the machine's log with the samples from run(), which the report download reads
        // back.
        Launch.machine.log(run());

        // SmarTable: cascading lists, job code from its dialog, serial check passed
        SmartableActivityTOP smartable = smartable("C151C0000001", "TOP 160");
        Spinner sdrs = smartable.findViewById(R.id.sdr_select);
        assertTrue(sdrs.getCount() > 2);
        smartable.findViewById(R.id.openJobCode).performClick();
        idle();
        // The first item of the job-code dialog is the saved "JOB-9," with its trailing comma
        // removed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("JOB-9", ((EditText) smartable.findViewById(R.id.job_code_input)).getText().toString());
        next(smartable);

        // preparation: the DVS row of TOP160_1_1_11 for 110 mm plus the drag pressure
        Intent preparation = shadowOf(smartable).getNextStartedActivity();
        assertEquals(FusionPreparationTopActivity.class.getName(), preparation.getComponent().getClassName());
        final FusionPreparationTopActivity prep = Robolectric.buildActivity(FusionPreparationTopActivity.class, preparation).setup().get();
        assertEquals("16 " + app.getString(R.string.UOM3), ((TextView) prep.findViewById(R.id.textEqPr)).getText().toString());
        assertEquals("100 " + app.getString(R.string.UOM2), ((TextView) prep.findViewById(R.id.textHeatSoakTime)).getText().toString());
        // PdfTest.until polls until the start-recording button is shown, because it does not
        // appear at once.
        PdfTest.until(() -> prep.findViewById(R.id.imageStartRec).isShown());
        prep.findViewById(R.id.imageStartRec).performClick();
        PdfTest.until(() -> shadowOf(prep).peekNextStartedActivity() != null);
        // The exact command string must be among the messages the machine received once recording
        // starts.
        assertTrue(Launch.machine.received().contains("<C001>1371,05       "));

        // monitor: opened once on <C002>, shows the frames, keeps the change-over point
        Intent monitor = shadowOf(prep).getNextStartedActivity();
        assertEquals(FusionCoolingMonitorActivityTop.class.getName(), monitor.getComponent().getClassName());
        // After waiting 1.5 s, a second start of the monitor would show up here; null proves it
        // opened only once.
        Thread.sleep(1500);
        idle();
        assertNull(shadowOf(prep).getNextStartedActivity());
        final FusionCoolingMonitorActivityTop top = Robolectric.buildActivity(FusionCoolingMonitorActivityTop.class, monitor).setup().get();
        // Each sample loses its time field before sending; for example, "0,888,3929,1000" is sent
        // as "<WB>888,3929,1000".
        for (String sample : run().split(";")) Launch.machine.send("<WB>" + sample.substring(sample.indexOf(',') + 1));
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        // The monitor stores the change-over point in preferences: time "109" and pressure "5".
        PdfTest.until(() -> "109".equals(settings.getString("timeChangeOver", "")));
        assertEquals("5", settings.getString("pressChangeOver", ""));
        assertEquals("16 " + app.getString(R.string.UOM3), ((TextView) top.findViewById(R.id.textViewPressure)).getText().toString());

        // report: the entered data and the machine's samples
        home.downloadProtocolTOP(null);
        PdfTest.until(() -> PdfTest.written(PdfTest.files().getPdfFiles()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // answered before the download timer starts
        File pdf = PdfTest.files().getPdfFiles()[0];
        // The file name starts with the model, the serial, the welding number and the type.
        assertTrue(pdf.getName(), pdf.getName().startsWith("TOP 160_C151C0000001_0001_TOP_"));
        String text = PdfTest.text(pdf);
        // Each entered value and analysis result must appear in the text extracted from the PDF.
        for (String value : new String[]{"OP-1", "JOB-9", "C151C0000001", "DVS2207/1 PE", "~100", "16 bar/16 bar", "W"}) {
            assertTrue(value + " in " + text, text.contains(value));
        }
    }

    @Test
    public void wrongSerialIsRefused() throws Exception {
        PdfTest.home(false);
        // A serial starting with X blocks next: no screen is started and the serial alert is
        // shown.
        SmartableActivityTOP smartable = smartable("X151C0000001", "TOP 160");
        next(smartable);
        assertNull(shadowOf(smartable).getNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.textAlertSerial), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void aScannedSerialTooShortIsRefused() throws Exception {
        PdfTest.home(false);
        SmartableActivityTOP smartable = smartable("", "TOP 160");
        // A scanned serial of nine characters fills the field but is refused on next, the same as
        // a typed one.
        smartable.onActivityResult(49374, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "C151C0001").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        assertEquals("C151C0001", ((EditText) smartable.findViewById(R.id.serial_number_text_input)).getText().toString());
        next(smartable);
        assertNull(shadowOf(smartable).getNextStartedActivity());
        assertEquals(app.getString(R.string.textAlertSerial), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void parametersFollowTheTablesAndTheStandardsFormulas() {
        SharedPreferences values = PreferenceManager.getDefaultSharedPreferences(app);
        // DVS: table row 110,10.0,3142,13,1.5,2,100,8,8,19,16,14 plus 3 bar drag
        new PipeTableActivity(app, "3", "TOP 160", "DVS2207/1 PE", "mm", "11", "110", null, null);
        assertEquals("16", values.getString("p1", ""));
        assertEquals("5", values.getString("p2", ""));
        assertEquals("19", values.getString("t5min40", ""));
        // INSTA: from wall 10.0 and area 3142 on the 353 mm² piston
        new PipeTableActivity(app, "3", "TOP 160", "INSTA DS-INF PE", "mm", "11", "110", null, null);
        assertEquals("16", values.getString("p1", ""));
        assertEquals("150", values.getString("t2", ""));
        assertEquals("1.5", values.getString("bead", ""));
        // WIS: 63 mm is its own row, not the 630 one
        new PipeTableActivity(app, "3", "TOP 160", "WIS 4-32-08", "mm", "11", "63", null, null);
        assertEquals("5.7", values.getString("wall", ""));
        // SDR 32.5, offered for the large models in inch
        new PipeTableActivity(app, "3", "GF 800", "DVS2207/1 PE", "inch", "32.5", "24", null, null);
        assertEquals("18.8", values.getString("wall", ""));
    }

    @Test
    public void weldingJustAfterMidnightIsFound() throws Exception {
        PdfTest.home(false);
        // The welding folder is built from the storage root and the two directory strings, plus a
        // nested folder pair whose last part is 001530.
        File folder = new File(PdfTest.files().getStorageRoot() + app.getString(R.string.default_dir) + app.getString(R.string.weldings_dir) + "/240501/001530");
        folder.mkdirs();
        // An empty data file is enough for the finder to accept the folder; lastTime "00:15" comes
        // from the time folder 001530.
        new FileWriter(new File(folder, app.getString(R.string.file_data))).close();
        WeldingDataFinder finder = new WeldingDataFinder();
        assertTrue(finder.hasLatestWelding(PdfTest.files(), app, true));
        assertEquals("00:15", finder.lastTime);
    }

    @Test
    public void jobCodeDialogOfTheSmartableShowsOnce() throws Exception {
        PdfTest.home(false);
        PrefsStore.getInstance(app).setMachineType("TOP");
        PrefsStore.getInstance(app).setSaveLastJobcode("JOB-9,");
        SmartableActivityTOP smartable = smartable("C151C0000001", "TOP 160");
        // Dialogs already shown are counted first, so exactly one more must appear per tap.
        int shown = ShadowDialog.getShownDialogs().size();
        smartable.findViewById(R.id.openJobCode).performClick();
        idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void samplesOutsideTheBandsGiveTheirWarnings() {
        // A 16-field nominal record for AnalysisResult; index 13 is filled with the samples on the
        // next line.
        String[] nominal = {"", "220", "100", "8", "8", "14/16/19", "", "16", "5", "16", "", "3", "DVS2207/1 PE", "", "110", "30"};
        // Each raw triple is replaced by a two-value sample, for example "0,888,3929,1000" becomes
        // "0,16,220".
        nominal[13] = run().replace(",888,3929,1000", ",16,220").replace(",741,3929,1000", ",5,220").replace(",600,3929,1000", ",0,220").replace(",808,3929,1000", ",10,220");
        AnalysisResult clean = new AnalysisResult(nominal);
        // The in-band run gives warningsList "30", a measured soak time of "100" and a change-over
        // time of "5".
        assertEquals("30", clean.warningsList);
        assertEquals("100", clean.soakTimeMeas);
        assertEquals("5", clean.changeOverTimeMeas);

        // Turning every ",16,220" into ",19,205" adds warnings 12 and 16, raises the maximum
        // equalization pressure to "19" and sets the warning type to "W".
        nominal[13] = nominal[13].replace(",16,220", ",19,205");
        AnalysisResult hot = new AnalysisResult(nominal);
        assertTrue(hot.warningsList, hot.warningsList.contains("12"));
        assertTrue(hot.warningsList, hot.warningsList.contains("16"));
        assertEquals("19", hot.maxEqualizationPressure);
        assertEquals("W", hot.warningType);
    }
}
