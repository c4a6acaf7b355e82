/*
 * Runs a scanning screen that reads barcodes and sorts each one by symbology, length and check
 * digit. It shows the result in text views, stores it in the shared PrefsStore settings, and sends
 * start, stop, scan-payload and GPS messages over the Bluetooth link handled by the base activity.
 * Scans enter through onBarcodeScanned, which calls classifyBarcode, updates views and settings
 * for that code type, then stops the scanner and recomputes which send button is visible.
 * Connection changes update the static isBluetoothConnected flag, which both the button logic and
 * the GPS menus read. onCreate must load settings before binding views, and onStart fetches
 * settings and views again because onStop sets several of them to null.
 */
package eu.ralvoza.mobiscan.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import codec.barcode.BarcodeChecker;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeData;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeMessageBuilder;
import eu.ralvoza.mobiscan.ui.barcodescan.BaseBarcodeActivity;
import eu.ralvoza.mobiscan.ui.barcodescan.GpsController;
import eu.ralvoza.mobiscan.ui.barcodescan.JobCodeDialogFragment;
import eu.ralvoza.mobiscan.ui.barcodescan.ScanCodeType;
import app.barcode.BarcodeProcessor;
import app.camera.PhotoCapture;
import app.prefs.FileManager;
import app.prefs.PrefsStore;

public class BarcodeReaderActivityMscan extends BaseBarcodeActivity implements NavigationView.OnNavigationItemSelectedListener, JobCodeDialogFragment.JobCodeListener {
    /**
     * Static, so it is shared by every instance of this activity and keeps its value across
     * recreation. It starts true until onBluetoothStatusChanged reports a state, and it gates the
     * send, start and stop buttons and the map option.
     */
    private static boolean isBluetoothConnected = true;
    private FileManager fileManager = null;
    private LocationManager locationManager = null;
    private DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;
    private CountDownTimer scanEnableTimer;
    private PrefsStore settings;
    /**
     * Public so other code can reach it; classifyBarcode logs every classified value here, and
     * onBarcodeScanned sets its fittingTracRead flag for the two traceability types.
     */
    public BarcodeProcessor scanLog;
    private TextView muffView;
    private TextView muffTraceabilityView, muffTraceabilityView2, muffTraceabilityView3;
    private TextView operatorCodeView;
    private TextView jobCodeView;
    private ImageButton sendingWelderButton, notSendingWelderButton;
    private ImageButton stopMsaButton;
    private ImageButton startMsaButton;
    private ImageButton jobCodeButton;
    private ImageButton startScanButton;
    private SwitchMaterial alignSwitch, peelSwitch, ecSwitch;

    private GpsController navigationHelper;
    private PhotoCapture photoCapture;
    private String savedFileName;
    private String savedFolder;
    /**
     * Only results from onActivityResult that arrive with this request code are treated as map
     * coordinates.
     */
    private int mapRequestCode = 555;


    /**
     * Returns false when the "gps" provider is off and also when the lookup throws for any reason,
     * such as locationManager not yet being set, so callers get a plain yes or no.
     */
    private boolean isGpsEnabled() {
        try {
            return this.locationManager.isProviderEnabled("gps");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Request code 100 ties this method to onRequestPermissionsResult, which calls takePhoto again
     * once the camera permission is granted. The photo then uses the file name restored from saved
     * state in onCreate.
     */
    private void takePhoto() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            this.photoCapture.takePicture(this.fileManager, this.savedFileName, this.savedFolder);
        }
    }

    /**
     * Used by the scan timeout; it stops only a scanner that reports ready, so a scan the user
     * already toggled off is left alone.
     */
    private void stopRunningScan() {
        if (scanner.isReady()) {
            scanner.stopScan();
        }
    }

    /**
     * Needs settings to be loaded first, because it reads isSmartcableEnabled to decide whether
     * the extension row and its separator are shown. That is why onCreate calls it after
     * PrefsStore.getInstance. onStart also calls it again to restore the views that onStop sets to
     * null.
     */
    private void bindViews() {
        muffView = findViewById(R.id.textViewMuff);
        muffTraceabilityView = findViewById(R.id.textViewMuffTraceability);
        muffTraceabilityView2 = findViewById(R.id.textViewMuffTraceability2);
        muffTraceabilityView3 = findViewById(R.id.textViewMuffTraceability3);
        operatorCodeView = findViewById(R.id.textViewOperatorCode);
        jobCodeView = findViewById(R.id.textViewJobCode);
        sendingWelderButton = findViewById(R.id.imageButtonSendingWelder);
        notSendingWelderButton = findViewById(R.id.imageButtonNotSendingWelder);
        stopMsaButton = findViewById(R.id.buttonStopMsa);
        startMsaButton = findViewById(R.id.buttonStartMSA);
        jobCodeButton = findViewById(R.id.openJobCode);
        startScanButton = findViewById(R.id.imageButtonStartScan);

        alignSwitch = findViewById(R.id.switchAlign);
        peelSwitch = findViewById(R.id.switchPeel);
        ecSwitch = findViewById(R.id.switchEC);
        // The extension row is only ever made visible here and is never hidden again, so its
        // visibility depends on the setting at the time the views are bound.
        if (this.settings.isSmartcableEnabled()) {
            ((LinearLayout) findViewById(R.id.llExtensionRowBarcodeScan)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.separatorEC)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after bindViews, because each listener is attached to a field that bindViews fills.
     * A listener registered on a null field would throw.
     */
    private void setClickListeners() {

        this.sendingWelderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBarcodeData();
            }
        });

        this.stopMsaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendStopCode();
            }
        });

        this.startMsaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendStartCode();
            }
        });

        this.jobCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the settings object, and the chosen code comes back through
                // onJobCodeSelected, because this activity implements JobCodeListener.
                JobCodeDialogFragment jobCodeDialogFragment = new JobCodeDialogFragment(settings);
                jobCodeDialogFragment.show(BarcodeReaderActivityMscan.this.getSupportFragmentManager(), "jobcode_dialog");
            }
        });
        this.startScanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleScan();
            }
        });
        // The switch listeners do not read the switch state for peel and align; they flip the
        // stored flag. Only the EC handler reads isChecked.
        this.peelSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onPeelToggled();
            }
        });
        this.alignSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onAlignToggled();
            }
        });
        this.ecSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onEcToggled();
            }
        });

    }

    /**
     * Cancel only dismisses the dialog, since AlertDialog buttons close it by default. OK clears
     * all six text views, resets the stored operator ids and the scan log, and forces the disabled
     * send button into view.
     */
    private void showClearConfirmDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {


          public void onClick(DialogInterface dialog, int whichButton) {
              muffTraceabilityView.setText("");
              muffTraceabilityView2.setText("");
              muffTraceabilityView3.setText("");
              operatorCodeView.setText("");
              jobCodeView.setText("");
              muffView.setText("");
              BarcodeReaderActivityMscan.this.settings.resetOperatorIds();
              notSendingWelderButton.setVisibility(View.VISIBLE);
              sendingWelderButton.setVisibility(View.GONE);
              scanLog.resetState();
          }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

           public void onClick(DialogInterface dialog, int whichButton) {
           }
        });
        alert.setMessage(getString(R.string.barcode_delete));
        alert.create().show();
    }

    /**
     * When the scanner reports ready, a tap stops and releases it. Otherwise the 4-second timeout
     * is armed before the scan starts, so a scan that never reads a code is still stopped.
     */
    private void toggleScan() {
        if (scanner.isReady()) {
            scanner.stopScan();
            scanner.releaseScanner();
        } else {
            startScanTimeout();
            scanner.startScan();
        }
    }

    /**
     * The extension follows the switch, and is enabled only on interface type A or B. If
     * unsupported, it shows a toast, turns the switch back off and falls through to
     * setExtension(false). A switch turned off switches it off.
     */
    private void onEcToggled() {
        Log.i("development", "toogleExtensionCablePreparation");
        if (this.ecSwitch.isChecked()) {
            if (isBtInterfaceTypeA() || isBtInterfaceTypeB()) {
                this.settings.setExtension(true);
                return;
            }
            Toast.makeText(this, R.string.barcode_error_extension_not_supported, Toast.LENGTH_LONG).show();
            this.ecSwitch.setChecked(false);
        }
        this.settings.setExtension(false);
    }

    /**
     * Inverts the stored pipe flag instead of copying the switch state, so each tap flips the
     * setting once.
     */
    private void onPeelToggled() {
        if (this.settings.isPipe()) {
            this.settings.setPipe(false);
        } else {
            this.settings.setPipe(true);
        }
    }

    private void onAlignToggled() {
        if (this.settings.isAligner()) {
            Log.i("development", "toogleUseAligner false");
            this.settings.setAligner(false);
        } else {
            Log.i("development", "toogleUseAligner true");
            this.settings.setAligner(true);
        }
    }

    /**
     * Scanning is limited to about 4 seconds: when the timer ends, stopRunningScan stops a scan
     * that is still running. The timer is kept in a field so onStop can cancel it.
     */
    private void startScanTimeout() {
        Log.i("development", "uiDisableEnableScannerButton");
        this.scanEnableTimer = new CountDownTimer(4000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                stopRunningScan();
            }
        };
        this.scanEnableTimer.start();
    }

    /**
     * Wraps the work in runOnUiThread, so callers such as the Bluetooth status callback can call
     * it from any thread.
     */
    private void updateButtons(final Boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean textViewNotEmpty;
                //if a muff has been scanned OR it is root user, while bluetooth is connected
                if ((!muffView.getText().equals("")) && isBluetoothConnected ||
                        isRootUser() && isBluetoothConnected) {
                    textViewNotEmpty=true;
                }else{
                    textViewNotEmpty=false;
                }

                // Both send buttons get the same enabled flag, and visibility decides which one
                // the user sees. The start and stop buttons follow the connection flag alone, not
                // the passed value.
                sendingWelderButton.setEnabled(enabled);
                notSendingWelderButton.setEnabled(enabled);
                stopMsaButton.setEnabled(isBluetoothConnected);
                startMsaButton.setEnabled(isBluetoothConnected);

                // For example, with enabled true, Bluetooth connected and a muff code shown, the
                // sending button is visible. With enabled true but an empty muff view and no root
                // user, the not-sending button is shown instead.
                if (enabled && textViewNotEmpty) {
                    notSendingWelderButton.setVisibility(View.GONE);
                    sendingWelderButton.setVisibility(View.VISIBLE);
                }else{
                    sendingWelderButton.setVisibility(View.GONE);
                    notSendingWelderButton.setVisibility(View.VISIBLE);
                }


            }
        });
    }

    /**
     * Fills the three traceability views from values held in settings. The texts come from stored
     * state rather than from the barcodeData and scanCodeType arguments.
     */
    private void updateTraceabilityFields(BarcodeData barcodeData, ScanCodeType scanCodeType) {
        this.muffTraceabilityView.setText(this.settings.getTracMsa1());
        this.muffTraceabilityView2.setText(this.settings.getTracMsa2());
        this.muffTraceabilityView3.setText(this.settings.getTracMsa3());
    }

    /**
     * Classification depends first on symbology, then on length or check digit. Anything that
     * falls through stays CODICE_NON_IDENTIFICATO, which makes onBarcodeScanned stop the scanner
     * without changing the screen.
     */
    public ScanCodeType classifyBarcode(BarcodeData barcodeData) {
        ScanCodeType scanCodeType = ScanCodeType.CODICE_NON_IDENTIFICATO;
        if (barcodeData.getType().equals("CODE128") || barcodeData.getType().equals("EAN128")) {
            // Worked ranges for CODE128 and EAN128: a 16-character value is CODICE_COMMESSA, and a
            // 20-character value stays unidentified. A value of 26 or more characters goes to
            // BarcodeChecker, which picks between the two traceability types.
            if (barcodeData.getValue().length() <= 16) {
                scanCodeType = ScanCodeType.CODICE_COMMESSA;
            } else if (barcodeData.getValue().length() < 26) {
                scanCodeType = ScanCodeType.CODICE_NON_IDENTIFICATO;
            } else if (new BarcodeChecker(barcodeData.getValue()).isFittingTrace()) {
                scanCodeType = ScanCodeType.RINTRACCIABILITA_MANICOTTO;
            } else {
                scanCodeType = ScanCodeType.RINTRACCIABILITA_TUBO;
            }
        } else if (barcodeData.getType().equals("I2OF5") && barcodeData.getValue().length() == 28) {
            // A 28-character I2OF5 value is accepted as a free operator code before any check
            // digit is tested. The checksum branch below only sees other lengths.
            scanCodeType = ScanCodeType.CODICE_OPERATORE_FREE;
        } else if (barcodeData.getType().equals("I2OF5")) {
            // Check digit over all but the last character. Digits at even indices go into
            // sommaGruppoPari and are weighted by 3, and digits at odd indices go into
            // sommaGruppoDispari with weight 1.
            int sommaGruppoPari = 0;
            int sommaGruppoDispari = 0;
            for (int k = 0; k < barcodeData.getValue().length() - 1; k++) {
                char numberFromCode = barcodeData.getValue().charAt(k);
                // getNumericValue returns -1 for a character with no numeric value and -2 for a
                // non-integer one. Either case returns at once as unidentified, which also skips
                // the scanLog.setTextValue call at the end.
                if (Character.getNumericValue(numberFromCode) == -1 || Character.getNumericValue(numberFromCode) == -2) {
                    return scanCodeType;
                }
                if (k % 2 == 0) {
                    sommaGruppoPari += Character.getNumericValue(barcodeData.getValue().charAt(k));
                } else if (k % 2 == 1) {
                    sommaGruppoDispari += Character.getNumericValue(barcodeData.getValue().charAt(k));
                }
            }
            // Example "12345670": the even positions hold 1, 3, 5 and 7 (sum 16) and the odd
            // positions hold 2, 4 and 6 (sum 12). So valoreControllo is 10 - ((12 + 48) % 10) =
            // 10, and 10 % 10 = 0 matches the final 0, giving BARCODE_MANICOTTO.
            int valoreControllo = 10 - ((sommaGruppoDispari + (sommaGruppoPari * 3)) % 10);
            int codiceControllo = Character.getNumericValue(barcodeData.getValue().charAt(barcodeData.getValue().length() - 1));
            if (valoreControllo % 10 == codiceControllo) {
                scanCodeType = ScanCodeType.BARCODE_MANICOTTO;
            }
            // An operator code uses the same sum shifted by 2. In the example above, a final digit
            // of 2 instead of 0 gives CODICE_OPERATORE. The two tests cannot both hold for one
            // value, because their expected digits always differ by 2 modulo 10.
            if ((valoreControllo + 2) % 10 == codiceControllo) {
                scanCodeType = ScanCodeType.CODICE_OPERATORE;
            }
        } else if (barcodeData.getType().equals("QRCODE")) {
            // A QR scan clears the stored fusion id before it is treated as a traceability code.
            this.settings.setIdFusion("");
            scanCodeType = ScanCodeType.QRCODE;
        }
        // Records every classified value, including unidentified ones, together with the type
        // name.
        this.scanLog.setTextValue(barcodeData.getValue(), scanCodeType.toString());
        return scanCodeType;
    }


    public String buildScanPayload() {
        return new BarcodeMessageBuilder(this.settings, true).buildBarcodeMessage();
    }

    /**
     * Start and stop codes are resource strings ended with a carriage return. Each send is
     * confirmed by vibration and a beep.
     */
    protected void sendStartCode() {
        sendBluetoothMessage(getResources().getString(R.string.START_CODE) + "\r");
        vibrateAndBeep();
    }

    protected void sendStopCode() {
        sendBluetoothMessage(getResources().getString(R.string.STOP_CODE) + "\r");
        vibrateAndBeep();
    }

    /**
     * A root user's stored operator barcode is sent first, even when no muff has been scanned. The
     * scan payload is sent only when the muff view holds text, and only then does the welding
     * counter advance to getNextNrWelding.
     */
    protected void sendBarcodeData() {
        if (isRootUser()) {
            sendBluetoothMessage(this.settings.getBarcodeOperator() + "\r");
            Log.i("barcode", "mando admin barcode " + this.settings.getBarcodeOperator());
            vibrateAndBeep();
        }
        if (muffView.getText().equals("")) {
            return;
        }
        sendBluetoothMessage(buildScanPayload());
        this.settings.setNrWelding(this.settings.getNextNrWelding());
        vibrateAndBeep();
    }

    /**
     * The static flag is set before updateButtons, because updateButtons reads it to decide
     * visibility and the start and stop buttons. An unknown state returns early and leaves both
     * the flag and the buttons as they were.
     */
    @Override
    public void onBluetoothStatusChanged(ConnectionState connectionState) {
        Boolean bEnable;
        if (connectionState.equals(ConnectionState.STATE_NONE)) {
            Log.e("BarcodeRepeatFragment", "bluetoothStatusDidChange: STATE_NONE");
            isBluetoothConnected = false;
            bEnable = false;
        } else if (connectionState.equals(ConnectionState.STATE_LISTEN)) {
            Log.e("BarcodeRepeatFragment", "bluetoothStatusDidChange: STATE_LISTEN");
            isBluetoothConnected = false;
            bEnable = false;
        } else if (connectionState.equals(ConnectionState.STATE_CONNECTING)) {
            Log.e("BarcodeRepeatFragment", "bluetoothStatusDidChange: STATE_CONNECTING");
            isBluetoothConnected = false;
            bEnable = false;
        } else if (connectionState.equals(ConnectionState.STATE_CONNECTED)) {
            Log.e("BarcodeRepeatFragment", "bluetoothStatusDidChange: STATE_CONNECTED");
            isBluetoothConnected = true;
            bEnable = true;
        } else {
            Log.e("BarcodeRepeatFragment", "bluetoothStatusDidChange: Invalid status passed from BluetoothActivity!");
            return;
        }
        updateButtons(bEnable);
    }

    /**
     * The drawer is closed first whatever is picked. For GPS the order of checks is: provider off
     * shows the settings dialog, then an unsupported interface or no connection shows a popup, and
     * only otherwise the map opens. Returning false leaves the item unselected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        this.drawerLayout.closeDrawer(GravityCompat.START);
        switch (menuItem.getItemId()) {
            case R.id.nav_camera:
                takePhoto();
                break;
            case R.id.nav_gps:
                if (!isGpsEnabled()) {
                    this.navigationHelper.showGpsSettingsDialog();
                    break;
                } else if (!isGpsSupportedByMachine() || !isBluetoothConnected) {
                    this.navigationHelper.showGpsPopup();
                    break;
                } else {
                    this.navigationHelper.openMapbox();
                    break;
                }
            case R.id.nav_settings:
                this.navigationHelper.showInfoConfirm();
                break;
        }
        return false;
    }

    @Override
    protected void onBarcodeScanned(BarcodeData barcodeData) {
        // Classifying first also logs the value and, for QR codes, clears the stored fusion id
        // before any view is touched.
        ScanCodeType scanCodeType = classifyBarcode(barcodeData);

        Log.i("barcode", "updateScannerData " + scanCodeType);
        boolean bEnable = false;
        // The QR path shows the muff only when the error count is zero. It then records the error
        // state with an empty value.
        if (scanCodeType.equals(ScanCodeType.QRCODE)) {
            if (isErrorLimitReached()) {
                this.muffTraceabilityView.setText("");
                clearMessages();
            }
            if (isErrorCountZero()) {
                this.muffView.setText(getBarcodeResult(ScanCodeType.RINTRACCIABILITA_MANICOTTO_QR, barcodeData));
                setErrorState(true, "");
            }
            updateTraceabilityFields(barcodeData, scanCodeType);
        } else if (scanCodeType.equals(ScanCodeType.BARCODE_MANICOTTO)) {
            // A plain muff barcode always replaces the muff text. The traceability line and
            // messages are cleared only when the FC flag is set.
            this.muffView.setText(getBarcodeResult(scanCodeType, barcodeData));
            if (isFcFlagSet()) {
                this.muffTraceabilityView.setText("");
                clearMessages();
            }
            setErrorState(false, barcodeData.getValue());
        } else if (scanCodeType.equals(ScanCodeType.RINTRACCIABILITA_TUBO)) {
            if (isErrorLimitReached()) {
                this.muffTraceabilityView.setText("");
                clearMessages();
            }
            updateTraceabilityFields(barcodeData, scanCodeType);
            // fittingTracRead records whether the last traceability read was a pipe (false) or a
            // fitting (true) for the scan log.
            this.scanLog.fittingTracRead = false;
        } else if (scanCodeType.equals(ScanCodeType.RINTRACCIABILITA_MANICOTTO)) {
            if (isErrorLimitReached()) {
                this.muffTraceabilityView.setText("");
                clearMessages();
            }
            updateTraceabilityFields(barcodeData, scanCodeType);
            this.scanLog.fittingTracRead = true;
        } else if (scanCodeType.equals(ScanCodeType.CODICE_OPERATORE) || scanCodeType.equals(ScanCodeType.CODICE_OPERATORE_FREE)) {
            String operatorCode = getBarcodeResult(scanCodeType, barcodeData);
            this.settings.setLastOperator(operatorCode);
            // The operator is stored before updateRootFlag runs, so the root check sees the new
            // operator. If it turns out to be root, both the view and the stored last operator are
            // replaced by the admin label, while the raw barcode is still saved as the barcode
            // operator.
            updateRootFlag();
            if (isRootUser()) {
                operatorCode = getString(R.string.barcode_admin);
                this.settings.setLastOperator(getString(R.string.barcode_admin));
            }
            this.operatorCodeView.setText(operatorCode);
            this.settings.setBarcodeOperator(barcodeData.getValue());
        } else if (scanCodeType.equals(ScanCodeType.CODICE_COMMESSA)) {
            // The job code shown and stored as IdJob comes from getBarcodeResult, not from the raw
            // scanned value.
            String jobCode = getBarcodeResult(scanCodeType, barcodeData);
            this.jobCodeView.setText(jobCode);
            this.settings.setIdJob(jobCode);
        } else {
            // An unidentified code only stops the scanner and returns, so the button state from
            // the previous scan stays as it was.
            this.scanner.stopScan();
            return;
        }
        // Same rule as updateButtons: a connected link plus either a muff text or a root user
        // enables sending. For example, a root user with an empty muff view while connected gets
        // the send button.
        if ((!this.muffView.getText().equals("") && isBluetoothConnected) || (isRootUser() && isBluetoothConnected)) {
            bEnable = true;
        }
        Log.i("development", "bEnable " + bEnable);

        // The buttons are set directly here and then again through updateButtons. The second pass
        // runs on the UI thread and also refreshes the start and stop buttons.
        this.sendingWelderButton.setEnabled(bEnable);
        this.sendingWelderButton.setVisibility(bEnable ? View.VISIBLE : View.GONE);
        this.notSendingWelderButton.setEnabled(!bEnable);
        this.notSendingWelderButton.setVisibility(bEnable ? View.GONE : View.VISIBLE);
        scanner.stopScan();
        updateButtons(bEnable);
    }



    /**
     * The toolbar home button asks the same post-processing confirmation as onBackPressed, so both
     * exits go through one dialog.
     */
    @Override
    public void refresh() {
        ImageButton leftButton = findViewById(R.id.toolbarButtonLeft);
        leftButton.setImageResource(R.drawable.home_icon);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationHelper.showPostProcessingConfirm();
            }
        });
        ((TextView) findViewById(R.id.appication_machine)).setText("MScAn");
    }

    @Override
    public void onConnectionFailed(String message) {
        super.onConnectionFailed(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Coordinates arrive as string extras. Only a non-null latitude triggers the update and
        // the Bluetooth send of the formatted coordinates held by the GPS controller.
        if (requestCode == this.mapRequestCode && resultData != null) {
            String longitude = resultData.getStringExtra("mapbox_longitude");
            String latitude = resultData.getStringExtra("mapbox_latitude");
            if (latitude != null) {
                this.navigationHelper.onGpsResult(latitude, longitude);
                sendBluetoothMessage(this.navigationHelper.gpsCoordinates);
                vibrateAndBeep();
            }
        }
    }


    @Override
    public void onBackPressed() {
        this.navigationHelper.showPostProcessingConfirm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

         // The order below matters: settings come first, because bindViews, BarcodeProcessor and
         // GpsController all use them. The click listeners are attached only after bindViews has
         // filled the button fields.
         super.onCreate(savedInstanceState);

        setContentView(R.layout.barcode_scan_repeat_mscan);
        this.settings = PrefsStore.getInstance(getApplicationContext());

        this.fileManager = FileManager.getInstance(getApplicationContext(), settings);
        this.locationManager = (LocationManager) getSystemService("location");
        this.scanLog = new BarcodeProcessor(this, this.settings);

        bindViews();

        refresh();

        // Created after refresh. This works because the refresh listener reads navigationHelper
        // only when clicked, not when it is registered.
        this.navigationHelper = new GpsController(this, getApplicationContext(), this.settings);

        setClickListeners();

        // On recreation the saved photo file name is restored so takePhoto can reuse it. On first
        // launch it stays null.
        if (savedInstanceState != null) {
            this.savedFileName = savedInstanceState.getString("fileName");
        }

        this.photoCapture = new PhotoCapture(this, this, this.settings);

        ((BottomNavigationView) findViewById(R.id.bottom_navigation)).setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_camera:
                        takePhoto();
                        break;
                    case R.id.nav_clear:
                        showClearConfirmDialog();
                        break;
                    // Unlike the drawer handler, the bottom bar asks the GPS controller whether
                    // GPS is on and does not check isGpsSupportedByMachine before opening the map.
                    case R.id.nav_gps:
                        if (!BarcodeReaderActivityMscan.this.navigationHelper.isGpsEnabled()) {
                            BarcodeReaderActivityMscan.this.navigationHelper.showGpsSettingsDialog();
                            break;
                        } else if (!BarcodeReaderActivityMscan.isBluetoothConnected) {
                            BarcodeReaderActivityMscan.this.navigationHelper.showGpsPopup();
                            break;
                        } else {
                            BarcodeReaderActivityMscan.this.navigationHelper.openMapbox();
                            break;
                        }
                    case R.id.nav_settings:
                        BarcodeReaderActivityMscan.this.navigationHelper.showInfoConfirm();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // the result array is empty when the permission request was interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
                return;
            }
            showPermissionDialog("Enable camera permission");
            Toast.makeText(this, R.string.camera_disabled, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStop sets settings and these views to null, so they are fetched again before use.
        // bindViews below restores the remaining views, including the start and stop buttons.
        this.settings =  PrefsStore.getInstance(getApplicationContext());
        this.muffView = findViewById(R.id.textViewMuff);
        this.muffTraceabilityView = findViewById(R.id.textViewMuffTraceability);
        this.operatorCodeView = findViewById(R.id.textViewOperatorCode);
        this.jobCodeView = findViewById(R.id.textViewJobCode);
        // The operator and job views are filled from stored values, so codes scanned before the
        // activity was stopped reappear. The scanner is then initialised for the new visible
        // session.
        this.operatorCodeView.setText(this.settings.getIdOperator());
        this.jobCodeView.setText(this.settings.getIdJob());
        scanner.initScanner();


        bindViews();


        // Only a connected link changes the buttons here. Any other state leaves the flag and the
        // buttons as they were until onBluetoothStatusChanged reports again.
        if (getBluetoothState().equals(ConnectionState.STATE_CONNECTED)) {
            isBluetoothConnected = true;
            updateButtons(isBluetoothConnected);
        }
    }

    @Override
    public void onStop() {
        Log.i("barcode", "onStop");
        super.onStop();
        // The scanner is released and the pending scan timeout is cancelled, so its onFinish does
        // not call stopRunningScan after the activity has stopped.
        scanner.releaseScanner();
        this.muffView = null;
        this.muffTraceabilityView = null;
        this.operatorCodeView = null;
        this.jobCodeView = null;
        this.settings = null;
        if (this.scanEnableTimer != null) {
            this.scanEnableTimer.cancel();
        }
        this.stopMsaButton = null;
        this.startMsaButton = null;
    }

    @Override
    public void onNewMessage(String message) {
        // A message starting with the "<B001>" tag stores the text after its first six characters
        // as the last error, then opens the error screen. That store is skipped if settings was
        // cleared by onStop.
        if (message.trim().startsWith("<B001>")) {
            if (this.settings != null) {
                this.settings.setLastError(message.substring(6));
            }
            startActivity(new Intent(this, ErrorActivity.class));
        } else if (message.contains("<Wn>")) {
            Log.i("Connection", "ho ricevuto <Wn>");
            // Both "<Wn>" and "<Wa>" record a machine type, set the fusion and cooling timeouts to
            // -1, and open the cooling monitor. They differ only in the stored type, MSA or CNC.
            this.settings.setMachineType("MSA");
            this.settings.setFusionTimeout(-1);
            this.settings.setCoolingTimeout(-1);
            openCoolingMonitor();
        } else if (message.contains("<Wa>")) {
            Log.i("Connection", "ho ricevuto <Wa>");
            this.settings.setMachineType("CNC");
            this.settings.setFusionTimeout(-1);
            this.settings.setCoolingTimeout(-1);
            openCoolingMonitor();
        }
    }

    @Override
    public void onJobCodeSelected(String jobCode) {
        // The dialog's choice is stored both as the original job id and as the current job id,
        // while a scanned job code in onBarcodeScanned sets only the current one.
        jobCodeView.setText(jobCode);
        settings.setIdJobOriginal(jobCode);
        settings.setIdJob(jobCode);
    }

    /** The TOP interfaces (type D) take no position. */
    private boolean isGpsSupportedByMachine() {
        return !isBtInterfaceTypeD();
    }
}
