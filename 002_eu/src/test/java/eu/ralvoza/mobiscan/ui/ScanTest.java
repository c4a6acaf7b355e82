/*
 * Exercises the welding-code screen end to end. @Before clears the PrefsStore singleton by
 * reflection, launches the app and follows the welding button to the flavour's screen, keeping its
 * ActivityController so scans can pause, stop and restart it. scan feeds a code the way the
 * flavour reads it, and received drains what Launch.machine got, so tests call it before an action
 * and compare what arrives after. The last tests call BarcodeClassifier, BarcodeProcessor,
 * BarcodeMessageBuilder and BarcodeFieldFormatter directly on the stored settings.
 */
package eu.ralvoza.mobiscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.barcode.BarcodeProcessor;
import app.prefs.PrefsStore;
import app.scan.view.ScanFormController;
import codec.barcode.ItfDecoder;
import eu.ralvoza.mobiscan.Launch;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeClassifier;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeData;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeFieldFormatter;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeMessageBuilder;
import eu.ralvoza.mobiscan.ui.barcodescan.ScanCodeType;
import eu.ralvoza.readservicelibrary.BrcBroadcastSender;

/**
 * Welding codes: scanned on the barcode screen of the flavour of the build (camera in WeldinAir, the
 * read service app in MScAn) and sent to the welding machine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    // operator card "MOHR**" (ITF, check digit + 2), job code, fitting code (ITF, check digit),
    // fitting trace (26 digits) and pipe trace (40 digits)
    static final String OPERATOR = "177797282424200003806566000006";
    /**
     * A Code 128 value with letters, which the classifier takes as a job code.
     */
    static final String JOB = "JOB-42";
    /**
     * Also placed inside QR links in the QR tests, where it must come back unchanged as the
     * fitting code.
     */
    static final String FITTING = "950706302508251294060752";
    static final String FITTING_TRACE = "10241250630102537310001201";
    /**
     * Begins with FITTING_TRACE's 26 digits, so the classifier has to tell apart two values where
     * one is a prefix of the other.
     */
    static final String PIPE_TRACE = "1024125063010253731000120100000000000042";

    private Activity home;
    private Activity screen;
    /**
     * Controller of the current scan screen, replaced by every follow. scan and the rotation test
     * drive its lifecycle directly, so it must always belong to screen.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Read once the app is up. It decides how scan delivers codes and which screen class the tests
     * expect.
     */
    private boolean mscan;

    @Before
    public void openScanScreen() throws Exception {
        // the settings singleton outlives the app of the previous test
        Field instance = PrefsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        home = Launch.start();
        mscan = home.getResources().getBoolean(R.bool.app_MScAN);
        home.findViewById(R.id.buttonWelding).performClick();
        screen = follow(home);
    }

    /**
     * Like PhotoTest's follow, but it keeps the controller and wraps ClassNotFoundException in
     * AssertionError, so callers need no throws clause.
     */
    private Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A code read the way the flavour reads it. */
    private void scan(String value, String zxingFormat, String scannerType) {
        // Both format names are passed on every call: MScAn uses the scanner type in a broadcast
        // to the application, while WeldinAir gets ZXing's SCAN_RESULT and SCAN_RESULT_FORMAT
        // extras in a result intent.
        if (mscan) {
            new BrcBroadcastSender().sendBarcodeBroadcast(RuntimeEnvironment.getApplication(), value, scannerType);
        } else {
            screen.findViewById(R.id.imageButtonStartScan).performClick();
            Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
            Intent result = new Intent().putExtra("SCAN_RESULT", value).putExtra("SCAN_RESULT_FORMAT", zxingFormat);
            // the capture screen covers the scan screen, which starts again with the result
            controller.pause().stop();
            // The result is delivered while the screen is stopped, and the screen is then
            // restarted and resumed, as after the capture screen closes.
            shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, result);
            controller.restart().resume();
        }
        idle();
    }

    /**
     * Scans the five codes in a fixed order: operator, job, fitting, fitting trace, pipe trace.
     * ITF codes go in as "ITF" or "I2OF5", Code 128 codes as "CODE_128" or "CODE128".
     */
    private void scanAll() {
        scan(OPERATOR, "ITF", "I2OF5");
        scan(JOB, "CODE_128", "CODE128");
        scan(FITTING, "ITF", "I2OF5");
        scan(FITTING_TRACE, "CODE_128", "CODE128");
        scan(PIPE_TRACE, "CODE_128", "CODE128");
    }

    /**
     * Reads a TextView of the current screen; a view of another type fails with a
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The frames the machine received since the last call (a pipe's reader wakes within a second). */
    private String received() throws InterruptedException {
        // The 1.5 s sleep lets the machine side read the pipe. Frames are joined in arrival order
        // and the list is cleared, so each call returns only what arrived since the previous call.
        Thread.sleep(1500);
        String frames = String.join("", Launch.machine.received());
        Launch.machine.received().clear();
        return frames;
    }

    /**
     * Selects a bottom navigation item and idles, so the dialog or activity that the item opens is
     * ready.
     */
    private void bottomBar(int item) {
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        idle();
    }

    /**
     * The newest dialog must be an AlertDialog. Idling after the click lets its handler run and
     * any dialog it opens become the latest one.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void scannedCodesShowAndReachTheMachine() throws Exception {
        assertEquals(mscan ? BarcodeReaderActivityMscan.class : BarcodeReaderActivityWeldinair.class, screen.getClass());
        // Drains whatever the opening of the connection and the screen sent, so the later check
        // sees only the send frame.
        received();

        scanAll();
        // The operator row shows the card decoded, while the frame below carries the raw operator
        // digits. <e2> is empty and <cl> and <al> are 0 because no option was switched.
        assertEquals("MOHR**/IT/AB", text(R.id.textViewOperatorCode));
        assertEquals(JOB, text(R.id.textViewJobCode));
        assertEquals(FITTING, text(R.id.textViewMuff));
        assertEquals(FITTING_TRACE, text(R.id.textViewMuffTraceability));
        assertEquals(PIPE_TRACE, text(R.id.textViewMuffTraceability2));

        screen.findViewById(R.id.imageButtonSendingWelder).performClick();
        assertTrue(received().contains("<op>" + OPERATOR + "</op><jc>" + JOB + "</jc><fc>" + FITTING + "</fc><tc>"
                + FITTING_TRACE + "</tc><e1>" + PIPE_TRACE + "</e1><e2></e2><cl>0</cl><al>0</al>"));
    }

    @Test
    public void startStopAndClearAllCodes() throws Exception {
        scanAll();
        received();
        screen.findViewById(R.id.buttonStartMSA).performClick();
        // Start and stop each send only their resource string followed by a carriage return.
        assertEquals(home.getString(R.string.START_CODE) + "\r", received());
        screen.findViewById(R.id.buttonStopMsa).performClick();
        assertEquals(home.getString(R.string.STOP_CODE) + "\r", received());

        bottomBar(R.id.nav_clear);
        // Clear asks for confirmation. After yes, the text views and the stored original fitting
        // and job codes are emptied, and the send button hides.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(R.id.textViewMuff));
        assertEquals("", text(R.id.textViewOperatorCode));
        PrefsStore prefs = PrefsStore.getInstance(screen);
        assertEquals("", prefs.getFittingOriginal());
        assertEquals("", prefs.getIdJobOriginal());
        assertEquals(View.GONE, screen.findViewById(R.id.imageButtonSendingWelder).getVisibility());
    }

    @Test
    public void jobCodeDialogSetsANewCodeOrOneOfTheLast() throws Exception {
        scanAll();
        screen.findViewById(R.id.openJobCode).performClick();
        idle();
        // The negative button leads to a free-text input and the positive one to a list of recent
        // codes, newest first: item 0 is the typed NEW-7 and item 1 the scanned JOB.
        press(DialogInterface.BUTTON_NEGATIVE);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(input).getView()).setText("NEW-7");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("NEW-7", text(R.id.textViewJobCode));

        screen.findViewById(R.id.openJobCode).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("NEW-7", list.getListView().getAdapter().getItem(0));
        assertEquals(JOB, list.getListView().getAdapter().getItem(1));
        shadowOf(list).clickOnItem(1);
        idle();
        assertEquals(JOB, text(R.id.textViewJobCode));

        received();
        screen.findViewById(R.id.imageButtonSendingWelder).performClick();
        // The older code picked from the list is the one sent to the machine.
        assertTrue(received().contains("<jc>" + JOB + "</jc>"));
    }

    @Test
    public void jobCodeDialogOutlivesARotation() throws Exception {
        screen.findViewById(R.id.openJobCode).performClick();
        idle();
        // recreate replaces the activity, so screen is read again from the controller before press
        // looks for the dialog the new instance shows.
        controller.recreate();
        screen = controller.get();
        idle();
        press(DialogInterface.BUTTON_NEGATIVE);
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("NEW-7");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("NEW-7", text(R.id.textViewJobCode));
    }

    @Test
    public void fusionOptionsGoWithTheCodesAndTheExtensionCableNeedsItsInterface() throws Exception {
        // the extension cable row shows only with the smart cable on in the settings
        assertFalse(screen.findViewById(R.id.switchEC).isShown());
        // The setting takes effect only when the screen is built, so the screen is finished and
        // reopened through the home button.
        PrefsStore.getInstance(screen).setSmartcableEnabled(true);
        screen.finish();
        home.findViewById(R.id.buttonWelding).performClick();
        screen = follow(home);
        assertTrue(screen.findViewById(R.id.switchEC).isShown());
        scanAll();
        screen.findViewById(R.id.switchPeel).performClick();
        screen.findViewById(R.id.switchAlign).performClick();
        // the stand-in's interface (MSA-) is neither of type A nor B
        screen.findViewById(R.id.switchEC).performClick();
        // The extension cable switch is refused with a toast, so the frame still ends with the
        // peel and align values, both 1.
        assertEquals(home.getString(R.string.barcode_error_extension_not_supported), ShadowToast.getTextOfLatestToast());
        received();
        screen.findViewById(R.id.imageButtonSendingWelder).performClick();
        String frames = received();
        assertTrue(frames, frames.endsWith("<cl>1</cl><al>1</al>"));
    }

    @Test
    public void gpsPositionGoesToTheMachine() throws Exception {
        LocationManager locationManager = (LocationManager) screen.getSystemService(Activity.LOCATION_SERVICE);
        // GPS is enabled and a position of 45.5, -9.25 is simulated before the map screen opens.
        // The map activity then finishes during setup with that position.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(-9.25);
        shadowOf(locationManager).simulateLocation(fix);
        received();

        bottomBar(R.id.nav_gps);
        Intent map = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity mapbox = Robolectric.buildActivity(MapboxActivity.class, map).setup().get();
        assertTrue(mapbox.isFinishing());
        // The map screen was built apart from the scan screen, so its result code and intent are
        // handed back by hand.
        shadowOf(screen).receiveResult(map, shadowOf(mapbox).getResultCode(), shadowOf(mapbox).getResultIntent());
        idle();
        // 45.5 becomes 45°30N (0.5 × 60 = 30 minutes) and -9.25 becomes 9°15W (0.25 × 60 = 15),
        // with the sign choosing the hemisphere. Re-encoding as windows-1252 and decoding as UTF-8
        // recovers the degree sign from the received frames.
        assertEquals("<lat>45°30N</lat><lon>9°15W</lon>", new String(received().getBytes(Charset.forName("windows-1252")), StandardCharsets.UTF_8));
    }

    @Test
    public void scanFormConfigFromTheMachineOpensTheScreenAndRequiresItsCodes() throws Exception {
        // The open screen is finished first, so that the screen the configuration opens is the one
        // followed next.
        screen.finish();
        // operator required, job code row hidden, no peel and clean, no aligner
        Launch.machine.send("<A00F>\n<serial>1</serial>\n<fusion_preparation>0</fusion_preparation>\n"
                + "<traceability_mode>1</traceability_mode>\n<welder_pass>2</welder_pass>\n<job_code>0</job_code>\n"
                + "<traceability_element>1</traceability_element>\n<aligner>0</aligner>\n</A00F>");
        // Polls for up to 5 s, idling every 50 ms, until the home screen starts an activity in
        // reaction to the message. If nothing starts, follow fails on the absent intent.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(home).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        screen = follow(home);
        if (mscan) {
            // MScAn opens its screen; it takes no form configuration
            assertEquals(BarcodeReaderActivityMscan.class, screen.getClass());
            return;
        }
        assertEquals(View.GONE, screen.findViewById(R.id.llJobCodeRowBarcodeScan).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llPeelAndCleanRowBarcodeScan).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llAlignRowBarcodeScan).getVisibility());
        // and the rows' own views with them
        assertTrue(screen.findViewById(R.id.textViewOperatorCode).isShown());
        assertFalse(screen.findViewById(R.id.textViewJobCode).isShown());
        assertFalse(screen.findViewById(R.id.switchPeel).isShown());
        assertFalse(screen.findViewById(R.id.switchAlign).isShown());

        // Only the fitting is scanned. Sending asks for confirmation, then a dialog lists the
        // required codes still unscanned, starting with the operator name, and no fitting frame
        // goes out.
        scan(FITTING, "ITF", "I2OF5");
        received();
        screen.findViewById(R.id.imageButtonSendingWelder).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(missing).getMessage().toString().startsWith(home.getString(R.string.param1_operator_name)));
        assertFalse(received().contains("<fc>"));
    }

    @Test
    public void operatorCardsAndFittingCodesAreToldApartByTheirCheckDigit() {
        BarcodeClassifier classifier = new BarcodeClassifier();
        assertEquals(ScanCodeType.CODICE_OPERATORE, classifier.classify(new BarcodeData(OPERATOR, "I2OF5")));
        assertEquals(ScanCodeType.BARCODE_MANICOTTO, classifier.classify(new BarcodeData(FITTING, "I2OF5")));
        // a wrong check digit identifies nothing
        assertEquals(ScanCodeType.CODICE_NON_IDENTIFICATO, classifier.classify(new BarcodeData("950706302508251294060759", "I2OF5")));
        // With its last two characters cut, the operator card is classed as a free operator code
        // rather than as unidentified.
        assertEquals(ScanCodeType.CODICE_OPERATORE_FREE, classifier.classify(new BarcodeData(OPERATOR.substring(0, 28), "I2OF5")));
        // the operator card decoded: name, country (ISO 3166 numeric), organisation
        assertEquals("MOHR**/IT/AB", new ItfDecoder(OPERATOR).decode());
    }

    @Test
    public void aFittingTraceIsToldFromAPipeTrace() {
        BarcodeClassifier classifier = new BarcodeClassifier();
        assertEquals(ScanCodeType.RINTRACCIABILITA_MANICOTTO, classifier.classify(new BarcodeData(FITTING_TRACE, "CODE128")));
        assertEquals(ScanCodeType.RINTRACCIABILITA_TUBO, classifier.classify(new BarcodeData(PIPE_TRACE, "CODE128")));
        assertEquals(ScanCodeType.CODICE_COMMESSA, classifier.classify(new BarcodeData(JOB, "CODE128")));
        // A 20-digit prefix of the fitting trace matches neither trace type.
        assertEquals(ScanCodeType.CODICE_NON_IDENTIFICATO, classifier.classify(new BarcodeData(FITTING_TRACE.substring(0, 20), "CODE128")));
    }

    /**
     * extractCode returns the part after '?' even when the path contains '&', which gives
     * M1234,T5678.
     */
    @Test
    public void qrCodesWithoutTheirMarkersAndLongJobCodesKeepTheMessageWhole() {
        // an '&' before the '?'
        assertEquals("M1234,T5678", new BarcodeClassifier().extractCode(ScanCodeType.QRCODE, new BarcodeData("https://x/r&d/f?M1234,T5678", "QRCODE")));
        // a machine that takes no 2D code gets the fitting of a QR code without "&TR3" or without "FU1="
        PrefsStore prefs = PrefsStore.getInstance(screen);
        BarcodeProcessor processor = new BarcodeProcessor(screen, prefs);
        // With trace keys and FU1= present, the fitting comes from FU1. A link without those
        // markers is stored whole as the fitting. Both reach the <fc> field.
        processor.processBarcode("QR_CODE", "https://x/?TR1=1234&BAT=99&TR2=5678&FU1=" + FITTING, false);
        assertTrue(new BarcodeMessageBuilder(prefs, false).buildBarcodeMessage().contains("<fc>" + FITTING + "</fc>"));
        processor.processBarcode("QR_CODE", "https://x/f?M1234,T5678", false);
        assertTrue(new BarcodeMessageBuilder(prefs, false).buildBarcodeMessage().contains("<fc>https://x/f?M1234,T5678</fc>"));
        // a job code over 16 characters: the placeholder keeps the field's 20 characters
        prefs.setIdJob("JOB-2024-000000017");
        // Index 3 of buildWmFields is the job field. The 18-character code gives way to 16 spaces
        // after "<jc>", 4 + 16 = 20 characters.
        assertEquals("<jc>" + "                ", new BarcodeFieldFormatter().buildWmFields(prefs)[3]);
    }

    @Test
    public void aQrTraceEndingWithoutSeparatorIsStoredWithItsOwnCheckDigit() {
        PrefsStore prefs = PrefsStore.getInstance(screen);
        BarcodeProcessor processor = new BarcodeProcessor(screen, prefs);
        // FU1 comes first here and the last trace key runs to the end of the link. TR1, BAT and
        // TR2 are joined and given a check digit, while FU1's value becomes the fitting.
        processor.processBarcode("QR_CODE", "https://x/?FU1=" + FITTING + "&TR1=1234&BAT=99&TR2=5678", false);
        // "1234995678": evens 1+3+9+5+7 = 25, times 3 is 75, odds 2+4+9+6+8 = 29, 104: check digit 6
        assertEquals("12349956786", prefs.getLastFusionBarcodeTracOriginal());
        assertEquals(FITTING, prefs.getIdFusion());
    }

    @Test
    public void aPlainQrLinkGivesItsFittingCode() {
        PrefsStore prefs = PrefsStore.getInstance(screen);
        BarcodeProcessor processor = new BarcodeProcessor(screen, prefs);
        // no trac keys, so no comma in the value
        processor.processBarcode("QR_CODE", "https://x/?" + FITTING, false);
        assertEquals(FITTING, prefs.getIdFusion());
        // an '&' before the '?'
        processor.processBarcode("QR_CODE", "https://x/a&b/?" + JOB + "&l=1", false);
        // The value runs from after '?' to the next '&', so "&l=1" is dropped and JOB is stored as
        // the fitting.
        assertEquals(JOB, prefs.getIdFusion());
    }

    @Test
    public void aDailyJobCodeOfAnEarlierDayIsDroppedWithTheFusionCodes() {
        PrefsStore prefs = PrefsStore.getInstance(screen);
        // operator required but not daily, job code daily, scanned on another day
        prefs.setIdConfigVal("[1, 1, 1, 2, 3, 1, 1]");
        prefs.setIdDailyJcDate("000101");
        prefs.setIdFusion(FITTING);
        // applyScanConfig reads the configuration and the stored daily date. Because that date is
        // another day, the daily job code counts as stale, and the fitting code set above is
        // cleared with it.
        new ScanFormController(prefs, screen, screen).applyScanConfig();
        assertEquals("", prefs.getIdFusion());
    }
}
