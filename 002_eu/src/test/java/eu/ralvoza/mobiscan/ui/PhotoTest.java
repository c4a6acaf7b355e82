/*
 * Drives the app through Robolectric to check joint photos. Each test starts the app with
 * Launch.start and turns the intents that screens start into real activities with follow.
 * takePhoto plays the camera: it writes a JPEG to the Uri named in the capture intent and returns
 * RESULT_OK. Photos are counted through PdfTest's files helper, so every test relies on the
 * @Before reset. The last test lowers Build.VERSION.SDK_INT to 29 and restores it in a finally
 * block, because the static field would otherwise keep that value for later tests.
 */
package eu.ralvoza.mobiscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;

import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.Launch;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.ui.viewpager.ViewPagerActivity;

/** Photos of the joint: taken from the barcode screen into the welding folder, then shown, deleted and taken on the pictures screen. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /** The singletons and FileProvider's roots start afresh, as in PdfTest. */
    @Before
    public void freshSingletons() throws Exception {
        // Calls PdfTest's own @Before method, so both classes reset the same shared state the same
        // way; it has to run before Launch.start.
        new PdfTest().freshSingletons();
    }

    /**
     * Runs every task posted to the main looper so far. Work that a click or a result posts, such
     * as dialogs, started activities or view updates, has then happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves the started intent's component class and builds it with that intent through setup
     * (create, start, resume), then idles. An intent without an explicit component fails with a
     * NullPointerException; a class name that cannot be found throws ClassNotFoundException.
     */
    private static Activity follow(Intent intent) throws Exception {
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return next;
    }

    /**
     * The camera app: writes a picture where the capture intent says and answers RESULT_OK. (Robolectric's media
     * store gives each entry a file name of its own, so a cancelled capture's empty entry can't be followed here.)
     */
    private static void takePhoto(Activity screen) throws Exception {
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_camera);
        // Idles so that work posted by the selection runs and the capture request is recorded
        // before it is read.
        idle();
        // getNextStartedActivityForResult consumes the recorded request; if no capture was
        // started, reading .intent fails.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes a 40×30 JPEG at quality 90 into the EXTRA_OUTPUT Uri. try-with-resources closes
        // the stream, so the file is complete before the result is delivered.
        try (OutputStream out = screen.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, because with EXTRA_OUTPUT the picture lives in the
        // file. The screen's result handler runs here, and idle lets its posted work finish.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
    }

    private static File[] photos() {
        return PdfTest.files().getJpgFiles();
    }

    /**
     * One photo goes through its whole life: it is taken on the welding screen, listed as one row,
     * deleted through the row's confirmation dialog, then taken again from the pictures screen.
     */
    @Test
    public void photoFromTheBarcodeScreenIsShownDeletedAndTakenAgainOnThePicturesScreen() throws Exception {
        Activity home = Launch.start();
        home.findViewById(R.id.buttonWelding).performClick();
        Activity screen = follow(shadowOf(home).getNextStartedActivity());
        takePhoto(screen);
        assertEquals(1, photos().length);

        // the home screen opens it from its show dialog (watch_photo) once a protocol is there
        Activity pictures = follow(new Intent(home, CheckFusionPicturesActivity.class));
        // Each photo gives one child row of check_pictures_ll, and the empty-state text stays
        // hidden while a row exists.
        ViewGroup rows = pictures.findViewById(R.id.check_pictures_ll);
        assertEquals(1, rows.getChildCount());
        assertEquals(View.GONE, pictures.findViewById(R.id.tv_no_picture_found).getVisibility());

        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, photos().length);
        // After deletion the row stays in the layout, set to GONE, so the child count is still 1
        // while the empty-state text shows.
        assertEquals(View.GONE, rows.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.tv_no_picture_found).getVisibility());

        // Taking a photo here finishes the pictures screen and starts a new one. The list is
        // therefore rebuilt from the folder, and the new screen shows exactly one row.
        takePhoto(pictures);
        assertTrue(pictures.isFinishing());
        Activity again = follow(shadowOf(pictures).getNextStartedActivity());
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.check_pictures_ll)).getChildCount());
    }

    @Test
    public void aPictureFileThatDoesNotDecodeStillGetsItsRow() throws Exception {
        // With invalid image data disallowed, Robolectric's BitmapFactory cannot decode the empty
        // file. The test checks that a failed decode still yields a row.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Activity home = Launch.start();
        // a photo whose saving was cut short
        new File(PdfTest.files().getWeldingPath(), "cut.jpg").createNewFile();
        Activity pictures = follow(new Intent(home, CheckFusionPicturesActivity.class));
        assertEquals(1, ((ViewGroup) pictures.findViewById(R.id.check_pictures_ll)).getChildCount());
    }

    @Test
    public void photoBeforeAndroid11GoesToANewWeldingFolder() throws Exception {
        Activity home = Launch.start();
        home.findViewById(R.id.buttonWelding).performClick();
        Activity screen = follow(shadowOf(home).getNextStartedActivity());
        // Android 10 with a camera app: the file route, whose welding folder is not there yet
        PrefsStore.getInstance(screen).setAndroid11(false);
        // SDK_INT is saved before reflection overwrites it with 29, and the finally block puts it
        // back even if an assertion fails.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        // Registers a ResolveInfo for ACTION_IMAGE_CAPTURE, so the package manager reports an
        // activity able to take the picture; the package and class names only label it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        try {
            takePhoto(screen);
            assertEquals(1, photos().length);
            // the pager's preparation page takes its photo the same way, for a later welding
            PrefsStore.getInstance(screen).setCurrentPage(0);
            PrefsStore.getInstance(screen).setIdTime("235959");
            Activity pager = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
            // CAMERA is granted after setup and before the click, so that the click can reach the
            // capture request asserted next.
            shadowOf(pager.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            pager.findViewById(R.id.imagePreparationFusionCameraMScAn).performClick();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(pager).getNextStartedActivityForResult().intent.getAction());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
