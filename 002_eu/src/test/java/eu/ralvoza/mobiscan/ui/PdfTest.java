/*
 * Tests that press the home screen's download button, let the machine answer with a built
 * protocol, and read back the files FileManager stores: the .bin copy and the PDF, which PdfReader
 * and PdfTextExtractor turn into text. Protocol text comes from detail, msaText and cncLine, or
 * from WeldingMachine for CNC days and frames. freshSingletons resets FileProvider's root cache
 * and the app singletons before each test. until gives the background download real time while
 * draining the main looper, and written waits until a PDF exists and the AsyncTask pool has no
 * active task. Further tests check the view and share intents, the daily selection and the
 * parser's first packet.
 */
package eu.ralvoza.mobiscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.core.content.FileProvider;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import app.fitting.label.FittingLabelDecoder;
import app.fitting.label.ProtocolParser;
import app.prefs.FileManager;
import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.Launch;
import eu.ralvoza.mobiscan.R;
import weldingmachine.WeldingMachine;

/** Protocol downloads from the machine stand-in to the PDF, and showing and sending it. */
@RunWith(RobolectricTestRunner.class)
public class PdfTest {
    /** An MSA detail line: [1] date, [3] job, [4] operator, [19] error code, [38] calibration expiry. */
    static String detail(String number, String job) {
        // All 39 fields start as "1" so the parser finds a value in every column the test does not
        // set. The error code "4" is expected to show in the PDF as "Fitting resistance out of
        // tolerance".
        String[] f = new String[39];
        Arrays.fill(f, "1");
        f[0] = number + "/1"; f[1] = "24.05.24"; f[2] = "10:15"; f[3] = job; f[4] = "OP-" + number;
        f[5] = "GF"; f[6] = "Coupler"; f[18] = "1/2"; f[19] = "4"; f[38] = "31.12.25";
        return String.join(",", f);
    }

    static String msaText(String... details) {
        // A header line, a serial line and a "-" separator, then one detail per line and a closing
        // "END" line.
        return "0003:S156K1234567:V2.1,unit:V\nSN:778899\n-\n" + String.join("\n", details) + "\nEND";
    }

    static String cncLine(String count, String number, String job) {
        // Forty-nine fields of "0". The test below expects f[4] "0105" to print as "01:05" and the
        // job "JC 55" without its space, as "JC55".
        String[] f = new String[49];
        Arrays.fill(f, "0");
        f[0] = count; f[4] = "0105"; f[6] = number; f[10] = "225.0"; f[48] = job;
        return String.join(",", f);
    }

    /** The app's singletons and FileProvider's roots hold the paths of the test that made them: each test starts afresh. */
    @Before
    public void freshSingletons() throws Exception {
        // FileProvider's static sCache keeps path roots built from the first test's directories;
        // clearing it makes content URIs resolve against this test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        for (Class<?> type : new Class<?>[]{FileManager.class, PrefsStore.class}) {
            // getDeclaredField throws NoSuchFieldException if the singleton field is missing,
            // which fails the setup of every test.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    static PostProcessingActivity home(boolean daily) throws Exception {
        // "check_download" switches the home screen between the last-protocol and the daily
        // download. commit writes it synchronously, so the home screen reads the new value when it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("check_download", daily).commit();
        return (PostProcessingActivity) Launch.start();
    }

    static void until(Callable<Boolean> done) throws Exception {
        // Deadline of 15 s of wall-clock time. A timeout does not fail here; the assertions that
        // follow fail instead.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A PDF stands in its folder and no background task still writes it. */
    static boolean written(File[] pdfs) {
        // A PDF can exist before its writer finishes, so the AsyncTask pool must also have no
        // active task. The cast needs THREAD_POOL_EXECUTOR to be a ThreadPoolExecutor.
        return pdfs.length > 0 && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
    }

    static String text(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1. The text of each page is joined with a newline.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
        }
        return text.toString();
    }

    static FileManager files() {
        // Called freshly each time, so after freshSingletons it builds a FileManager on this
        // test's application and PrefsStore.
        return FileManager.getInstance(RuntimeEnvironment.getApplication(), PrefsStore.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void lastMsaProtocolBecomesPdfAndBinThenIsShownAndSent() throws Exception {
        final PostProcessingActivity home = home(false);
        String protocol = msaText(detail("0042", "JOB-7"));
        // The machine answers the last-protocol request "<A001>" with an MSA protocol that carries
        // one detail line.
        Launch.machine.hold("<A001>", "<A001>" + protocol + "</A001>");

        home.findViewById(R.id.buttonDownloadProtocol).performClick();
        until(() -> written(files().getPdfFiles()) && home.findViewById(R.id.buttonShowProtocol).isEnabled());

        assertTrue(Launch.machine.received().contains("<A001>"));
        File pdf = files().getPdfFiles()[0];
        assertTrue(pdf.getName().startsWith("MSA_" + WeldingMachine.NAME + "_"));
        String text = text(pdf);
        // The PDF is expected to show the serial split by a space, the job, the operator
        // "OP-0042", and the calibration expiry followed by the unit in brackets.
        assertTrue(text, text.contains("S156K123 4567:V2.1"));
        assertTrue(text, text.contains("JOB-7"));
        assertTrue(text, text.contains("OP-0042"));
        assertTrue(text, text.contains("31.12.25 (V)"));
        assertTrue(text, text.contains("Fitting resistance out of tolerance"));
        // The .bin file must hold exactly the text between the tags.
        assertEquals(protocol, new String(java.nio.file.Files.readAllBytes(files().getBinFiles()[0].toPath())));
        assertTrue(home.findViewById(R.id.buttonSendProtocol).isEnabled());

        home.showProtocol(null);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // Showing the protocol views it through a content URI whose last segment is the PDF's
        // name.
        assertEquals(pdf.getName(), view.getData().getLastPathSegment());

        home.sendProtocol(null);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Sending wraps an ACTION_SEND_MULTIPLE intent in a chooser, with the .MSA file first and
        // the PDF second.
        assertEquals(2, streams.size());
        assertTrue(streams.get(0).getPath().endsWith(".MSA"));
        assertTrue(streams.get(1).getPath().endsWith(pdf.getName()));
    }

    @Test
    public void lastCncProtocolBecomesItsPdf() throws Exception {
        final PostProcessingActivity home = home(false);
        // A "<A001>" request answered with an <A002> CNC line must still produce a CNC_ PDF.
        Launch.machine.hold("<A001>", "<A002>" + cncLine("1", "17", "JC 55") + "</A002>");

        home.findViewById(R.id.buttonDownloadProtocol).performClick();
        until(() -> written(files().getPdfFiles()));

        File pdf = files().getPdfFiles()[0];
        assertTrue(pdf.getName().startsWith("CNC_"));
        String text = text(pdf);
        assertTrue(text, text.contains("CNC #17"));
        assertTrue(text, text.contains("01:05 JC55"));
        assertTrue(text, text.contains("225.0"));
    }

    @Test
    public void existingBinAsksForANewWelding() throws Exception {
        final PostProcessingActivity home = home(false);
        Launch.machine.hold("<A001>", "<A001>" + msaText(detail("0001", "A")) + "</A001>");
        home.findViewById(R.id.buttonDownloadProtocol).performClick();
        until(() -> files().getBinFiles().length > 0 && home.findViewById(R.id.buttonDownloadProtocol).isEnabled());
        final String first = files().getWeldingPath();
        // Waits over a second so the second welding gets a different time id and so a new folder.
        Thread.sleep(1100); // the new welding's time id differs by its second

        home.findViewById(R.id.buttonDownloadProtocol).performClick();
        // With a .bin already stored, a second download asks first. The negative button is
        // expected to start a new welding, leaving one PDF in the old folder and one in the new.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> written(files().getPdfFiles()) && !files().getWeldingPath().equals(first));

        assertFalse(first.equals(files().getWeldingPath()));
        assertEquals(1, files().getPdfFiles().length);
        assertEquals(1, new File(first).listFiles((d, n) -> n.endsWith(".pdf")).length);
    }

    @Test
    public void machineThatDoesNotAnswerTurnsTheButtonToWarning() throws Exception {
        PostProcessingActivity home = home(false);
        ImageButton download = home.findViewById(R.id.buttonDownloadProtocol);
        download.performClick();
        // No answer is held, so after 17 simulated seconds the button shows the warning drawable
        // and no PDF exists. After 4 more seconds the button is usable again and showing stays
        // disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));

        assertEquals(R.drawable.download_protocol_button_warning, shadowOf(download.getDrawable()).getCreatedFromResId());
        assertEquals(0, files().getPdfFiles().length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(download.isEnabled());
        assertFalse(home.findViewById(R.id.buttonShowProtocol).isEnabled());
    }

    @Test
    public void aDownloadBrokenOffByAPauseEndsAndTheNextOneIsSent() throws Exception {
        home(false);
        ActivityController<PostProcessingActivity> controller = Robolectric.buildActivity(PostProcessingActivity.class).setup();
        ImageButton download = controller.get().findViewById(R.id.buttonDownloadProtocol);
        download.performClick();
        until(() -> Launch.machine.received().contains("<A001>")); // the machine holds no protocol to answer with
        // Pausing and resuming mid-download, then 21 s, must end the broken download and enable
        // the button. The received commands are cleared so the second click must send "<A001>"
        // again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(download.isEnabled());

        Launch.machine.received().clear();
        download.performClick();
        until(() -> Launch.machine.received().contains("<A001>"));
        assertTrue(Launch.machine.received().contains("<A001>"));
    }

    @Test
    public void aProtocolCutOffBeforeItsClosingTagStillBecomesItsPdf() throws Exception {
        final PostProcessingActivity home = home(false);
        // No closing tag follows the protocol, and the PDF is still expected to contain its job.
        Launch.machine.hold("<A001>", "<A001>" + msaText(detail("0042", "JOB-7")));
        home.findViewById(R.id.buttonDownloadProtocol).performClick();
        until(() -> written(files().getPdfFiles()));
        assertTrue(text(files().getPdfFiles()[0]).contains("JOB-7"));
    }

    @Test
    public void withNoProtocolOfTheMachineStoredTheSelectionAsksForADownload() throws Exception {
        home(true);
        // Daily mode with machine type MSA and nothing downloaded: the selection screen toasts and
        // starts the home screen.
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).setIsMachineOrCnc("MSA");
        SelectProtocolsActivity select = Robolectric.buildActivity(SelectProtocolsActivity.class).setup().get();
        assertEquals("Please download the protocol", ShadowToast.getTextOfLatestToast());
        assertEquals(PostProcessingActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAPdfViewerAToastShows() throws Exception {
        final PostProcessingActivity home = home(false);
        Launch.machine.hold("<A001>", "<A001>" + msaText(detail("0001", "A")) + "</A001>");
        home.findViewById(R.id.buttonDownloadProtocol).performClick();
        until(() -> written(files().getPdfFiles()));
        // checkActivities(true) makes starting an intent that no activity resolves throw
        // ActivityNotFoundException; showing the protocol is then expected to end in the
        // no_apps_available toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        home.showProtocol(null);

        assertEquals(home.getString(R.string.no_apps_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dailyMsaProtocolsBecomeTheDailyPdfAndASelectionIsSent() throws Exception {
        final PostProcessingActivity home = home(true);
        String day = msaText(detail("0001", "JOB-A"), detail("0002", "JOB-B"), detail("0003", "JOB-C"));
        // Daily mode sends "<A00X>". The answer holds three details, which all go into one PDF in
        // a DAILY_MSA folder, with one daily .bin.
        Launch.machine.hold("<A00X>", "<A00X>" + day + "</A00X>");

        home.findViewById(R.id.buttonDownloadProtocol).performClick();
        until(() -> written(files().getDailyPdfFiles()));
        // answered within the first second, when the download's timer would start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(Launch.machine.received().contains("<A00X>"));
        File pdf = files().getDailyPdfFiles()[0];
        assertTrue(pdf.getParent().endsWith("DAILY_MSA"));
        assertTrue(pdf.getName().startsWith("MSA_" + WeldingMachine.NAME + "_"));
        String text = text(pdf);
        assertTrue(text, text.contains("JOB-A") && text.contains("JOB-B") && text.contains("JOB-C"));
        assertEquals(1, files().getDailyBinFiles().length);

        home.findViewById(R.id.buttonSendProtocol).performClick();
        Intent select = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectProtocolsActivity.class.getName(), select.getComponent().getClassName());
        SelectProtocolsActivity activity = Robolectric.buildActivity(SelectProtocolsActivity.class, select).setup().get();
        // Index 1 ticks only the second protocol, so the temporary PDF that is sent must hold
        // JOB-B and neither of the others.
        activity.checkBoxes.get(1).performClick();
        activity.findViewById(R.id.buttonOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        String sent = text(files().getTempPdfFiles()[0]);
        assertTrue(sent, sent.contains("JOB-B"));
        assertFalse(sent, sent.contains("JOB-A") || sent.contains("JOB-C"));
    }

    @Test
    public void dailyUsProtocolsBecomeTheUsDailyPdf() throws Exception {
        final PostProcessingActivity home = home(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A second bonded device named "S156K0001" sits beside the machine; the daily PDF is
        // expected to start with "USA_" and the machine type to be stored as "US".
        BluetoothDevice us = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(us).setName("S156K0001");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(adapter.getRemoteDevice(WeldingMachine.ADDRESS), us)));
        Launch.machine.hold("<A00X>", "<A00X>" + msaText(detail("0005", "JOB-US")) + "</A00X>");

        home.findViewById(R.id.buttonDownloadProtocol).performClick();
        until(() -> written(files().getDailyPdfFiles()));

        File pdf = files().getDailyPdfFiles()[0];
        assertTrue(pdf.getName().startsWith("USA_"));
        assertTrue(text(pdf).contains("JOB-US"));
        assertEquals("US", PrefsStore.getInstance(home).getIsMachineOrCnc());
    }

    @Test
    public void dailyCncProtocolsBecomeTheCncDailyPdf() throws Exception {
        final PostProcessingActivity home = home(true);
        // what the BLE link's bookkeeping notes for a CNC download
        home.getSharedPreferences("shared_chars", 0).edit().putBoolean("sharedTypeMachine", false).commit();
        Launch.machine.hold("<A00X>", WeldingMachine.cncDay(cncLine("2", "31", "JC-X"), cncLine("2", "32", "JC-Y")));

        home.findViewById(R.id.buttonDownloadProtocol).performClick();
        until(() -> written(files().getDailyPdfFiles()));

        File pdf = files().getDailyPdfFiles()[0];
        assertTrue(pdf.getParent().endsWith("DAILY_CNC"));
        assertTrue(pdf.getName().startsWith("CNC_"));
        String text = text(pdf);
        assertTrue(text, text.contains("CNC #31") && text.contains("CNC #32") && text.contains("JC-Y"));
    }

    @Test
    public void aDayWithNoProtocolsHasNothingToSend() throws Exception {
        PostProcessingActivity home = home(true);
        // The button is enabled by hand because no download ran. The click must show
        // alert_missing_protocol and start no activity.
        home.findViewById(R.id.buttonSendProtocol).setEnabled(true);
        home.findViewById(R.id.buttonSendProtocol).performClick();

        assertEquals(home.getString(R.string.alert_missing_protocol), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void firstPacketGivesTheDownloadSizeAndProtocolCount() {
        String msa = WeldingMachine.frame("<A00X>" + msaText(detail("1", "A"), detail("2", "B"), detail("3", "C")) + "</A00X>");
        ProtocolParser parser = new ProtocolParser();
        // The first 20 characters of the framed text are enough for the size and the count.
        // initialByte is expected to equal the frame length minus its digit count; a
        // 1000-character frame would give 996.
        parser.parseFirstPackage(msa.substring(0, 20));
        assertEquals(msa.length() - String.valueOf(msa.length()).length(), parser.initialByte);
        assertEquals(3, parser.numberOfProtocols);

        String cnc = WeldingMachine.frame(WeldingMachine.cncDay(cncLine("2", "1", "A"), cncLine("2", "2", "B")));
        // The CNC packet begins with "1020" followed by 16 characters from the first '<'; the
        // expected 2040 is twice that prefix, with two protocols.
        parser.parseCncPackage("1020" + cnc.substring(cnc.indexOf('<'), cnc.indexOf('<') + 16));
        assertEquals(2040, parser.initialByte);
        assertEquals(2, parser.numberOfProtocols);
    }

    @Test
    public void aTopProtocolWhoseWeldingDataFileIsEmptyBecomesItsPdf() throws Exception {
        final PostProcessingActivity home = home(false);
        PrefsStore prefs = PrefsStore.getInstance(home);
        // TOP machine without the Android 11 path. Today's yyMMdd folder with a 235959 welding
        // holds an empty data file, and the PDF is still expected to carry the PDF_CNC27 string.
        prefs.setMachineType("TOP");
        prefs.setAndroid11(false);
        // today's last welding, whose data file is there but empty
        File welding = new File(files().getStorageRoot() + home.getString(R.string.default_dir) + home.getString(R.string.weldings_dir)
                + "/" + new java.text.SimpleDateFormat("yyMMdd").format(new java.util.Date()) + "/235959");
        welding.mkdirs();
        new FileWriter(new File(welding, home.getString(R.string.file_data))).close();
        Launch.machine.hold("<A001>", "<A004>" + TopTest.run() + "</A004>");

        home.downloadProtocolTOP(null);
        until(() -> written(files().getPdfFiles()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String text = text(files().getPdfFiles()[0]);
        assertTrue(text, text.contains(home.getString(R.string.PDF_CNC27)));
    }

    @Test
    public void theHomeScreenStartsWhileItsFoldersCannotBeMade() throws Exception {
        home(false);
        // the shared storage is gone when the app opens again
        ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Files.createTempDirectory("storage").resolve("absent/0"));
        Robolectric.buildActivity(PostProcessingActivity.class).setup();
        assertFalse(files().clearRootDirectory());
    }

    @Test
    public void fittingLabelSizesAndPositionsAreShownAsGiven() {
        FittingLabelDecoder decoder = new FittingLabelDecoder(RuntimeEnvironment.getApplication());
        // formatDottedValue keeps the dotted value as given and appends a space and an inch mark.
        // parseGpsCoords with nothing after the ';' gives the bare "Longitude: " label at index 1.
        assertEquals("1.25 \"", decoder.formatDottedValue("1.25"));
        assertEquals("Longitude: ", decoder.parseGpsCoords("45.5;")[1]);
    }
}
