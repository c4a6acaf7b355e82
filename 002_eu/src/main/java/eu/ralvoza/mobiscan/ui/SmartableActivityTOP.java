/*
 * Collects the settings for one welding job: machine model, standard, unit of measure, diameter
 * and SDR through five chained spinners, plus dragging pressure, serial number, welding number,
 * operator, job code and offset from text fields. It checks them, saves them to the default shared
 * preferences and starts FusionPreparationTopActivity. Each spinner choice clears the values below
 * it and rebuilds their lists, and each chosen position is stored in the "FileName" preferences so
 * the lists can be restored later. onCreate loads the last values and builds the machine list, and
 * onStart rebuilds the chain. The standalone flag from the intent hides the serial, job and
 * operator fields and skips their checks.
 */
package eu.ralvoza.mobiscan.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;


import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.barcode.BarcodeProcessor;
import app.prefs.FileManager;
import app.prefs.PrefsStore;
import app.sdr.DiameterSelector;
import app.sdr.PipeTableActivity;
import app.sdr.SdrSelector;

import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.barcodescan.AnyOrientationCaptureActivity;
import eu.ralvoza.mobiscan.ui.barcodescan.GpsController;
import eu.ralvoza.mobiscan.ui.barcodescan.JobCodeDialogFragment;
import eu.ralvoza.mobiscan.ui.viewpager.Refreshable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity per l'inserimento dei parametri WM TOP
 */

public class SmartableActivityTOP extends BaseBluetoothActivity implements JobCodeDialogFragment.JobCodeListener, Refreshable {

    /**
     * Set to this activity in onCreate; onBackPressed and showJointAlert use it after that point.
     */
    private Context activityContext;
    /**
     * Built in onCreate; handles the GPS menu item and turns map results into the gpsPosition
     * text.
     */
    private GpsController gpsController;
    private BottomNavigationView bottomNavigation;
    /**
     * Current form values. For the five spinner values, null means nothing is chosen yet, and the
     * touch and selection listeners set the values below the changed spinner back to null.
     */
    private String machineModel;
    private String standard;
    private String measure;
    private String diameter;
    private String sdr;
    private String dragging;
    private String serialNumber;
    private String weldingNumber;
    private String operatorName;
    private String jobCode;
    private String offset;
    private String jointAngle;
    private String tipCut;
    /**
     * Starts empty, so saveInputData stores an empty string under "gpsTOP" when no map result has
     * arrived.
     */
    private String gpsPosition = "";

    private PrefsStore session;
    /**
     * Only assigned in onStart, so saveCurrentDateTime can run only after the activity has
     * started.
     */
    private FileManager parametersStore;
    /**
     * Each flag is set when the user touches its spinner and cleared once that spinner's selection
     * has been handled. When a flag is false, selection callbacks caused by setAdapter or
     * setSelection in code are ignored. The update methods also restore saved positions only while
     * the spinners above are untouched.
     */
    private boolean machineSpinnerTouched, standardSpinnerTouched, measureSpinnerTouched, diameterSpinnerTouched, sdrSpinnerTouched;

    private Spinner machineModelSpinner;
    private Spinner standardSpinner;
    private Spinner measureSpinner;
    private Spinner diameterSpinner;
    private Spinner sdrSpinner;
    private EditText serialNumberInput;
    private EditText draggingInput;
    private EditText jobCodeInput;
    private EditText operatorNameInput;
    private EditText weldingNumberInput;
    private EditText offsetInput;

    /**
     * Offset parsed as an int in validateAndProceed; offset then holds the same number in string
     * form.
     */
    private int offsetValue;
    public BarcodeProcessor scanHandler;
    private boolean isStandalone;
    private ImageButton openJobCodeButton;
    /**
     * Compared in onActivityResult to tell map results apart from barcode scan results.
     */
    private int mapRequestCode = 555;

    /**
     * Request code 100 must match the check in onRequestPermissionsResult. When the camera
     * permission is already granted, the scanner opens right away.
     */
    private void requestCameraPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            launchBarcodeScanner();
        }
    }

    /**
     * The date and the time both come from one Date object, so the two ids cannot fall on
     * different sides of midnight. The dated directory is created after both ids are stored in the
     * session.
     */
    private void saveCurrentDateTime() {
        Date currentDate = new Date();
        session.setIdDate(new SimpleDateFormat("yyMMdd").format(currentDate));
        session.setIdTime(new SimpleDateFormat("HHmmss").format(currentDate));
        parametersStore.createDatedWeldingDirectory();
    }

    /**
     * Uses openJobCodeButton and bottomNavigation, so it must run after onCreate has assigned
     * them. That is why onCreate calls it last.
     */
    private void hideStandaloneFields() {
        findViewById(R.id.textViewSerialNumber).setVisibility(View.GONE);
        findViewById(R.id.textViewWeldingNumber).setVisibility(View.GONE);
        findViewById(R.id.textViewJobCode).setVisibility(View.GONE);
        findViewById(R.id.textViewOffset).setVisibility(View.GONE);
        findViewById(R.id.textViewOperatorName).setVisibility(View.GONE);
        findViewById(R.id.serial_number_text_input).setVisibility(View.GONE);
        findViewById(R.id.job_code_input).setVisibility(View.GONE);
        findViewById(R.id.offset_text_input).setVisibility(View.GONE);
        findViewById(R.id.operator_name_text_input).setVisibility(View.GONE);
        findViewById(R.id.welding_number_text_input).setVisibility(View.GONE);
        openJobCodeButton.setVisibility(View.GONE);
        bottomNavigation.getMenu().findItem(R.id.nav_settings_top).setVisible(false);
        bottomNavigation.getMenu().findItem(R.id.nav_gps_top).setVisible(false);
        bottomNavigation.getMenu().findItem(R.id.nav_scan_sn).setVisible(false);
    }

    /**
     * Shows the last serial number, operator and job code, and advances the welding number by one,
     * padded to four digits. For example "0041" becomes "0042", "9999" wraps to "0001", and a
     * missing value starts at "0000" and becomes "0001".
     */
    private void fillInputFields() {
        ((EditText) findViewById(R.id.serial_number_text_input)).setText(this.serialNumber, TextView.BufferType.EDITABLE);

        if (this.weldingNumber == null) this.weldingNumber = "0000";
        int counterInt = Integer.parseInt(this.weldingNumber);

        // 9999 is reset to 0 before the increment, so the counter never goes past four digits.
        if (counterInt == 9999) counterInt = 0;
        this.weldingNumber = String.valueOf(++counterInt);
        // Adds leading zeros while the number has three digits or fewer, so "7" becomes "0007".
        while (weldingNumber.length() <= 3)
            this.weldingNumber = "0" + this.weldingNumber;

        ((EditText) findViewById(R.id.welding_number_text_input)).setText(this.weldingNumber, TextView.BufferType.EDITABLE);
        ((EditText) findViewById(R.id.operator_name_text_input)).setText(this.operatorName, TextView.BufferType.EDITABLE);
        ((EditText) findViewById(R.id.job_code_input)).setText(this.jobCode, TextView.BufferType.EDITABLE);

        // A missing offset becomes "0", so the offset field parses as an integer in
        // validateAndProceed.
        if (this.offset == null) this.offset = "0";
        ((EditText) findViewById(R.id.offset_text_input)).setText(this.offset, TextView.BufferType.EDITABLE);
    }

    /**
     * Reads every field and spinner, then shows one of two alerts or goes on to confirmInput. It
     * also assigns the EditText fields that confirmInput reads again, so confirmInput depends on
     * this method running first.
     */
    private void validateAndProceed() {
        try {
            draggingInput = findViewById(R.id.dragging_text_input);
            serialNumberInput = findViewById(R.id.serial_number_text_input);
            weldingNumberInput = findViewById(R.id.welding_number_text_input);
            operatorNameInput = findViewById(R.id.operator_name_text_input);
            jobCodeInput = findViewById(R.id.job_code_input);
            offsetInput = findViewById(R.id.offset_text_input);
            dragging = draggingInput.getText().toString();
            serialNumber = serialNumberInput.getText().toString();
            weldingNumber = weldingNumberInput.getText().toString();
            operatorName = operatorNameInput.getText().toString();
            jobCode = jobCodeInput.getText().toString();
            // An empty or non-integer offset throws here, and the catch block below shows the
            // invalid-values alert.
            offsetValue = Integer.parseInt(offsetInput.getText().toString());
            offset = String.valueOf(offsetValue);

            // If a spinner has an empty list, getSelectedItem returns null, and this call throws
            // into the same catch block.
            machineModel = machineModelSpinner.getSelectedItem().toString();
            standard = standardSpinner.getSelectedItem().toString();
            measure = measureSpinner.getSelectedItem().toString();
            diameter = diameterSpinner.getSelectedItem().toString();
            sdr = sdrSpinner.getSelectedItem().toString();

            // Dragging must be all digits and every spinner value must be non-empty. Outside
            // standalone mode, the serial number must also be present and the welding number all
            // digits. "---" is not empty, so it passes this check.
            if (!dragging.matches("[0-9]+")
                    || (!isStandalone && (serialNumber.equals("") || !weldingNumber.matches("[0-9]+")))
                    || machineModel.equals("")
                    || standard.equals("")
                    || measure.equals("")
                    || diameter.equals("")
                    || sdr.equals("")) {
                Log.i("development", "A) manca: drag)" + dragging + "| SN) " + serialNumber + "| WN) " + weldingNumber + "| machine) " + machineModel + "| standard) " + standard + "| measure) " + measure + "| diam) " + diameter + "| sdr) " + sdr + "| offset) " + offsetValue);
                showInvalidValuesAlert();
            } else if (!isStandalone && !(serialNumber.toUpperCase().startsWith("C151C") || serialNumber.toUpperCase().startsWith("C153C") || serialNumber.toUpperCase().startsWith("C153D") || serialNumber.toUpperCase().startsWith("C154C") || serialNumber.toUpperCase().startsWith("C154D")) || (!isStandalone && serialNumber.length() != 12)) {
                showSerialAlert();
            } else {
                confirmInput();
            }
        } catch (Exception e) {
            // Also reached when a spinner's selected item is null or the offset does not parse.
            Log.i("development", "B) manca: darg) " + dragging + "| SN) " + serialNumber + "| WN) " + weldingNumber + "| machine) " + machineModel + "| standard) " + standard + "| measure) " + measure + "| diam) " + diameter + "| sdr) " + sdr + "| offset) " + offsetValue);

            showInvalidValuesAlert();
        }
    }

    /**
     * Builds the dialog in code: a decimal joint-angle field limited to 5 characters, and a
     * tip-cut field limited to 2 characters that starts at "0". confirmInput shows it only for the
     * "WM 315 TOP" model.
     */
    private void showJointAngleDialog() {
        AlertDialog.Builder inputAlert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        final LinearLayout layout = new LinearLayout(this.getApplicationContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 10, 30, 0);
        TextView jointAngleText = new TextView(this.getApplicationContext());
        jointAngleText.setText(R.string.joint_angle);
        jointAngleText.setTextColor(getResources().getColor(R.color.gf_black));
        jointAngleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        layout.addView(jointAngleText);
        final EditText jointAngleInput = new EditText(this);
        jointAngleInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        jointAngleInput.setRawInputType(Configuration.KEYBOARD_12KEY);
        jointAngleInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        layout.addView(jointAngleInput);
        TextView tipCutText = new TextView(this.getApplicationContext());
        tipCutText.setText(R.string.tip_cut);
        tipCutText.setTextColor(getResources().getColor(R.color.gf_black));
        tipCutText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        layout.addView(tipCutText);
        final EditText tipCutInput = new EditText(this);
        tipCutInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        tipCutInput.setRawInputType(Configuration.KEYBOARD_12KEY);
        tipCutInput.setText("0");
        tipCutInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        layout.addView(tipCutInput);

        inputAlert.setView(layout);

        inputAlert.setNegativeButton(R.string.cancel_btn, null);
        inputAlert.setPositiveButton(R.string.positiveMessage, new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A comma is changed to a dot, so "12,5" parses as 12.5 in isValidJointAngle.
                jointAngle = jointAngleInput.getText().toString().trim().replace(",", ".");
                tipCut = tipCutInput.getText().toString().trim();
                if (isValidJointAngle(jointAngle, tipCut)) {
                    openFusionPreparation();
                } else {
                    showJointAlert();
                }
            }
        });
        // The dialog cannot be dismissed from outside; the user must choose cancel or confirm.
        inputAlert.setCancelable(false);
        inputAlert.create().show();
    }


    /**
     * Order of steps: save the form to preferences, build the report from the current fields, and,
     * outside standalone mode only, stamp the session date and time and create the dated
     * directory. The standalone flag is passed on to the next activity.
     */
    private void openFusionPreparation() {
        saveInputData();
        createFusionReport();

        if (!isStandalone) {
            saveCurrentDateTime();
        }

        Intent fusionPreparationIntent = new Intent(getApplicationContext(), FusionPreparationTopActivity.class);
        fusionPreparationIntent.putExtra("FLAG_SMARTABLE_STANDALONE", isStandalone);
        startActivity(fusionPreparationIntent);
    }

    /**
     * This screen takes no action on Bluetooth state changes.
     */
    @Override
    public void onBluetoothStatusChanged(ConnectionState newState) {

    }

    /**
     * Called from onStart. The title is "WeldinAir " plus the machine type from the session,
     * replaced by "SmarTable" in standalone mode. In standalone mode the home button closes the
     * screen; otherwise it first asks for confirmation.
     */
    @Override
    public void refresh() {
        setSupportActionBar(findViewById(R.id.toolbar));
        TextView welderText = findViewById(R.id.appication_machine);
        welderText.setText("WeldinAir " + session.getMachineType());

        if (isStandalone) {
            welderText.setText("SmarTable");
        }

        final ImageButton homeButton = findViewById(R.id.toolbarButtonLeft);
        homeButton.setImageResource(R.drawable.home_icon);
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isStandalone) {
                    finish();
                } else {
                    confirmExit();
                }
            }
        });

    }

    /**
     * Handles two kinds of results: ZXing barcode scans, identified by the IntentIntegrator
     * request code, and map picks, identified by mapRequestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == com.google.zxing.integration.android.IntentIntegrator.REQUEST_CODE) {
            // handle scan result
            com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            // process received data
            if (scanResult.getContents() != null) {
                Log.i("development", "onActivityResult resultCode " + scanResult.getContents());
                // After trimming, codes starting with "S156" or "C15" are taken as a serial
                // number. Any other code is cleaned and passed to BarcodeProcessor.
                if (scanResult.getContents().trim().startsWith("S156") || scanResult.getContents().trim().startsWith("C15")) {
                    setSerialNumberFromScan(scanResult.getContents());
                } else {
                    String newValue = scanHandler.cleanBarcode(scanResult.getContents());
                    scanHandler.processBarcode(scanResult.getFormatName(), newValue, true);

                    // The session is read back after processBarcode. A non-empty operator id fills
                    // the operator field, and the job field is filled only when the operator id is
                    // empty, so each scan updates at most one of the two fields.
                    if (!session.getIdOperator().equals("")) {
                        this.operatorName = session.getIdOperator();
                        ((EditText) findViewById(R.id.operator_name_text_input)).setText(this.operatorName, TextView.BufferType.EDITABLE);
                    } else if (!session.getIdJob().equals("")) {
                        this.jobCode = session.getIdJob();
                        ((EditText) findViewById(R.id.job_code_input)).setText(this.jobCode, TextView.BufferType.EDITABLE);
                    }
                }
            }

        } else if (requestCode == mapRequestCode) {
            // A cancelled map pick can return a null intent. Only latitude is checked before both
            // values are handed to gpsController, and the resulting coordinates text is kept for
            // saveInputData.
            if (intent != null) {
                String longitude = intent.getStringExtra("mapbox_longitude");
                String latitude = intent.getStringExtra("mapbox_latitude");
                if (latitude != null) {
                    gpsController.onGpsResult(latitude, longitude);
                    gpsPosition = gpsController.gpsCoordinates;
                }
            }
        }
    }

    /**
     * Outside standalone mode, back goes to PostProcessingActivity in a new, cleared task instead
     * of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        if (isStandalone) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(activityContext, PostProcessingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * The order matters. isStandalone must be read before updateMachineSpinner, because the
     * machine list depends on it. Saved values must be loaded before fillInputFields and the
     * spinner setup. Listeners are attached in initSpinners after the first adapter is set.
     * Selection callbacks caused by that setup find the touched flags false and only restyle the
     * text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("bthelper", "onCreate Smartable");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartable);
        session = PrefsStore.getInstance(this);

        if (getActionBar() != null) {
            getActionBar().setDisplayShowCustomEnabled(true);
        }

        isStandalone = getIntent().getBooleanExtra("FLAG_SMARTABLE_STANDALONE", false);

        loadLastParameters();
        fillInputFields();
        updateMachineSpinner();
        try {
            // Errors while wiring the spinners are only logged, and the screen stays open.
            initSpinners();
        } catch (Exception e) {
            Log.i("development", "onCreate SmartParam " + e.toString());
        }

        this.activityContext = this;
        gpsController = new GpsController(this, this, session);
        openJobCodeButton = findViewById(R.id.openJobCode);
        // The chosen code comes back through onJobCodeSelected.
        openJobCodeButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                JobCodeDialogFragment dialogFragment = new JobCodeDialogFragment(session);
                dialogFragment.show(getSupportFragmentManager(), "jobcode_dialog");
            }
        });

        bottomNavigation = findViewById(R.id.bottom_navigation_smartable);
        // Returning false leaves no item shown as selected, so each entry works as a one-shot
        // action button.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.nav_scan_sn) {
                    requestCameraPermission();
                } else if (item.getItemId() == R.id.nav_next) {
                    validateAndProceed();
                } else if (item.getItemId() == R.id.nav_gps_top) {
                    // If location is on, the map opens; otherwise the user is sent to the GPS
                    // settings dialog.
                    if(gpsController.isGpsEnabled()){
                        gpsController.openMapbox();
                    } else {
                        gpsController.showGpsSettingsDialog();
                    }
                } else if (item.getItemId() == R.id.nav_settings_top) {
                    gpsController.showInfoConfirm();
                }
                return false;
            }
        });

        // Created here, but only used later when scan results and job code choices arrive.
        scanHandler = new BarcodeProcessor(this, session);

        if (isStandalone) {
            hideStandaloneFields();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, such as after a cancelled request, is handled like a denial and
        // shows the permission dialog.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchBarcodeScanner();
            } else {
                showPermissionDialog("Enable camera permission");
            }
        }
    }

    /**
     * On "yes", spinner state is cleared only when all five spinner values are already null. It
     * then calls the parent's onBackPressed, which skips this class's override that would open
     * PostProcessingActivity.
     */
    private void confirmExit() {
        AlertDialog.Builder userAlert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        userAlert.setNegativeButton(R.string.no_btn, null);
        userAlert.setPositiveButton(R.string.yes_btn, new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (machineModel == null && standard == null && measure == null && diameter == null && sdr == null)
                    resetValues();
                SmartableActivityTOP.super.onBackPressed();
            }
        });
        userAlert.setMessage(R.string.preparation_fusion_close_welding);

        userAlert.create().show();
    }

    /**
     * Writes the current fields to the default preferences with apply(), which saves in the
     * background. loadLastParameters reads back every key except "tipcut", "jointangle" and
     * "gpsTOP". Any exception is only logged.
     */
    private void saveInputData() {
        try {
            if (PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()) != null) {
                SharedPreferences.Editor savedValues = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
                savedValues.putString("labelSN", this.serialNumber);
                savedValues.putString("labelWN", this.weldingNumber);
                savedValues.putString("labelON", this.operatorName);
                savedValues.putString("labelJC", this.jobCode);
                savedValues.putString("machineModelValue", this.machineModel);
                savedValues.putString("standardValue", this.standard);
                savedValues.putString("measureValue", this.measure);
                savedValues.putString("diameterValue", this.diameter);
                savedValues.putString("sdrValue", this.sdr);
                savedValues.putString("dragPrString", this.dragging);
                savedValues.putString("offset", this.offset);
                savedValues.putString("tipcut", this.tipCut);
                savedValues.putString("jointangle", this.jointAngle);
                savedValues.putString("gpsTOP", this.gpsPosition);
                savedValues.apply();
            }
        } catch (Exception e) {
            Log.i("development", "catch saveInputData" + e);
        }
    }

    /**
     * Opens the ZXing scanner with a capture activity that allows any orientation and no beep. The
     * result arrives in onActivityResult under IntentIntegrator.REQUEST_CODE.
     */
    private void launchBarcodeScanner() {
        com.google.zxing.integration.android.IntentIntegrator bsi = new com.google.zxing.integration.android.IntentIntegrator(this);
        bsi.setCaptureActivity(AnyOrientationCaptureActivity.class);
        bsi.setPrompt(getString(R.string.barcode_reader_top));
        bsi.setBeepEnabled(false);
        bsi.setOrientationLocked(false);
        bsi.initiateScan();
    }

    /**
     * Chain order: machine, standard, measure, diameter, SDR. A touch clears the values below
     * right away; a selection made after a touch stores the new value, rebuilds every list below
     * and saves the chosen position in "FileName".
     */
    private void initSpinners() {
        machineModelSpinner = findViewById(R.id.machine_model_select);
        standardSpinner = findViewById(R.id.standard_select);
        measureSpinner = findViewById(R.id.measure_select);
        diameterSpinner = findViewById(R.id.diameter_select);
        sdrSpinner = findViewById(R.id.sdr_select);

        // Returns false so the spinner still gets the touch and opens its dropdown. The values
        // below are cleared before any choice is made.
        machineModelSpinner.setOnTouchListener(new AdapterView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                machineSpinnerTouched = true;
                standard = null;
                measure = null;
                diameter = null;
                sdr = null;
                return false;
            }
        });

        machineModelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Selections from code, such as setAdapter or setSelection in the update methods,
                // arrive with the flag false and only get the font change.
                if (machineSpinnerTouched) {
                    machineModel = machineModelSpinner.getSelectedItem().toString();
                    standard = null;
                    measure = null;
                    diameter = null;
                    sdr = null;

                    // Run from top to bottom, because each list is built from the values above it,
                    // and those have just been set to null.
                    updateStandardSpinner();
                    updateMeasureSpinner();
                    updateDiameterSpinner();
                    updateSdrSpinner();

                    SharedPreferences values = getSharedPreferences("FileName", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = values.edit();
                    int savedSpinValue = machineModelSpinner.getSelectedItemPosition();
                    edit.putInt("spinMachineModel", savedSpinValue);
                    edit.apply();
                    machineSpinnerTouched = false;
                }

                // getFont needs API 26 or later. Child 0 is the view showing the selection; if it
                // is missing, the exception is swallowed and the default font stays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        ((TextView) parent.getChildAt(0)).setTypeface(getResources().getFont(R.font.dinbold));
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Same pattern as the machine spinner, one step lower: measure, diameter and SDR are
        // cleared.
        standardSpinner.setOnTouchListener(new AdapterView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                standardSpinnerTouched = true;
                measure = null;
                diameter = null;
                sdr = null;
                return false;
            }
        });

        standardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, final long id) {

                // Rebuilds measure, diameter and SDR, then saves the position under
                // "spinStandard".
                if (standardSpinnerTouched) {
                    standard = standardSpinner.getSelectedItem().toString();
                    measure = null;
                    diameter = null;
                    sdr = null;
                    updateMeasureSpinner();
                    updateDiameterSpinner();
                    updateSdrSpinner();

                    SharedPreferences values = getSharedPreferences("FileName", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = values.edit();
                    int savedSpinValue = standardSpinner.getSelectedItemPosition();
                    edit.putInt("spinStandard", savedSpinValue);
                    edit.apply();
                    standardSpinnerTouched = false;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        ((TextView) parent.getChildAt(0)).setTypeface(getResources().getFont(R.font.dinbold));
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Touching the unit spinner clears diameter and SDR, the two values that depend on the
        // unit.
        measureSpinner.setOnTouchListener(new AdapterView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                measureSpinnerTouched = true;
                diameter = null;
                sdr = null;
                return false;
            }
        });

        measureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Rebuilds diameter and SDR for the new unit and saves the position under
                // "spinMeasure".
                if (measureSpinnerTouched) {
                    measure = measureSpinner.getSelectedItem().toString();
                    diameter = null;
                    sdr = null;

                    updateDiameterSpinner();
                    updateSdrSpinner();

                    SharedPreferences values = getSharedPreferences("FileName", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = values.edit();
                    int savedSpinValue = measureSpinner.getSelectedItemPosition();
                    edit.putInt("spinMeasure", savedSpinValue);
                    edit.apply();

                    measureSpinnerTouched = false;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        ((TextView) parent.getChildAt(0)).setTypeface(getResources().getFont(R.font.dinbold));
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Only SDR depends on the diameter, so only SDR is cleared.
        diameterSpinner.setOnTouchListener(new AdapterView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                diameterSpinnerTouched = true;
                sdr = null;
                return false;
            }
        });

        diameterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, final long id) {

                // Rebuilds only the SDR list, then saves the position under "spinDiameter".
                if (diameterSpinnerTouched) {
                    diameter = diameterSpinner.getSelectedItem().toString();
                    updateSdrSpinner();

                    SharedPreferences values = getSharedPreferences("FileName", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = values.edit();
                    int savedSpinValue = diameterSpinner.getSelectedItemPosition();
                    edit.putInt("spinDiameter", savedSpinValue);
                    edit.apply();

                    diameterSpinnerTouched = false;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        ((TextView) parent.getChildAt(0)).setTypeface(getResources().getFont(R.font.dinbold));
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // SDR is the last spinner in the chain, so nothing below it is cleared.
        sdrSpinner.setOnTouchListener(new AdapterView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sdrSpinnerTouched = true;
                return false;
            }
        });

        sdrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, final long id) {

                // Only stores the value and its position under "spinSDR"; there are no lists below
                // to rebuild.
                if (sdrSpinnerTouched) {
                    sdr = sdrSpinner.getSelectedItem().toString();

                    SharedPreferences values = getSharedPreferences("FileName", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = values.edit();
                    final int savedSpinValue = sdrSpinner.getSelectedItemPosition();
                    edit.putInt("spinSDR", savedSpinValue);
                    edit.apply();

                    sdrSpinnerTouched = false;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        ((TextView) parent.getChildAt(0)).setTypeface(getResources().getFont(R.font.dinbold));
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Single-button alert used for any missing or badly formatted value, including errors caught
     * in validateAndProceed.
     */
    private void showInvalidValuesAlert() {
        AlertDialog.Builder userAlert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        userAlert.setNegativeButton(R.string.positiveMessage, null);
        userAlert.setMessage(R.string.textAlert);

        userAlert.create().show();
    }

    /**
     * Shown when the serial number fails the prefix or 12-character check.
     */
    private void showSerialAlert() {
        AlertDialog.Builder userAlert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        userAlert.setNegativeButton(R.string.positiveMessage, null);
        userAlert.setMessage(R.string.textAlertSerial);

        userAlert.create().show();
    }

    private void setSerialNumberFromScan(String code) {
        // Keeps the first 12 characters of the trimmed code, the length the serial check later
        // requires. A shorter code is kept whole, and that check refuses it.
        String serialNumber = code.trim().substring(0, Math.min(12, code.trim().length()));
        Log.i("development", "serial TOP " + serialNumber);
        // The field is updated too, so validateAndProceed reads the scanned value.
        this.serialNumber = serialNumber;
        ((EditText) findViewById(R.id.serial_number_text_input)).setText(this.serialNumber, TextView.BufferType.EDITABLE);
    }

    /**
     * Return true if the formatted jointAngle and tipCut are valid values.
     */
    private boolean isValidJointAngle(String jointAngle, String tipCut) {
        // Returns false when the angle does not parse as a double. Otherwise the trimmed angle
        // must be 1 to 4 characters and the tip cut 1 to 2. For example "12.5"/"0" is valid, while
        // "12.55" fails even though the 5-character input filter allowed it.
        Log.i("development", "jointAngle " + jointAngle + "/ tipCut " + tipCut);
        boolean success = false;
        try {
            Double.parseDouble(jointAngle);
            if (jointAngle.trim().length() > 4 || tipCut.trim().length() > 2 || (jointAngle.trim().length() == 0 || (tipCut.trim().length() == 0))) {
                success = false;
            } else {
                success = true;
            }
        } catch (Exception e) {
            Log.i("development", "catch parseWmExtraValues " + e);
        }
        return success;
    }

    /**
     * Uses activityContext because this is called from inside the dialog's click listener.
     */
    private void showJointAlert() {
        AlertDialog.Builder userAlert = new AlertDialog.Builder(activityContext, R.style.MyAlertDialogStyle);

        userAlert.setNeutralButton(R.string.positiveMessage, null);
        userAlert.setMessage(R.string.alert_values_wm);

        userAlert.create().show();
    }

    /**
     * The new instance is not kept, so everything it does with these values happens in its
     * constructor.
     */
    private void createFusionReport() {
        new PipeTableActivity(this, this.dragging, this.machineModel, this.standard, this.measure, this.sdr, this.diameter, this.jointAngle, this.tipCut);
    }


    /**
     * Clears every saved spinner position in "FileName", sets the five spinner values and the
     * joint-angle extras to null, and selects position 0 everywhere. The four lower spinners then
     * share one adapter with a single empty entry. Text fields and the default preferences are
     * left as they are.
     */
    private void resetValues() {
        Log.i("development", "resetValues");
        SharedPreferences values = getSharedPreferences("FileName", Context.MODE_PRIVATE);
        values.edit().clear().apply();

        this.machineModel = null;
        this.standard = null;
        this.measure = null;
        this.diameter = null;
        this.sdr = null;

        this.machineModelSpinner.setSelection(0);
        this.standardSpinner.setSelection(0);
        this.measureSpinner.setSelection(0);
        this.diameterSpinner.setSelection(0);
        this.sdrSpinner.setSelection(0);
        this.jointAngle = null;
        this.tipCut = null;

        String[] standardsArray = {""};
        ArrayAdapter<String> standardsAdapter = new ArrayAdapter<String>(SmartableActivityTOP.this, android.R.layout.simple_spinner_item, standardsArray);
        standardsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        standardSpinner.setAdapter(standardsAdapter);
        measureSpinner.setAdapter(standardsAdapter);
        diameterSpinner.setAdapter(standardsAdapter);
        sdrSpinner.setAdapter(standardsAdapter);
    }

    /**
     * A non-null SDR means a full set of values was loaded, so the chain is rebuilt from the
     * stored positions.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refresh();
        parametersStore = FileManager.getInstance(getApplicationContext(), session);
        try {
            if (this.sdr != null) {
                updateMachineSpinner();
                updateStandardSpinner();
                updateMeasureSpinner();
                updateDiameterSpinner();
                updateSdrSpinner();

                // The restored machine shows "---" but the saved model is not "---". For example,
                // a position of 10 saved in standalone mode is out of range for the 8-entry list
                // and is not restored. The chain is then reset so it cannot show values that don't
                // match.
                if (this.machineModelSpinner.getSelectedItem().toString().equals("---") && !this.machineModel.equals("---"))
                    resetValues();
            }
        } catch (Exception e) {
            // Any failure during the rebuild also clears the chain.
            resetValues();
            Log.i("development", "catch onStart SmartableActivity " + e.toString());
        } finally {
            // After a reset SDR is null, so this second rebuild only runs when no reset happened.
            if (this.sdr != null) {
                updateMachineSpinner();
                updateStandardSpinner();
                updateMeasureSpinner();
                updateDiameterSpinner();
                updateSdrSpinner();
            }
        }
    }

    /**
     * Result from the job code dialog: sets the field, stores the code as the session's current
     * and last job code, and sets scanHandler.commessaRead.
     */
    @Override
    public void onJobCodeSelected(String jobCode) {
        ((EditText) findViewById(R.id.job_code_input)).setText(jobCode, TextView.BufferType.EDITABLE);
        this.jobCode = jobCode;
        session.setIdJob(jobCode);
        session.setSaveLastJobcode(jobCode);
        scanHandler.commessaRead = true;
    }

    /**
     * Reads the dragging, serial and welding fields again from the views assigned in
     * validateAndProceed, which must have run first. Every underscore is removed from the SDR
     * value before it is saved and used for the report.
     */
    public void confirmInput() {
        dragging = draggingInput.getText().toString();
        serialNumber = serialNumberInput.getText().toString();
        weldingNumber = weldingNumberInput.getText().toString();
        sdr = sdr.replace("_", "");
        Log.i("spinner", "inserito--> dragging) " + dragging + "| SN) " + serialNumber + "| WN) " + weldingNumber + "| machine) " + machineModel + "| standard) " + standard + "| measure) " + measure + "| diam) " + diameter + "| sdr) " + sdr + "| offset) " + offsetValue);

        // la WM 315 TOP richiede anche angolo giunto e taglio punta
        if (machineModel.equals("WM 315 TOP")) {
            showJointAngleDialog();
        } else {
            openFusionPreparation();
        }
    }

    /**
     * Load last saved parameters from the default preferences
     */
    private void loadLastParameters() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            this.operatorName = preferences.getString("labelON", this.operatorName);
            this.serialNumber = preferences.getString("labelSN", this.serialNumber);
            this.weldingNumber = preferences.getString("labelWN", this.weldingNumber);
            this.jobCode = preferences.getString("labelJC", this.jobCode);

            this.machineModel = preferences.getString("machineModelValue", this.machineModel);
            this.standard = preferences.getString("standardValue", this.standard);
            this.measure = preferences.getString("measureValue", this.measure);
            this.diameter = preferences.getString("diameterValue", this.diameter);
            this.sdr = preferences.getString("sdrValue", this.sdr);
            this.dragging = preferences.getString("dragPrString", this.dragging);
            this.offset = preferences.getString("offset", this.offset);

        } catch (Exception e) {
            Log.i("development", "retrieveLastParameters CATCH " + e);
        }
    }

    /**
     * Update standard WM spinner in base alla configurazione WM
     */
    private void updateStandardSpinner() {
        // A null machine model leaves the standard spinner unchanged, and "---" gives it a single
        // empty entry.
        if (this.machineModel != null) {
            if (this.machineModel.equals("---")) {
                String[] standardsArray = {""};
                ArrayAdapter<String> standardsAdapter = new ArrayAdapter<String>(SmartableActivityTOP.this, android.R.layout.simple_spinner_item, standardsArray);
                standardsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                standardSpinner.setAdapter(standardsAdapter);
            } else {
                Log.i("spinner", "popolo arrayStandard");
                String[] standardsArray = null;
                // Models whose name contains "800", "1000" or "1200" get 8 standards, without "ISO
                // 21307 SHP". All other models get all 9. For example "GF 1000" gets 8.
                if (this.machineModel.contains("800") || this.machineModel.contains("1000") || this.machineModel.contains("1200")) {
                    standardsArray = new String[]{"---", "DVS2207/1 PE", "DVS2207/11 PP", "INSTA DS-INF PE", "NEN 7200", "ISO 21307 SLP", "NBN T 42-010", "WIS 4-32-08"};
                } else {
                    standardsArray = new String[]{"---", "DVS2207/1 PE", "DVS2207/11 PP", "INSTA DS-INF PE", "NEN 7200", "ISO 21307 SLP", "NBN T 42-010", "WIS 4-32-08", "ISO 21307 SHP"};
                }
                standardSpinner = findViewById(R.id.standard_select);
                ArrayAdapter<String> arrayList_standard_adapter = new ArrayAdapter<String>(SmartableActivityTOP.this, android.R.layout.simple_spinner_item, standardsArray);
                arrayList_standard_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                standardSpinner.setAdapter(arrayList_standard_adapter);

                // The saved position is restored only when this rebuild was not caused by a user
                // choice on the machine spinner; otherwise a position from an earlier list would
                // be applied.
                if (!machineSpinnerTouched) {
                    //recupero valore spinner salvato
                    SharedPreferences preferences = getSharedPreferences("FileName", Context.MODE_PRIVATE);
                    int savedSpinValue = preferences.getInt("spinStandard", -1);
                    if (savedSpinValue != -1) {
                        standardSpinner.setSelection(savedSpinValue);
                        standard = standardSpinner.getSelectedItem().toString();
                    }
                }
            }
        }
    }

    private void updateMeasureSpinner() {
        List<String> measureSoloUno = new ArrayList<String>();

        // With no usable standard the adapter gets an empty list, so getSelectedItem returns null
        // until a standard is chosen.
        if (this.standard != null && !this.standard.equals("---") && !this.standard.equals("") && !this.standard.equals("---")) {
            // DVS, ISO and "FREE" standards offer a choice of millimetres or inches, led by "---".
            if (this.standard.equals("DVS2207/1 PE") || this.standard.equals("DVS2207/11 PP") || this.standard.contains("ISO") || this.standard.equals("FREE")) {
                measureSoloUno.add("---");
                measureSoloUno.add("mm");
                measureSoloUno.add("inch");
            } else if (this.standard.equals("INSTA DS-INF PE") || this.standard.equals("NBN T 42-010") || this.standard.equals("NEN 7200") || this.standard.equals("WIS 4-32-08")) {
                // These four standards allow only "mm". The unit is fixed here and diameter and
                // SDR are rebuilt at once, because no user choice on this spinner will trigger
                // that.
                measureSoloUno.add("mm");
                this.measure = "mm";
                this.diameter = null;
                this.sdr = null;
                updateDiameterSpinner();
                updateSdrSpinner();
            }
        }

        ArrayAdapter<String> arrayList_measure_adapter = new ArrayAdapter<String>(SmartableActivityTOP.this, android.R.layout.simple_spinner_item, measureSoloUno);
        arrayList_measure_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        measureSpinner.setAdapter(arrayList_measure_adapter);

        if (!machineSpinnerTouched && !standardSpinnerTouched) {
            //recupero valore spinner salvato
            int savedSpinValue = getSharedPreferences("FileName", Context.MODE_PRIVATE).getInt("spinMeasure", -1);
            // Positions are restored only for the three-entry lists; the single-entry "mm" list
            // needs no restore.
            if (savedSpinValue != -1 && (this.standard.contains("DVS") || this.standard.contains("ISO") || this.standard.contains("FREE"))) {
                measureSpinner.setSelection(savedSpinValue);
                measure = measureSpinner.getSelectedItem().toString();
            }
        }
    }

    /**
     * Null diameter gives one empty entry. A diameter of "" or "---" gives an empty list. Any
     * other diameter gets the SDR values from SdrSelector, based on diameter, machine, unit and
     * standard.
     */
    private void updateSdrSpinner() {
        ArrayAdapter<String> arraySDR_adapter;

        if (this.diameter == null) {
            String[] sdrArray = {""};
            arraySDR_adapter = new ArrayAdapter<String>(SmartableActivityTOP.this, android.R.layout.simple_spinner_item, sdrArray);
        } else {
            List<String> sdrSoloUno = new ArrayList<String>();

            if (!this.diameter.equals("") && !this.diameter.equals("---")) {
                sdrSoloUno = new SdrSelector(this.diameter, this.machineModel, this.measure, this.standard).getSdrs();
            }

            arraySDR_adapter = new ArrayAdapter<String>(SmartableActivityTOP.this, android.R.layout.simple_spinner_item, sdrSoloUno);
        }

        arraySDR_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sdrSpinner.setAdapter(arraySDR_adapter);

        // Restored only when none of the four spinners above were just changed by the user.
        if (!machineSpinnerTouched && !standardSpinnerTouched && !measureSpinnerTouched && !diameterSpinnerTouched) {
            //recupero valore spinner salvato
            int savedSpinValue = getSharedPreferences("FileName", Context.MODE_PRIVATE).getInt("spinSDR", -1);
            if (savedSpinValue != -1) {
                sdrSpinner.setSelection(savedSpinValue);
                sdr = sdrSpinner.getSelectedItem().toString();
            }
        }
    }

    /**
     * A null or "---" unit gives one empty entry. Otherwise DiameterSelector builds the list from
     * machine, unit and standard. An empty unit string leaves the current adapter in place.
     */
    private void updateDiameterSpinner() {
        ArrayAdapter<String> arrayDiam_adapter;

        if (this.measure == null || this.measure.equals("---")) {
            String[] diamArray = {""};
            arrayDiam_adapter = new ArrayAdapter<String>(SmartableActivityTOP.this, android.R.layout.simple_spinner_item, diamArray);
            arrayDiam_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            diameterSpinner.setAdapter(arrayDiam_adapter);
        } else {
            if (!this.measure.equals("") && !this.measure.equals("---")) {
                List<String> diamSoloUno = new ArrayList<String>();
                diamSoloUno = new DiameterSelector(this.machineModel, this.measure, this.standard).getDiameters();

                arrayDiam_adapter = new ArrayAdapter<String>(SmartableActivityTOP.this, android.R.layout.simple_spinner_item, diamSoloUno);
                arrayDiam_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                diameterSpinner.setAdapter(arrayDiam_adapter);
            }
        }

        // A saved diameter position is applied only when machine, standard and unit were not just
        // changed by the user.
        if (!machineSpinnerTouched && !standardSpinnerTouched && !measureSpinnerTouched) {
            //recupero valore spinner salvato
            SharedPreferences preferences = getSharedPreferences("FileName", Context.MODE_PRIVATE);
            int savedSpinValue = preferences.getInt("spinDiameter", -1);
            if (savedSpinValue != -1) {
                diameterSpinner.setSelection(savedSpinValue);
                diameter = diameterSpinner.getSelectedItem().toString();
            }
        }
    }

    /**
     * Update machine model spinner
     * The arrays will be different for standalone and backpack versions.
     */
    private void updateMachineSpinner() {
        // The list depends on isStandalone: 8 entries normally, 16 in standalone mode. Both start
        // with "---".
        machineModelSpinner = findViewById(R.id.machine_model_select);

        String[] machineArray = null;

        if (!isStandalone) {
            machineArray = new String[]{"---", "TOP 160", "TOP 250", "TOP 315", "TOP 400", "TOP 500", "TOP 630", "WM 315 TOP"};
        } else {
            machineArray = new String[]{"---", "TOP 160", "TOP 250", "TOP 315", "ECOS 160", "ECOS 250", "ECOS 315", "WM 315 TOP", "TOP/GF 400", "TOP/GF 500", "ECOS/KL 500", "TOP/GF 630", "ECOS/KL 630", "GF 800", "GF 1000", "GF 1200"};
        }

        ArrayAdapter<String> arrayList_machine_adapter = new ArrayAdapter<String>(SmartableActivityTOP.this, android.R.layout.simple_spinner_item, machineArray);
        arrayList_machine_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        machineModelSpinner.setAdapter(arrayList_machine_adapter);
        Log.i("spinner", "machineModelValue " + this.machineModel);

        // The saved position is restored only when all five values were loaded. It must also fit
        // the current list, otherwise the spinner stays on "---" and onStart resets the chain.
        if (this.machineModel != null && this.standard != null && this.measure != null && this.diameter != null && this.sdr != null) {
            SharedPreferences preferences = getSharedPreferences("FileName", Context.MODE_PRIVATE);
            int savedSpinValue = preferences.getInt("spinMachineModel", -1);
            if (savedSpinValue != -1 && savedSpinValue < machineArray.length) {
                machineModelSpinner.setSelection(savedSpinValue);
                machineModel = machineModelSpinner.getSelectedItem().toString();
            }
        }
    }

}
