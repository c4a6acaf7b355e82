/*
 * Runs the app in Robolectric with native graphics. start sets the scene in a fixed order:
 * permissions, the flavour's device setup, the documents folder, a bonded device whose socket the
 * machine serves, a created and bindable BluetoothService, then the launcher chain of activities
 * and the service's start command. launch prints the visible texts of the last activity's window
 * and its connection state, then draws the window into a PNG. start is static and leaves the
 * machine and the service in public static fields, so other tests such as BluetoothTest can reuse
 * it and must destroy that service.
 */
package eu.ralvoza.mobiscan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.UUID;

import eu.ralvoza.mobiscan.bluetooth.BluetoothService;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.BaseBluetoothActivity;
import weldingmachine.WeldingMachine;

/**
 * The host's part: starts the app as a launcher would (run with -Dtest=Launch, see README), with the welding
 * machine stand-in paired. In the MScAn flavour it plays the handheld: a TC2x model with the read service app
 * installed. Prints the texts of the home screen and the connection state, writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * Set by start and read by callers after it returns; each call replaces both.
     */
    public static WeldingMachine machine;
    public static ServiceController<BluetoothService> service;

    @Test
    public void launch() throws Exception {
        BaseBluetoothActivity home = start();
        View root = home.getWindow().getDecorView();
        print(root);
        System.out.println("connection: " + home.getBluetoothState() + " " + home.getBluetoothInfo());
        // Width and height are at least 1, since createBitmap throws on zero and a window that
        // never laid out has size zero.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory, which must hold a target folder
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Pairs the machine, opens the LAUNCHER activity, follows the activities it starts, runs the started service. */
    public static BaseBluetoothActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so the screens' permission checks pass without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        if (app.getResources().getBoolean(R.bool.app_MScAN)) {
            ShadowBuild.setModel("TC26");
            PackageInfo readService = new PackageInfo();
            readService.packageName = "eu.ralvoza.readServiceApp";
            shadowOf(app.getPackageManager()).installPackage(readService);
        }
        // the device's shared storage
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS).mkdirs();
        // The adapter is enabled and the machine's device is the only bonded one, named
        // WeldingMachine.NAME, so a look at the bonded devices finds it alone.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(WeldingMachine.ADDRESS);
        shadowOf(device).setName(WeldingMachine.NAME);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        machine = new WeldingMachine();
        // The machine reads what the app writes through the socket's output sink and answers
        // through its input feeder; it is serving before the service exists, so the first
        // connection finds it ready.
        machine.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());

        service = Robolectric.buildService(BluetoothService.class, new Intent(app, BluetoothService.class)).create();
        // Every bindService for BluetoothService gets this created instance's binder instead of a
        // new instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.get().onBind(null));

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Follows the chain of startActivity calls: each activity is built with the intent that
        // started it and run through setup, and the last one started is kept; a null intent or one
        // without a component ends the loop.
        while (intent != null && intent.getComponent() != null) {
            System.out.println("start " + intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Only the first started service is checked; the instance above was only created, so the
        // app's start request is carried out as startCommand on it.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null && BluetoothService.class.getName().equals(started.getComponent().getClassName())) {
            service.startCommand(0, 1);
        }
        // Waits up to 15 seconds for the link, idling the main looper every 50 ms so that posted
        // callbacks run; on timeout it returns anyway, and launch prints the state it found.
        long end = System.currentTimeMillis() + 15000;
        while (service.get().getState() != ConnectionState.STATE_CONNECTED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle, so that UI updates posted on connecting reach the views before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast throws ClassCastException if the last activity is not a BaseBluetoothActivity,
        // and without a launcher intent the result is null.
        return (BaseBluetoothActivity) activity;
    }

    /**
     * Walks depth-first in child order; only shown TextViews with text are printed, so hidden and
     * empty labels are skipped.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
