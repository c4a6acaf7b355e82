/*
 * Runs a scan-and-send screen for a welding machine reached over Bluetooth. Camera barcode scans
 * go through BarcodeProcessor into PrefsStore, labels are refreshed from PrefsStore, and button
 * presses turn the stored values into messages sent with sendBluetoothMessage from the base
 * activity. The machine type held in settings, "MSA" or "CNC", chooses which views are shown and
 * which message format is built, and incoming <Wn> or <Wa> messages set that type. Bluetooth state
 * changes enable the start and stop buttons and swap the sending and not-sending welder icons.
 * onCreate must run first, because almost every method reads settings or the controllers it
 * creates.
 */
package eu.ralvoza.mobiscan.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import app.barcode.BarcodeProcessor;
import app.camera.PhotoCapture;
import app.prefs.FileManager;
import app.prefs.PrefsStore;
import app.scan.view.ScanFormController;
import app.scan.view.ScanXmlParser;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.barcodescan.AnyOrientationCaptureActivity;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeFieldFormatter;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeMessageBuilder;
import eu.ralvoza.mobiscan.ui.barcodescan.GpsController;
import eu.ralvoza.mobiscan.ui.barcodescan.JobCodeDialogFragment;
import eu.ralvoza.mobiscan.ui.barcodescan.TtDialogFragment;
import eu.ralvoza.mobiscan.ui.viewpager.ProgressDialogFragment;

/**
 * Implements JobCodeListener so that JobCodeDialogFragment can hand the chosen code back through
 * onJobCodeSelected. The drawer navigation callback returns false for every item.
 */
public class BarcodeReaderActivityWeldinair extends BaseBluetoothActivity implements NavigationView.OnNavigationItemSelectedListener, JobCodeDialogFragment.JobCodeListener {

    private PrefsStore settings;
    /**
     * Public so other code can reach its flags. scanned and commessaRead are set both here and
     * inside the processor.
     */
    public BarcodeProcessor scanStore;
    private ImageView muffImage;
    private TextView muffView, muffTraceabilityView, muffTraceabilityView2, muffTraceabilityView3, operatorCodeView, jobCodeView;
    private ImageButton startMsaButton, stopMsaButton, sendingWelderButton, notSendingWelderButton, jobCodeButton, startScanButton;
    /**
     * True only after STATE_CONNECTED arrives, or when onStart finds the link connected. The GPS
     * menu item reads it to choose between the map and the GPS popup.
     */
    private boolean connected;
    private SwitchMaterial peelSwitch, alignSwitch, ecSwitch;
    /**
     * Request code whose result carries the mapbox_latitude and mapbox_longitude extras read in
     * onActivityResult.
     */
    private int EDITLOCATION_REQUEST_CODE = 555;
    public static boolean pendingReset = false;
    public static boolean pendingSend = false;
    private ScanFormController traceabilityController;

    // Camera integration
    private PhotoCapture photoCapture;
    /**
     * savedFileName is written to and restored from the "fileName" key of the instance state, so
     * it survives the activity being recreated.
     */
    private String savedFileName, savedDirName;
    private Context activityRef;
    private FileManager fileManager;
    /**
     * Tells onRequestPermissionsResult which camera action to resume once permission is granted: a
     * photo when true, a barcode capture when false.
     */
    private boolean photoRequested;

    // GPS handling
    private GpsController gpsController;

    /**
     * Dismissed on an <A00F> message, but only when it is currently added to a fragment manager.
     */
    TtDialogFragment downloadDialog = new TtDialogFragment();

    /**
     * True only when all three stored traceability values equal the empty string.
     */
    private boolean isTraceabilityEmpty() {
        return settings.getLastFusionBarcodeTracOriginal().equals("") && settings.getIdFirstTracTranslated().equals("")
                && settings.getIdSecondTracTranslated().equals("");
    }

    private void startCameraScan() {
        // Cleared here so that a permission grant with code 100, which is shared with takePhoto,
        // resumes the barcode capture and not a photo.
        photoRequested = false;
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            launchBarcodeCapture();
        }
    }

    private void takePhoto() {
        // Without permission this only asks for it. The photo is then taken from
        // onRequestPermissionsResult, provided photoRequested is already set.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            photoCapture.takePicture(fileManager, savedFileName, savedDirName);
        }
    }

    private void addPhotoToGallery() {
        photoCapture.addPicToGallery();
    }

    private void deleteEmptyPhoto() {
        photoCapture.deleteEmptyPhoto();
    }

    /**
     * Needs settings to be loaded, because the visible rows depend on the machine type and the
     * smartcable flag.
     */
    private void bindViews() {
        muffView = findViewById(R.id.textViewMuff);
        muffTraceabilityView = findViewById(R.id.textViewMuffTraceability);
        muffTraceabilityView2 = findViewById(R.id.textViewMuffTraceability2);
        muffTraceabilityView3 = findViewById(R.id.textViewMuffTraceability3);
        operatorCodeView = findViewById(R.id.textViewOperatorCode);
        jobCodeView = findViewById(R.id.textViewJobCode);

        muffImage = findViewById(R.id.imageButtonMuff);
        stopMsaButton = findViewById(R.id.buttonStopMsa);
        startMsaButton = findViewById(R.id.buttonStartMSA);
        sendingWelderButton = findViewById(R.id.imageButtonSendingWelder);
        notSendingWelderButton = findViewById(R.id.imageButtonNotSendingWelder);
        jobCodeButton = findViewById(R.id.openJobCode);
        startScanButton = findViewById(R.id.imageButtonStartScan);
        alignSwitch = findViewById(R.id.switchAlign);
        peelSwitch = findViewById(R.id.switchPeel);
        ecSwitch = findViewById(R.id.switchEC);

        // The extension row and its separator become visible only for MSA with smartcable enabled.
        // Otherwise they keep the visibility set in the layout.
        if (settings.isSmartcableEnabled() && settings.getMachineType().equals("MSA")) {
            ((LinearLayout) findViewById(R.id.llExtensionRowBarcodeScan)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.separatorEC)).setVisibility(View.VISIBLE);
        }

        // CNC hides every MSA-only control: the muff, start, stop, peel, align and fitting rows
        // and their separators.
        if (settings.getMachineType().equals("CNC")) {
            stopMsaButton.setVisibility(View.GONE);
            startMsaButton.setVisibility(View.GONE);
            muffImage.setVisibility(View.GONE);
            muffView.setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.llPeelAndCleanRowBarcodeScan)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.llAlignRowBarcodeScan)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.llFittingCodeRowBarcodeScan)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.separatorFitting)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.separatorPeel)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.llStopIconBarcodeScan)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.llStartIconBarcodeScan)).setVisibility(View.GONE);
        }
    }

    /**
     * Purely informative: OK does nothing. The dialog does not block, so onSendPressed sends the
     * payload right after showing it.
     */
    private void showMsaTraceabilityWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setMessage(R.string.traceability_msa21_message);
        builder.create().show();
    }

    /**
     * The batch is sent only from OK. Dismissing the dialog any other way sends nothing.
     */
    private void showWmTraceabilityWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendBatchInBackground();
            }
        });
        builder.setMessage(R.string.traceability_wm_message);
        builder.create().show();
    }

    /**
     * Switches use click listeners, so they fire only on user taps. The setChecked(false) call in
     * toggleEcMode does not re-enter toggleEcMode.
     */
    private void bindButtonListeners() {
        sendingWelderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAdminBarcode();
            }
        });
        stopMsaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStopCode();
            }
        });
        startMsaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStartCode();
            }
        });
        jobCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JobCodeDialogFragment dialog = new JobCodeDialogFragment(settings);
                dialog.show(getSupportFragmentManager(), "jobcode_dialog");
            }
        });
        startScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCameraScan();
            }
        });
        peelSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePipePreparation();
            }
        });
        alignSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAligner();
            }
        });
        ecSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEcMode();
            }
        });
    }

    /**
     * OK resets only what is listed: the six labels, the operator ids through resetOperatorIds,
     * and scanned. It also puts back the not-sending icon. Cancel changes nothing.
     */
    private void showClearConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                muffTraceabilityView.setText("");
                muffTraceabilityView2.setText("");
                muffTraceabilityView3.setText("");
                operatorCodeView.setText("");
                jobCodeView.setText("");
                muffView.setText("");
                settings.resetOperatorIds();
                scanStore.scanned = false;
                notSendingWelderButton.setVisibility(View.VISIBLE);
                sendingWelderButton.setVisibility(View.GONE);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setMessage(getString(R.string.barcode_delete));
        builder.create().show();
    }

    /**
     * The result comes back in onActivityResult under request code 49374 and is read with IntentIntegrator.parseActivityResult.
     */
    private void launchBarcodeCapture() {
        // Uses AnyOrientationCaptureActivity with the orientation unlocked, so scans work in any
        // rotation, and the beep is turned off.
        IntentIntegrator barcodeScanner = new IntentIntegrator(this);
        barcodeScanner.setCaptureActivity(AnyOrientationCaptureActivity.class);
        barcodeScanner.setPrompt(getString(R.string.barcode_reader));
        barcodeScanner.setBeepEnabled(false);
        barcodeScanner.setOrientationLocked(false);
        barcodeScanner.initiateScan();
    }

    private void sendStartCode() {
        // The start code goes out only for MSA, but finishSend runs for any machine type.
        if (settings.getMachineType().equals("MSA")) {
            Log.i("testproject", "Invio Start");
            sendBluetoothMessage(getString(R.string.START_CODE) + "\r");
        }
        finishSend();
    }

    private void sendStopCode() {
        // Sent for every machine type. The button itself is hidden for CNC in bindViews.
        sendBluetoothMessage(getString(R.string.STOP_CODE) + "\r");
        finishSend();
    }

    private void sendAdminBarcode() {
        // A root user sends only the operator id, skipping the GPS, missing-barcode and
        // traceability checks in onSendPressed.
        if (isRootUser()) {
            sendBluetoothMessage("" + settings.getIdOperator());
            Log.i("barcode", "mando admin barcode " + settings.getIdOperator());
            finishSend();
        } else {
            onSendPressed();
        }
    }

    /**
     * Called from onStart, so the labels show the stored values each time the screen becomes
     * visible.
     */
    private void refreshLabels() {
        operatorCodeView.setText(settings.getIdOperator());
        jobCodeView.setText(settings.getIdJob());
        muffView.setText(settings.getIdFusion());
        // MSA fills all three traceability views. Other types fill only the first, and the second
        // and third keep their current text.
        if (settings.getMachineType().equals("MSA")) {
            muffTraceabilityView.setText(settings.getTracMsa1());
            muffTraceabilityView2.setText(settings.getTracMsa2());
            muffTraceabilityView3.setText(settings.getTracMsa3());
        } else {
            muffTraceabilityView.setText(settings.getTracForMsaValue());
        }
    }

    /**
     * The stored scan is sent right away only when scanned is set.
     */
    private void sendPendingResult() {
        if (scanStore.scanned) {
            sendStoredScan(settings.getStoredScanType(), settings.getStoredScanValue());
        }
    }

    /**
     * EC follows the switch, and can be switched on only with interface type A or B. Otherwise a
     * toast appears and it and the switch stay off. Switching off is always allowed.
     */
    private void toggleEcMode() {
        // isChecked already reflects the new position when the click listener runs, so checked
        // means the user is turning EC on.
        if (ecSwitch.isChecked()) {
            if (isBtInterfaceTypeA() || isBtInterfaceTypeB()) {
                settings.setExtension(true);
            } else {
                Toast.makeText(BarcodeReaderActivityWeldinair.this, R.string.barcode_error_extension_not_supported, Toast.LENGTH_LONG).show();
                settings.setExtension(false);
                ecSwitch.setChecked(false);
            }
        } else {
            settings.setExtension(false);
        }
        Log.i("development", "toogleEC " + settings.isExtension());
    }

    /**
     * Flips the stored pipe flag, not the switch state. The two stay in step only while they start
     * out matching.
     */
    private void togglePipePreparation() {
        Log.i("development", "tooglePipePreparation");
        if (settings.isPipe()) {
            settings.setPipe(false);
        } else {
            settings.setPipe(true);
        }
    }

    /**
     * Like the pipe flag, this flips the stored value rather than reading the switch.
     */
    private void toggleAligner() {
        if (settings.isAligner()) {
            Log.i("development", "toogleUseAligner false");
            settings.setAligner(false);
        } else {
            Log.i("development", "toogleUseAligner true");
            settings.setAligner(true);
        }
    }

    /**
     * Example: MSA, connected, empty fusion id, not root: start and stop become enabled, but the
     * not-sending icon stays. CNC needs a connection and at least one of operator, job or last
     * traceability set. Any other machine type returns with no change.
     */
    private void updateButtonsForConnection(Boolean canActuate) {
        if (settings.getMachineType().equals("MSA")) {
            stopMsaButton.setEnabled(canActuate);
            startMsaButton.setEnabled(canActuate);
            if ((!settings.getIdFusion().equals("") || isRootUser()) && canActuate) {
                notSendingWelderButton.setVisibility(View.GONE);
                sendingWelderButton.setVisibility(View.VISIBLE);
            } else {
                notSendingWelderButton.setVisibility(View.VISIBLE);
                sendingWelderButton.setVisibility(View.GONE);
            }
            return;
        } else if (settings.getMachineType().equals("CNC")) {
            // On a CNC match this returns early. When it fails, control falls through to the
            // shared not-sending branch below.
            if (canActuate && (!settings.getIdOperator().equals("") || !settings.getIdJob().equals("") || !settings.getLastFusionBarcodeTracOriginal().equals(""))) {
                notSendingWelderButton.setVisibility(View.GONE);
                sendingWelderButton.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            return;
        }
        notSendingWelderButton.setVisibility(View.VISIBLE);
        sendingWelderButton.setVisibility(View.GONE);

    }

    /**
     * Puts back the default scan mode and marks it changed, so code reading that flag picks up the
     * reset.
     */
    public void resetScanFlags() {
        getResources().getBoolean(R.bool.app_MScAN);
        settings.setScanMode(PrefsStore.DEFAULT_SCAN_MODE);
        settings.setScanModeChanged(true);
    }

    public void onSendPressed() {
        // A true status leads to the confirm dialog, whose text names the missing data. Otherwise
        // the send goes ahead at once.
        final boolean gpsEnabled = gpsController.computeGpsStatus();

        if (gpsEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (settings.getMachineType().equals("MSA")) {
                        // When barcodes are missing, the dialog is shown instead of a send. The
                        // weld number still advances and finishSend still runs, as they do in
                        // every branch after OK.
                        if (traceabilityController.checkMissingBarcodes()) {
                            if (isBtInterfaceTypeB() && !isTraceabilityEmpty()) {
                                showMsaTraceabilityWarning();
                            }
                            sendBluetoothMessage(buildPayload());
                        } else {
                            traceabilityController.showMissingBarcodeDialog();
                        }
                    } else if (isBtInterfaceTypeD() && isTraceabilityEmpty()) {
                        showWmTraceabilityWarning();
                    } else {
                        sendBatchInBackground();
                    }

                    // Advances the weld counter once per confirmed press, whether or not a message
                    // was actually sent.
                    settings.setNrWelding(settings.getNextNrWelding());
                    finishSend();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // gpsStatus "1" names the operator, "2" names only the job code, and any other value
            // names both. barcode_missing is appended each time.
            builder.setMessage(
                    (gpsController.gpsStatus.equals("1") ? getString(R.string.param1_operator_name) :
                            (gpsController.gpsStatus.equals("2") ? "" : getString(R.string.param1_operator_name) + " + ") + getString(R.string.param1_job_code))
                            + getString(R.string.barcode_missing));
            builder.create().show();
        } else {
            if (settings.getMachineType().equals("MSA")) {
                if (isBtInterfaceTypeB() && !isTraceabilityEmpty()) {
                    showMsaTraceabilityWarning();
                }
                sendBluetoothMessage(buildPayload());
            } else if (isBtInterfaceTypeD() && isTraceabilityEmpty()) {
                showWmTraceabilityWarning();
            } else {
                sendBatchInBackground();
            }

            settings.setNrWelding(settings.getNextNrWelding());
            finishSend();
        }
    }

    /**
     * The message format depends on whether the Bluetooth interface is type A.
     */
    public String buildPayload() {
        return new BarcodeMessageBuilder(settings, isBtInterfaceTypeA()).buildBarcodeMessage();

    }

    /**
     * The dialog is not cancelable, so the user cannot leave during the send. It closes only
     * through the dismiss calls in the worker thread.
     */
    public void sendBatchInBackground() {
        final TtDialogFragment dialog = new TtDialogFragment();
        dialog.show(BarcodeReaderActivityWeldinair.this.getSupportFragmentManager(), "download_dialog_tt");
        dialog.setCancelable(false);
        String[] messages;
        BarcodeFieldFormatter formatter = new BarcodeFieldFormatter();

        // Interface D gets the WM field layout. Every other interface gets the CNC layout.
        if (!isBtInterfaceTypeD()) {
            messages = formatter.buildCncFields(settings);
        } else {
            messages = formatter.buildWmFields(settings);
        }

        // Messages are sent one by one on a worker thread, 450 ms apart, and after the last one
        // there is a 1 s pause before dismiss is called on the dialog. Four messages take about 4 × 450
        // + 1000 = 2.8 s. An interrupt stops the loop early and still calls dismiss.
        new Thread() {

            public void run() {
                try {
                    for (String msg : messages) {
                        Log.i("barcode", "invio " + msg);
                        sendBluetoothMessage(msg);
                        Thread.sleep(450);
                    }
                    Thread.sleep(1000);
                    dialog.dismiss();
                } catch (InterruptedException e) {
                    dialog.dismiss();
                    Log.i("error", "thread");
                }
            }
        }.start();
    }

    /**
     * Only STATE_CONNECTED enables actions. The other three known states disable them.
     */
    @Override
    public void onBluetoothStatusChanged(ConnectionState connectionState) {

        Boolean canActuate;

        if (connectionState.equals(ConnectionState.STATE_NONE)) {
            Log.e("Connection", "bluetoothStatusDidChange: STATE_NONE");
            connected = false;
            canActuate = false;

        } else if (connectionState.equals(ConnectionState.STATE_LISTEN)) {
            Log.e("Connection", "bluetoothStatusDidChange: STATE_LISTEN");
            connected = false;
            canActuate = false;

        } else if (connectionState.equals(ConnectionState.STATE_CONNECTING)) {
            Log.e("Connection", "bluetoothStatusDidChange: STATE_CONNECTING");
            connected = false;
            canActuate = false;

        } else if (connectionState.equals(ConnectionState.STATE_CONNECTED)) {
            Log.e("Connection", "bluetoothStatusDidChange: STATE_CONNECTED");
            connected = true;
            canActuate = true;
        } else {
            Log.e("Connection", "bluetoothStatusDidChange: Invalid status passed from BluetoothActivity!");
            // An unrecognised state returns before updateButtonsForConnection, so the buttons keep
            // their previous state.
            return;
        }

        updateButtonsForConnection(canActuate);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    protected void openFusionCoolingMonitor() {
        startActivity(new Intent(this, FusionCoolingMonitorActivity.class));
    }

    public void setupToolbar() {
        final ImageButton leftButton = findViewById(R.id.toolbarButtonLeft);
        leftButton.setImageResource(R.drawable.home_icon);
        // The home button asks for the same post-processing confirmation as the back key, instead
        // of leaving directly.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsController.showPostProcessingConfirm();
            }
        });

        final TextView toolbarTitle = findViewById(R.id.appication_machine);
        // The title shows the machine type read when the toolbar is set up. Changing the type
        // later with <Wn> or <Wa> does not update it here.
        toolbarTitle.setText("WeldinAir "+ settings.getMachineType());
    }

    @Override
    public void onConnectionFailed(String s) {
        super.onConnectionFailed(s);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Result of the barcode scanner
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            // A cancelled scan returns null contents, so nothing is stored or sent.
            if (scanResult.getContents() != null) {
                // The raw text is cleaned before processing. The false argument is passed through
                // to processBarcode as is.
                String qrCode = scanStore.cleanBarcode(scanResult.getContents());
                scanStore.processBarcode(scanResult.getFormatName(), qrCode, false);
                // Runs after processBarcode, because it reads the scanned flag that processing may
                // set.
                sendPendingResult();
                // Refreshed before the isRootUser check below, so an admin barcode scanned just
                // now is already recognised.
                updateRootFlag();

                // Show the admin label for the root user
                if (isRootUser()) {
                    operatorCodeView.setText(getString(R.string.barcode_admin));
                    settings.setLastOperator(getString(R.string.barcode_admin));
                }

                // Daily operator and job-code marks are updated from the processor after every
                // successful scan.
                traceabilityController.markDailyOp(scanStore);
                traceabilityController.markDailyJc(scanStore);

            }
        }

        // Request code 1 is handled as a photo result: OK adds the picture to the gallery, and
        // cancel removes the empty file.
        if (requestCode == 1) {
            Log.i("development", "resultCode " + resultCode);
            if (resultCode == RESULT_OK) {
                addPhotoToGallery();
                if (settings.shouldResetScanMode()) {
                    resetScanFlags();
                }
            } else if (resultCode == RESULT_CANCELED) {
                deleteEmptyPhoto();
            }
        } else if (requestCode == EDITLOCATION_REQUEST_CODE) {

            // A null intent or a missing latitude skips both the send and finishSend. The
            // longitude is passed on as read, without a check.
            if (intent != null) {
                String longitude = intent.getStringExtra("mapbox_longitude");
                String latitude = intent.getStringExtra("mapbox_latitude");

                if (latitude != null) {
                    gpsController.onGpsResult(latitude, longitude);

                    if (settings.getMachineType().equals("MSA")) {
                        // MSA takes the whole coordinate string in one message. Other types get
                        // latitude and longitude as two messages.
                        sendBluetoothMessage(gpsController.gpsCoordinates);
                    } else {
                        // Requires "</lat>" in the coordinates, since index 1 is read later.
                        // Example: "45°30,5</lat>9°10,2</lon>" sends "45;30.5   ", then 500 ms
                        // later "9;10.2   ".
                        final String[] xmlPartsX = gpsController.gpsCoordinates.split("</lat>");

                        String msgX = xmlPartsX[0].replace("°", ";").replace(",", ".");
                        sendBluetoothMessage(msgX + "   ");

                        // The second message is posted with a main-thread Handler, so finishSend
                        // below runs before the longitude is sent.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                String msgY = xmlPartsX[1].replace("</lon>", "").replace("°", ";").replace(",", ".");
                                sendBluetoothMessage(msgY + "   ");
                            }
                        }, 500);
                    }

                    finishSend();
                }
            }
        } else {
            // Every request code other than 1 and EDITLOCATION_REQUEST_CODE lands here, including
            // the scanner's, and clears the file manager's root directory.
            if (fileManager != null) {
                fileManager.clearRootDirectory();
            }
        }
    }

    /**
     * The back key asks for post-processing confirmation instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        gpsController.showPostProcessingConfirm();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scan_repeat);

        // settings must be set before bindViews and setupToolbar, which read the machine type and
        // smartcable flag.
        settings = PrefsStore.getInstance(getApplicationContext());
        fileManager = FileManager.getInstance(getApplicationContext(), settings);
        scanStore = new BarcodeProcessor(this, settings);

        bindViews();
        setupToolbar();

        // Created before the button listeners, and before any toolbar or back press can reach it.
        gpsController = new GpsController(this, this, settings);

        bindButtonListeners();

        // Restores the photo file name saved in onSaveInstanceState after the activity is
        // recreated.
        if (savedInstanceState != null) {
            savedFileName = savedInstanceState.getString("fileName");
        }

        photoCapture = new PhotoCapture(this, this, settings);
        activityRef = this;

        // Created after scanStore and settings. applyScanConfig runs here, and again whenever an
        // <A00F> message updates the scan configuration.
        traceabilityController = new ScanFormController(settings, this, this);
        traceabilityController.applyScanConfig();

        new ProgressDialogFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100, the camera code, is handled. A grant resumes whichever camera action
        // photoRequested points to.
        if (requestCode == 100) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (photoRequested) {
                    takePhoto();
                } else {
                    launchBarcodeCapture();
                }
            } else {
                Toast text;
                if (requestCode == 1002) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        gpsController.openMapbox();
                        return;
                    }
                    text = Toast.makeText(getApplicationContext(), "READ_PHONE_STATE Denied", Toast.LENGTH_SHORT);
                } else {
                    // On camera denial the user sees both the permission dialog and a long toast.
                    showMessage("Enable camera permission");
                    text = Toast.makeText(this, R.string.camera_disabled, Toast.LENGTH_LONG);
                }
                text.show();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate under the same "fileName" key.
        outState.putString("fileName", this.savedFileName);
    }

    @Override
    public void onStart() {
        super.onStart();

        refreshLabels();

        // Only a connected link changes the buttons here. Otherwise they keep the state set by the
        // last status change.
        if (getBluetoothState().equals(ConnectionState.STATE_CONNECTED)) {
            connected = true;
            updateButtonsForConnection(true);
        }

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // The listener returns false for every item, so no bottom item stays shown as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_camera:
                        // Set before takePhoto so that, if permission has to be requested
                        // first, the grant resumes a photo rather than a barcode capture.
                        photoRequested = true;
                        takePhoto();
                        break;

                    case R.id.nav_clear:
                        showClearConfirmation();
                        break;

                    case R.id.nav_gps:
                        // Asks for location permission first. With permission, a connected link
                        // opens the map picker, and no link shows the GPS popup.
                        if (!gpsController.hasLocationPermission()) {
                            gpsController.requestLocationPermission();
                        } else if (connected) {
                            gpsController.openMapbox();
                        } else {
                            gpsController.showGpsPopup();
                        }
                        break;

                    case R.id.nav_settings:
                        gpsController.showInfoConfirm();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onNewMessage(String msg) {
        // Example: "<B001>E12" stores "E12" as the last error with an empty description, then
        // opens ErrorActivity.
        if (msg.trim().startsWith("<B001>")) {
            if (settings != null) {
                settings.setLastError(msg.substring(6));
                settings.setLastErrorDescr("");
            }
            startActivity(new Intent(this, ErrorActivity.class));
        } else if (msg.contains("<Wn>") || msg.contains("<Wa>")) {
            if (msg.contains("<Wn>")) {
                Log.i("Connection", "ho ricevuto <Wn>");
                settings.setMachineType("MSA");
            } else {
                Log.i("Connection", "ho ricevuto <Wa>");
                settings.setMachineType("CNC");
            }

            settings.setCoolingTimeout(-1);
            settings.setFusionTimeout(-1);
            openFusionCoolingMonitor();
        } else if (msg.startsWith("<A00F>")) {
            Log.i("development","ho elaborato messaggio A00F");


             // The <A00F> payload is parsed as XML into settings, then the scan form configuration
             // is applied again so it matches the new values.
             if (downloadDialog.isAdded()) downloadDialog.dismiss();

            final ScanXmlParser parser = new ScanXmlParser();
            parser.parseXml(msg, settings);
            traceabilityController.applyScanConfig();

        }

    }

    @Override
    public void onJobCodeSelected(String code) {
        // The code is stored as both the job id and the original job id, and commessaRead is set
        // so the daily job-code mark counts it.
        jobCodeView.setText(code);

        settings.setIdJob(code);
        settings.setIdJobOriginal(code);

        scanStore.commessaRead = true;
        traceabilityController.markDailyJc(scanStore);
        // Refreshes the icons with the live connection state, so a CNC job code alone can enable
        // sending.
        updateButtonsForConnection(getBluetoothState().equals(ConnectionState.STATE_CONNECTED));

    }
    /** What follows every send to the machine. */
    private void finishSend() {
        vibrateAndBeep();
    }

    private void showMessage(String message) {
        // Messages go through the base activity's permission dialog.
        showPermissionDialog(message);
    }

    /** Keeps the last scan for the error slots, as ViewPagerActivity.sendBarcodeIfEnabled does. */
    private void sendStoredScan(String type, String value) {
        setErrorState(Boolean.parseBoolean(type), value);
    }
}
