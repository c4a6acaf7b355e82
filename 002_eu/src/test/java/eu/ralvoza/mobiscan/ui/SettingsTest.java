/*
 * Drives the app's screens under Robolectric and checks what they start, show, store and send.
 * Each test opens the home screen through Launch.start(). It then reaches the settings screen, the
 * view pager or a drawer target by clicking views and menu items. It checks started intents, the
 * latest dialog, stored preferences and what Launch.machine has received. The helpers run the main
 * looper after each action, so selection listeners, dialog buttons and posted work finish before
 * the assertions. Sending to the machine happens away from the UI thread, so those tests poll with
 * sentSince.
 */
package eu.ralvoza.mobiscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import app.prefs.FileManager;
import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.Launch;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.ui.barcodescan.AnyOrientationCaptureActivity;
import eu.ralvoza.mobiscan.ui.viewpager.ViewPagerActivity;
import weldingmachine.WeldingMachine;

/** The settings screen, the view-pager screens and the rest of the home screen, in the flavour of the build. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The app keeps PrefsStore and FileManager as singletons: each test starts with its own. */
    @After
    public void forgetSingletons() throws Exception {
        // Reflection looks up a static field named "instance" in each class; if either class
        // renames it, getDeclaredField throws NoSuchFieldException and every test fails in
        // teardown.
        for (Class<?> cls : new Class<?>[]{PrefsStore.class, FileManager.class}) {
            Field instance = cls.getDeclaredField("instance");
            instance.setAccessible(true);
            // The receiver is null because the field is static; this clears the held object so the
            // next test's getInstance call does not see preferences or files left by this one.
            instance.set(null, null);
        }
    }

    /**
     * The looper is paused under Robolectric, so clicks and selections only queue their work until
     * this runs.
     */
    private static void idle() {
        // idle() runs only the tasks already due on the main looper and does not move the clock
        // forward, unlike TopTest.idle, which advances it by 200 ms.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen, then the settings screen through the drawer. */
    private static ActivityController<InfoActivity> settings() throws Exception {
        // Launch.start is cast to PostProcessingActivity, so the test depends on it returning the
        // home screen.
        PostProcessingActivity home = (PostProcessingActivity) Launch.start();
        ((NavigationView) home.findViewById(R.id.nav_view_pp)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call
        // returns the following start or null.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        // InfoActivity is built from the drawer's own intent so it gets the same extras; the
        // controller is returned rather than the activity so tests can drive pause and resume
        // themselves.
        ActivityController<InfoActivity> controller = Robolectric.buildActivity(InfoActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Use this when a test needs only the activity and not its lifecycle controller.
     */
    private static InfoActivity openSettings() throws Exception {
        return settings().get();
    }

    private static void ok() {
        // Clicks the positive button of whatever dialog was shown last; if none was shown,
        // dialog() is null and this throws.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Returns null when no dialog has been shown since the last ShadowAlertDialog.reset().
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void select(Spinner spinner, int position) {
        // setSelection only posts the selection callback, so idle is needed before the listener's
        // effect can be asserted.
        spinner.setSelection(position);
        idle();
    }

    /** What the machine has received since it had {@code before} commands, once it ends with {@code last}. */
    private static String sentSince(int before, String last) throws InterruptedException {
        // Polls for at most 5 seconds, sleeping 20 ms per round, and returns whatever it has
        // collected even when it never ends with last, so the caller's assertion message shows the
        // actual text.
        long end = System.currentTimeMillis() + 5000;
        String sent = "";
        while (!sent.endsWith(last) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
            List<String> received = Launch.machine.received();
            // Joins only the entries from index before onward; for example, with before = 3 and
            // five entries received it joins entries 3 and 4. subList throws if the list holds
            // fewer than before entries.
            sent = String.join("", received.subList(before, received.size()));
        }
        return sent;
    }

    @Test
    public void languageFromTheFlagsChangesTheLocaleAndRestartsTheScreen() throws Exception {
        ActivityController<InfoActivity> controller = settings();
        InfoActivity info = controller.get();
        // In this spinner, position 1 is the entry that stores the language id "it".
        select((Spinner) info.findViewById(R.id.spinnerLang), 1);

        assertEquals("it", PrefsStore.getInstance(info).getIdLanguage());
        assertEquals("it", info.getResources().getConfiguration().locale.getLanguage());
        // The restart shows up only after a pause and resume: the screen finishes and starts a new
        // InfoActivity with its own class.
        controller.pause().resume();
        assertTrue(info.isFinishing());
        assertEquals(InfoActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void machineModelIsSavedAndTopIsRefusedInDailyMode() throws Exception {
        InfoActivity info = openSettings();
        Spinner model = info.findViewById(R.id.spinnerModel);
        // The model spinner is hidden exactly when the app_MScAN flavour flag is set.
        boolean mscan = info.getResources().getBoolean(R.bool.app_MScAN);
        assertEquals(mscan, !model.isShown());

        // Position 1 of the model spinner is stored as "CNC".
        select(model, 1);
        assertEquals("CNC", PrefsStore.getInstance(info).getMachineType());

        // Position 1 of the download spinner turns on daily mode. Picking model position 2
        // afterwards is refused with a dialog, the stored type stays "CNC" and the spinner returns
        // to position 1.
        select((Spinner) info.findViewById(R.id.spinnerDownload), 1);
        select(model, 2);
        assertEquals(info.getString(R.string.alert_top_daily_description), shadowOf(dialog()).getMessage());
        assertEquals("CNC", PrefsStore.getInstance(info).getMachineType());
        assertEquals(1, model.getSelectedItemPosition());
    }

    @Test
    public void downloadOptionSetsDailyModeAndTopRefusesIt() throws Exception {
        InfoActivity info = openSettings();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(info);
        Spinner download = info.findViewById(R.id.spinnerDownload);
        select(download, 1);
        assertTrue(prefs.getBoolean("check_download", false));

        // The download spinner is set back to 0 first so the following selection of 1 is a real
        // change, and the TOP type is written straight into the store without using the model
        // spinner.
        select(download, 0);
        PrefsStore.getInstance(info).setMachineType("TOP");
        select(download, 1);
        assertEquals(info.getString(R.string.alert_top_daily_description), shadowOf(dialog()).getMessage());
        assertEquals(0, download.getSelectedItemPosition());
        // The default is true here, so a false result proves the key was written as false rather
        // than merely absent.
        assertFalse(prefs.getBoolean("check_download", true));
    }

    @Test
    public void smartcableAndMsa4SwitchesOnlyForMsa() throws Exception {
        InfoActivity info = openSettings();
        PrefsStore prefs = PrefsStore.getInstance(info);
        SwitchMaterial smartcable = info.findViewById(R.id.switchSmartcable);
        SwitchMaterial msa4 = info.findViewById(R.id.switchMsa4Config);
        // With the fresh store's machine type, both switches accept a click and turn their
        // preferences on.
        smartcable.performClick();
        msa4.performClick();
        assertTrue(prefs.isSmartcableEnabled());
        assertTrue(prefs.isConfiguratorEnabled());

        prefs.setMachineType("CNC");
        // Once the type is CNC, a click leaves the switch unchecked and the stored flag true, and
        // a warning opens; startsWith is used because more text follows the string resource in the
        // message.
        smartcable.performClick();
        assertFalse(smartcable.isChecked());
        assertTrue(prefs.isSmartcableEnabled());
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(info.getString(R.string.alert_msa_smartcable_description)));
        msa4.performClick();
        assertFalse(msa4.isChecked());
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(info.getString(R.string.alert_msa_msa4config_description)));
    }

    @Test
    public void pairedMachineNameAndAppIdOnTap() throws Exception {
        InfoActivity info = openSettings();
        // The paired-device line shows WeldingMachine.NAME, the name of the simulated machine the
        // launch connects to.
        assertEquals(WeldingMachine.NAME, ((TextView) info.findViewById(R.id.tvPairedDeviceInfo)).getText().toString());

        TextView title = info.findViewById(R.id.tvTitle);
        // Each tap on the title switches it between the "App ID: " text and the version name.
        title.performClick();
        assertTrue(title.getText().toString().startsWith("App ID: "));
        title.performClick();
        assertEquals(info.getString(R.string.version_name), title.getText().toString());
    }

    @Test
    public void userManualOpensFromTheAssetsThroughTheFileProvider() throws Exception {
        InfoActivity info = openSettings();
        // The first plain Button found in the window is taken to be the user-manual button, so
        // adding a Button earlier in the layout would break this test.
        findButton(info.getWindow().getDecorView()).performClick();

        // The guide is copied from the assets into the cache directory, and its length must be
        // greater than zero.
        assertTrue(new File(info.getCacheDir(), "MScAn_User_Guide.pdf").length() > 0);
        Intent view = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is passed as a content URI through the app's FileProvider. The read-grant flag
        // is required so the viewer can open it.
        assertEquals("content://eu.ralvoza.mobiscan.provider/cache/MScAn_User_Guide.pdf", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static Button findButton(android.view.View view) {
        // CompoundButton subclasses, such as the settings' SwitchMaterial switches, also extend
        // Button, so they are skipped.
        if (view instanceof Button && !(view instanceof android.widget.CompoundButton)) return (Button) view;
        if (view instanceof android.view.ViewGroup) {
            // Searches depth-first in child order and returns null when no plain Button exists.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void settingsReturnHomeWithTheDownloadOptionAndOtherResultsKeepIt() throws Exception {
        InfoActivity info = openSettings();
        select((Spinner) info.findViewById(R.id.spinnerDownload), 1);
        // Going back from the settings starts the home screen again, with the download choice as
        // an extra.
        info.onBackPressed();
        Intent back = shadowOf(info).getNextStartedActivity();
        assertTrue(back.getBooleanExtra(InfoActivity.EXTRA_DOWNLOAD_OPTION, false));

        // The preference is set to false before home is built, so the set_A002 text must come from
        // the intent extra and not from the stored preference.
        PreferenceManager.getDefaultSharedPreferences(info).edit().putBoolean("check_download", false).apply();
        PostProcessingActivity home = Robolectric.buildActivity(PostProcessingActivity.class, back).setup().get();
        idle();
        assertEquals(info.getString(R.string.set_A002), ((TextView) home.findViewById(R.id.description_download_protocol)).getText().toString());

        PreferenceManager.getDefaultSharedPreferences(info).edit().putBoolean("check_download", true).apply();
        // Request code 1 with an empty intent carries no download extra, and the stored true value
        // must survive it.
        home.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(info).getBoolean("check_download", false));
    }

    @Test
    public void drawerOpensSettingsSmartableAndTheConnectHubScannerAndTheHeaderCloses() throws Exception {
        PostProcessingActivity home = (PostProcessingActivity) Launch.start();
        NavigationView nav = home.findViewById(R.id.nav_view_pp);
        DrawerLayout drawer = home.findViewById(R.id.dlPostProcessing);

        // The SmarTable menu item starts SmartableActivityTOP in standalone mode.
        nav.getMenu().performIdentifierAction(R.id.nav_smartable, 0);
        Intent smartable = shadowOf(home).getNextStartedActivity();
        assertEquals(SmartableActivityTOP.class.getName(), smartable.getComponent().getClassName());
        assertTrue(smartable.getBooleanExtra("FLAG_SMARTABLE_STANDALONE", false));
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(InfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        nav.getMenu().performIdentifierAction(R.id.nav_connecthub, 0);
        Intent scan = shadowOf(home).getNextStartedActivity();
        // The connect-hub item opens a different screen in each flavour, so only the non-app_MScAN
        // branch feeds back a scan result.
        if (home.getResources().getBoolean(R.bool.app_MScAN)) {
            assertEquals(ConnectHubMscan.class.getName(), scan.getComponent().getClassName());
        } else {
            assertEquals(AnyOrientationCaptureActivity.class.getName(), scan.getComponent().getClassName());
            // The scan result is handed straight to onActivityResult with
            // IntentIntegrator.REQUEST_CODE; as asserted, the fusion id stored is "M1234", the
            // first comma-separated token of the query.
            Intent result = new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "https://example.org/f?M1234,T5678&x=1")
                    .putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
            home.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, result);
            assertEquals("M1234", PrefsStore.getInstance(home).getIdFusion());
        }

        // The drawer is opened first so the close button in the header has something to close.
        drawer.openDrawer(nav);
        idle();
        nav.getHeaderView(0).findViewById(R.id.nav_header_close).performClick();
        idle();
        assertFalse(drawer.isDrawerOpen(nav));
    }

    @Test
    public void exitDialogStopsTheBluetoothService() throws Exception {
        PostProcessingActivity home = (PostProcessingActivity) Launch.start();
        // Back on the home screen opens an exit dialog whose text depends on the flavour;
        // confirming it stops Launch.service and finishes home.
        home.onBackPressed();
        boolean mscan = home.getResources().getBoolean(R.bool.app_MScAN);
        assertEquals(home.getString(mscan ? R.string.exit_app_mscan : R.string.exit_app_weldinair), shadowOf(dialog()).getMessage());
        ok();
        assertTrue(shadowOf(Launch.service.get()).isStoppedBySelf());
        assertTrue(home.isFinishing());
    }

    /** MScAn refuses a handheld that is not a TC2x and a device without the read service app; WeldinAir checks neither. */
    @Test
    public void mscanStartChecksWarnAndClose() throws Exception {
        PostProcessingActivity home = (PostProcessingActivity) Launch.start();
        boolean mscan = home.getResources().getBoolean(R.bool.app_MScAN);
        // Dialogs from the first launch are cleared, so the null check below refers only to the
        // second activity.
        ShadowAlertDialog.reset();

        // ShadowBuild.setModel changes Build.MODEL for activities built after this line.
        ShadowBuild.setModel("Pixel 7");
        PostProcessingActivity phone = Robolectric.buildActivity(PostProcessingActivity.class).setup().get();
        // The other flavour runs neither check and shows no dialog, so the test stops here.
        if (!mscan) {
            assertNull(ShadowAlertDialog.getLatestDialog());
            return;
        }
        assertEquals("WARNING", shadowOf(dialog()).getTitle());
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Pixel 7"));
        ok();
        assertTrue(phone.isFinishing());
        assertTrue(shadowOf(Launch.service.get()).isStoppedBySelf());

        ShadowBuild.setModel("TC26");
        // Removing the package makes the read-service app absent while the model check passes.
        shadowOf(home.getPackageManager()).removePackage("eu.ralvoza.readServiceApp");
        PostProcessingActivity noReadService = Robolectric.buildActivity(PostProcessingActivity.class).setup().get();
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Please, install onScan libraries"));
        ok();
        assertTrue(noReadService.isFinishing());
    }

    /** While a connection attempt runs, pausing a screen no longer blocks the UI thread until it ends. */
    @Test
    public void pauseDoesNotWaitOnTheUiThreadForTheAutomaticConnection() throws Exception {
        ActivityController<InfoActivity> controller = settings();
        // Reflection sets the service's private connectInProgress flag, so renaming that field
        // breaks the test.
        final Field inProgress = Launch.service.get().getClass().getDeclaredField("connectInProgress");
        inProgress.setAccessible(true);
        inProgress.set(Launch.service.get(), true);
        // A background thread clears the flag after 3000 ms. A pause that waited for the flag
        // would take about 3 seconds and fail the 1500 ms bound below.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3000);
                    // Any exception is dropped, and the thread may keep running after the test
                    // ends.
                    inProgress.set(Launch.service.get(), false);
                } catch (Exception e) {
                }
            }
        }).start();
        long start = System.currentTimeMillis();
        controller.pause();
        assertTrue(System.currentTimeMillis() - start < 1500);
    }

    // ViewPagerActivity, the two-page welding screen (preparation, barcodes) that no screen of the app starts:
    // the test starts it itself on page 0, over the home screen with the machine connected.
    private static ActivityController<ViewPagerActivity> pager() throws Exception {
        // The pager is built over a started home screen so the simulated machine is already
        // connected.
        PostProcessingActivity home = (PostProcessingActivity) Launch.start();
        // Page 0 is stored before the pager is built so it opens on the preparation page.
        PrefsStore.getInstance(home).setCurrentPage(0);
        ActivityController<ViewPagerActivity> controller = Robolectric.buildActivity(ViewPagerActivity.class).setup();
        idle();
        return controller;
    }

    private static ViewPagerActivity openPager() throws Exception {
        return pager().get();
    }

    @Test
    public void pagerOpensOnThePreparationPageUnderTheSupportActionBar() throws Exception {
        ViewPagerActivity pager = openPager();
        assertFalse(pager.isFinishing());
        assertNotNull(pager.findViewById(R.id.textViewPreparationFusion));
        assertEquals(pager.getString(R.string.preparation_electrofusion),
                ((TextView) pager.findViewById(R.id.textViewPreparationFusion)).getText().toString());
        // The action bar's machine label reads "MSA" with the type left by the fresh store.
        assertEquals("MSA", ((TextView) pager.getSupportActionBar().getCustomView().findViewById(R.id.appication_machine)).getText().toString());

        // The back button does nothing on the pager; only the home button closes it, after a
        // confirmation dialog.
        pager.onBackPressed();
        assertFalse(pager.isFinishing());
        pager.getSupportActionBar().getCustomView().findViewById(R.id.ab_s_btn_home).performClick();
        assertEquals(pager.getString(R.string.preparation_fusion_close_welding), shadowOf(dialog()).getMessage());
        ok();
        assertTrue(pager.isFinishing());
    }

    @Test
    public void pagerGpsOpensTheMapAndSendsThePosition() throws Exception {
        ViewPagerActivity pager = openPager();
        pager.findViewById(R.id.buttonGPS).performClick();
        // The map is started for a result with request code 555, and the pager's onActivityResult
        // expects that code.
        ShadowActivity.IntentForResult map = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(MapboxActivity.class.getName(), map.intent.getComponent().getClassName());
        assertEquals(555, map.requestCode);

        int before = Launch.machine.received().size();
        // Worked example taken from the assertion: latitude "45:30" and longitude "-9:10" are sent
        // starting with "<lat>45", containing "30N</lat><lon>9" and ending with "10W</lon>\r". The
        // minus sign becomes the W hemisphere letter.
        pager.onActivityResult(555, Activity.RESULT_OK, new Intent().putExtra("mapbox_latitude", "45:30").putExtra("mapbox_longitude", "-9:10"));
        String sent = sentSince(before, "10W</lon>\r");
        assertTrue(sent, sent.startsWith("<lat>45") && sent.contains("30N</lat><lon>9") && sent.endsWith("10W</lon>\r"));
    }

    @Test
    public void pagerStaysOpenWhenTheMapHasNoFix() throws Exception {
        ViewPagerActivity pager = openPager();
        pager.findViewById(R.id.buttonGPS).performClick();
        Intent map = shadowOf(pager).getNextStartedActivityForResult().intent;
        Activity mapbox = Robolectric.buildActivity(MapboxActivity.class, map).setup().get();
        // The map's own result, with no position fix, is delivered back to the pager, which must
        // stay open.
        shadowOf(pager).receiveResult(map, shadowOf(mapbox).getResultCode(), shadowOf(mapbox).getResultIntent());
        assertFalse(pager.isFinishing());
    }

    @Test
    public void barcodePageSendsOnlyWithAFittingCodeExceptOnCnc() throws Exception {
        ActivityController<ViewPagerActivity> controller = pager();
        ViewPagerActivity pager = controller.get();
        // Tapping the barcode image moves the pager to the barcode page.
        pager.findViewById(R.id.imagePreparationFusionBarcode).performClick();
        idle();
        // Without a fitting code, the send button is hidden and the not-sending button is shown
        // instead.
        assertEquals(View.GONE, pager.findViewById(R.id.imageButtonSendingWelder).getVisibility());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.imageButtonNotSendingWelder).getVisibility());

        // a CNC machine takes no fitting code
        PrefsStore.getInstance(pager).setMachineType("CNC");
        // A full stop-and-restart cycle makes the pager read the machine type again after it
        // changed in the store.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.imageButtonSendingWelder).getVisibility());
        int before = Launch.machine.received().size();
        pager.findViewById(R.id.imageButtonSendingWelder).performClick();
        // Waits only for the first "\r", which ends the <op> message.
        String sent = sentSince(before, "\r");
        assertTrue(sent, sent.startsWith("<op>"));
    }

    @Test
    public void barcodePageScansSendsStartsAndStops() throws Exception {
        ActivityController<ViewPagerActivity> controller = pager();
        ViewPagerActivity pager = controller.get();
        pager.findViewById(R.id.imagePreparationFusionBarcode).performClick();
        idle();
        pager.findViewById(R.id.imageButtonMuff).performClick();
        Intent scan = shadowOf(pager).getNextStartedActivity();
        assertEquals(AnyOrientationCaptureActivity.class.getName(), scan.getComponent().getClassName());

        Intent result = new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "https://example.org/f?M1234,T5678&x=1")
                .putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        // The scan result arrives while the pager is stopped, as it would when returning from the
        // scanner; only after restarting is the muff text checked.
        controller.pause().stop();
        pager.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, result);
        controller.restart().start().resume();
        idle();
        assertEquals("M1234", ((TextView) pager.findViewById(R.id.textViewMuff)).getText().toString());

        // The welding number goes up by one after the start and stop: "0001" becomes "0002".
        PrefsStore.getInstance(pager).setNrWelding("0001");
        int before = Launch.machine.received().size();
        pager.findViewById(R.id.imageButtonSendingWelder).performClick();
        pager.findViewById(R.id.buttonStartMSA).performClick();
        pager.findViewById(R.id.buttonStopMsa).performClick();
        // The start and stop codes are each followed by "\r", and they must be the last two
        // messages after the <op> block.
        String codes = pager.getString(R.string.START_CODE) + "\r" + pager.getString(R.string.STOP_CODE) + "\r";
        String sent = sentSince(before, codes);
        assertTrue(sent, sent.startsWith("<op>") && sent.endsWith("\r" + codes));
        assertEquals("0002", PrefsStore.getInstance(pager).getNrWelding());
    }
}
