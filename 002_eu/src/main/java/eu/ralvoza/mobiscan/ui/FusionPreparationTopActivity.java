/*
 * Shows the weld parameters of a prepared fusion, starts the welding cycle over Bluetooth and
 * writes the parameters to a tagged data file. onCreate loads values from the default shared
 * preferences into string fields. updateFieldVisibility and updateFieldTexts then choose which
 * rows show and what they read, based on the standard string; the FREE standard replaces the
 * read-only texts with editable inputs. saveAndExport writes the file at creation when not
 * standalone and the standard is not FREE, or from the start button when it is FREE; the button
 * then sends the sampling command. The Bluetooth state switches between the enabled and disabled
 * start buttons, and incoming messages open the cooling monitor only while the static
 * monitorRequested flag is set.
 */
package eu.ralvoza.mobiscan.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;


import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import app.camera.PhotoCapture;
import app.prefs.FileManager;
import app.prefs.PrefsStore;
import app.sdr.WeldTimeCalculator;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.barcodescan.GpsController;

import java.util.ArrayList;

/**
 * onBluetoothStatusChanged and onNewMessage, inherited from the Bluetooth base activity, drive the
 * start buttons and the cooling monitor. The navigation-listener method handles nothing, since the
 * bottom bar gets its own listener in onCreate.
 */
public class FusionPreparationTopActivity extends BaseBluetoothActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * True when the launching intent carries the standalone extra. It hides the bottom bar, swaps
     * the toolbar label, changes what home and back do, and skips the export at creation.
     */
    private boolean isStandalone;
    /**
     * Application context, set in onCreate before saveAndExport can run; it supplies the directory
     * and file name strings for the export and is passed to WeldTimeCalculator.
     */
    private Context context;
    /**
     * Read from preferences with a default of true; with a WIS standard it selects which rows are
     * hidden and which unit the first cooling time shows.
     */
    private boolean isSingle;
    /**
     * Writes the data file; obtained once in onCreate and also handed to the camera controller
     * when a picture is taken.
     */
    private FileManager xmlExporter;
    /**
     * Name and path of the file handed to the camera.
     */
    private String fileName, filePath;
    private PhotoCapture cameraController;
    /**
     * Created last in onCreate; onBackPressed depends on it outside standalone mode.
     */
    private GpsController gpsController;
    /**
     * Button that starts the welding cycle
     */
    private Button startButton;
    /**
     * Shown in place of startButton while Bluetooth is not connected; onBluetoothStatusChanged
     * toggles the two together.
     */
    private Button startDisabledButton;
    /**
     * Read-only value texts used by the non-FREE standards; updateFieldTexts fills them and
     * showFreeLayouts hides them.
     */
    private TextView equalisationText;
    private TextView heatingValueText;
    private TextView beadText;
    private TextView heatSoakPrText;
    private TextView heatSoakTimeText;
    private TextView changeOverText;
    private TextView dwellText;
    private TextView coolPrText;
    private TextView coolTimeText;
    private TextView coolT1Text;
    private TextView coolPr2Text;
    private TextView coolT2Text;
    /**
     * Hidden in FREE mode; this class never sets its text.
     */
    private TextView serialNumberText;
    /**
     * Labels of the cooling rows; updateFieldVisibility hides them per standard and
     * showFreeLayouts shows them again.
     */
    private TextView ct1Text;
    private TextView ct2Text;
    private TextView pr2Text;
    /**
     * Loaded from preferences; saveAndExport converts it to upper case in place before writing it.
     */
    private String serialNumber = "";
    private String weldingNumber = "";
    private String jointAngle = "";
    private String bead = "";
    private String wall = "";
    /**
     * Preference-backed store that supplies the date, time and full id for the export and holds
     * the fusion state and the fusion and cooling timeouts.
     */
    private PrefsStore dataManager;
    private BottomNavigationView bottomNavigation;
    /**
     * Editable inputs used only by the FREE standard. loadPreferences prefills them from the keys
     * saveAndExport writes, so values typed for one weld reappear the next time the screen opens.
     */
    private EditText t6Input, t5Input, p6Input, p5Input, t4Input, t3Input, t2Input, p2Input, beadInput, equalisationInput, heatingTempInput;
    /**
     * Rows holding the FREE inputs, plus groups hidden per standard: NBN hides eqLayout and
     * beadLayout, and every matched standard except DVS hides dvsLayout.
     */
    private LinearLayout freeLayout1, freeLayout2, freeLayout3, freeLayout4, freeLayout5, freeLayout6, freeLayout7, freeLayout8, freeLayout9, freeLayout10, freeLayout11, eqLayout, beadLayout, dvsLayout;
    private ImageView thermometerImage;
    private String tipCut;
    /**
     * Cooling times shown as A, B and C; FREE mode exports them as "0".
     */
    private String coolTimeMin15 = "", coolTimeMin25 = "", coolTimeMin40 = "";
    /**
     * Machine and sampling settings from preferences. sampleCount and samplingFrequency form the
     * start command, and the model is reformatted for the export.
     */
    private String dragPressure = "", machineModel = "", offset = "", sampleCount = "", samplingFrequency = "";
    /**
     * Weld parameters loaded from preferences, or read from the inputs in FREE mode; each one
     * becomes a trimmed element of the data file.
     */
    private String heatingTemperature = "", equalisation = "", soakPressure = "", soakTime = "", changeOver = "", dwell = "", coolTime2 = "", coolPressure2 = "", coolTime = "";
    private String standard = "", measure = "", diameter = "", sdr = "";
    /**
     * Position text stored under gpsTOP, written to the gps element with only trimming applied.
     */
    private String gps = "";
    private String jobCode = "";
    private String operatorName = "";

    static {
        // Loads the connection state enum together with this class.
        ConnectionState connectionState = ConnectionState.STATE_NULL;
    }

    /**
     * Shared by every instance. While it is true, the next Bluetooth message opens the cooling
     * monitor. onCreate clears it so a request left over from an earlier screen does not fire;
     * this class only ever sets it to false.
     */
    public static boolean monitorRequested = false;

    /**
     * Removes slashes and inserts a colon after the first two digits, keeping four digits in all:
     * "09/45" becomes "0945" and then "09:45". Fewer than four characters after removing slashes
     * throw StringIndexOutOfBoundsException.
     */
    private String formatTime(String data) {
        data = data.replace("/", "");
        String[] time = new String[2];
        time[0] = data.substring(0, 2);
        time[1] = data.substring(2, 4);
        return time[0] + ":" + time[1];
    }

    /**
     * Switches the screen to FREE mode. It shows every input row and the second cooling labels,
     * and hides all read-only value texts, the serial number and the thermometer image.
     */
    private void showFreeLayouts() {
        ct2Text.setVisibility(View.VISIBLE);
        pr2Text.setVisibility(View.VISIBLE);
        freeLayout1.setVisibility(View.VISIBLE);
        freeLayout2.setVisibility(View.VISIBLE);
        freeLayout3.setVisibility(View.VISIBLE);
        freeLayout4.setVisibility(View.VISIBLE);
        freeLayout5.setVisibility(View.VISIBLE);
        freeLayout6.setVisibility(View.VISIBLE);
        freeLayout7.setVisibility(View.VISIBLE);
        freeLayout8.setVisibility(View.VISIBLE);
        freeLayout9.setVisibility(View.VISIBLE);
        freeLayout10.setVisibility(View.VISIBLE);
        freeLayout11.setVisibility(View.VISIBLE);

        ct1Text.setVisibility(View.VISIBLE);

        equalisationText.setVisibility(View.GONE);
        heatingValueText.setVisibility(View.GONE);
        beadText.setVisibility(View.GONE);
        heatSoakPrText.setVisibility(View.GONE);
        heatSoakTimeText.setVisibility(View.GONE);
        changeOverText.setVisibility(View.GONE);
        dwellText.setVisibility(View.GONE);
        coolPrText.setVisibility(View.GONE);
        coolTimeText.setVisibility(View.GONE);
        coolT1Text.setVisibility(View.GONE);
        coolPr2Text.setVisibility(View.GONE);
        coolT2Text.setVisibility(View.GONE);
        serialNumberText.setVisibility(View.GONE);
        thermometerImage.setVisibility(View.GONE);
    }

    /**
     * Must run before loadPreferences and the other helpers, because they all use these fields; an
     * id absent from the layout leaves its field null.
     */
    private void bindViews() {
        equalisationText = findViewById(R.id.textEqPr);
        heatingValueText = findViewById(R.id.textHeatingValue);
        beadText = findViewById(R.id.textBead);
        heatSoakPrText = findViewById(R.id.textHeatSoakPr);
        heatSoakTimeText = findViewById(R.id.textHeatSoakTime);
        changeOverText = findViewById(R.id.textChangeOver);
        dwellText = findViewById(R.id.textDwell);
        coolPrText = findViewById(R.id.textCoolPr);
        coolTimeText = findViewById(R.id.textCoolTime);
        coolT1Text = findViewById(R.id.textCoolT1);
        coolPr2Text = findViewById(R.id.textCoolPr2);
        coolT2Text = findViewById(R.id.textCoolT2);
        serialNumberText = findViewById(R.id.textViewSerialNumber9);

        ct1Text = findViewById(R.id.textViewCT1);
        ct2Text = findViewById(R.id.textViewCT2);
        pr2Text = findViewById(R.id.textViewPR2);

        heatingTempInput = findViewById(R.id.textInputHeTemp);
        equalisationInput = findViewById(R.id.textInputEqualisation);
        beadInput = findViewById(R.id.textInputBead);
        p2Input = findViewById(R.id.textInputP2);
        t2Input = findViewById(R.id.textInputT2);
        t3Input = findViewById(R.id.textInputT3);
        t4Input = findViewById(R.id.textInputT4);
        p5Input = findViewById(R.id.textInputP5);
        t5Input = findViewById(R.id.textInputT5);
        p6Input = findViewById(R.id.textInputP6);
        t6Input = findViewById(R.id.textInputT6);

        freeLayout1 = findViewById(R.id.llFree1);
        freeLayout2 = findViewById(R.id.llFree2);
        freeLayout3 = findViewById(R.id.llFree3);
        freeLayout4 = findViewById(R.id.llFree4);
        freeLayout5 = findViewById(R.id.llFree5);
        freeLayout6 = findViewById(R.id.llFree6);
        freeLayout7 = findViewById(R.id.llFree7);
        freeLayout8 = findViewById(R.id.llFree8);
        freeLayout9 = findViewById(R.id.llFree9);
        freeLayout10 = findViewById(R.id.llFree10);
        freeLayout11 = findViewById(R.id.llFree11);

        thermometerImage = findViewById(R.id.imageTermometro);

        dvsLayout = findViewById(R.id.dvs);
        eqLayout = findViewById(R.id.eqLayout);
        beadLayout = findViewById(R.id.beadLayout);

        startButton = findViewById(R.id.imageStartRec);
        startDisabledButton = findViewById(R.id.imageStartRecDis);

    }

    /**
     * Builds the start command from the sampling settings and sends it over Bluetooth. With
     * sampleCount "100" and samplingFrequency "10" the command is "<C001>100,10" followed by the
     * trailing spaces. Empty settings still send the tag and the comma.
     */
    private void sendSampleCommand() {
        String command = "<C001>"
                + sampleCount + "," + samplingFrequency + "       ";
        sendBluetoothMessage(command);
        Log.i("bthelper", "invio alla macchina: |" + command + "|");
    }

    /**
     * Installs the toolbar as the action bar, sets the machine label (a different label in
     * standalone mode) and makes the left button a home button.
     */
    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        TextView machineName = findViewById(R.id.appication_machine);
        machineName.setText("WeldinAir TOP");
        if (isStandalone) {
            machineName.setText("SmarTable");
        }
        ImageButton toolbarLeftBtn = findViewById(R.id.toolbarButtonLeft);
        toolbarLeftBtn.setImageResource(R.drawable.home_icon);
        toolbarLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In standalone mode, goes straight to post-processing; NEW_TASK with CLEAR_TASK
                // starts it as the root of a fresh task, so this screen and any below it are
                // removed. Otherwise confirmClose asks first.
                if (isStandalone) {
                    Intent intent = new Intent(getApplicationContext(),
                            PostProcessingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    confirmClose();
                }
            }
        });
    }

    /**
     * Collects every parameter and writes them one per line, each between its own tags, to the
     * file_data file. The folder is built from default_dir, weldings_dir and the store's full id.
     * The store date must give six digits once slashes are removed (yymmdd) and the time four
     * (hhmm); shorter values throw. Called from onCreate for non-FREE standards outside standalone
     * mode, and from the start button for FREE, whose values are typed on this screen.
     */
    private void saveAndExport() {
        String date = dataManager.getDateId();
        String time = dataManager.getTimeId();
        String date_formatted = formatDate(date);
        String time_formatted = formatTime(time);
        // Keeps the date as yy/mm/dd and the time as hh:mm in the private "pref" file before the
        // export is built.
        SharedPreferences sharedPref = this.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("dateProt", date_formatted);
        editor.putString("timeProt", time_formatted);
        editor.apply();

        Log.i("development", "modello " + machineModel);
        Log.i("development", "jointAngle " + jointAngle);
        String model = machineModel;
        // A model without WM is split after three characters and cut at seven, so "ABC1234X"
        // becomes "ABC 1234". Such a model needs at least seven characters or substring throws.
        if (!model.contains("WM"))
            model = machineModel.substring(0, 3) + " " + machineModel.substring(3, 7);
        serialNumber = serialNumber.toUpperCase();
        // Rebuilds the date as dd/mm/yyyy by taking the stored yymmdd digits in pairs and
        // prefixing "20" to the year.
        String year = "20" + date.replace("/", "").substring(0, 2);
        String month = date.replace("/", "").substring(2, 4);
        String day = date.replace("/", "").substring(4, 6);
        date = day + "/" + month + "/" + year;
        time = time.replace("/", "");
        time = time.substring(0, 2) + ":" + time.substring(2, 4);
        String sw = getString(R.string.version_name);
        String coolPressure;
        // FREE takes every weld value from the inputs and stores them; other standards keep the
        // values loaded from preferences.
        if (standard.equals("FREE")) {
            heatingTemperature = heatingTempInput.getText().toString().trim();
            equalisation = equalisationInput.getText().toString().trim();
            bead = beadInput.getText().toString().trim();
            soakPressure = p2Input.getText().toString().trim();
            soakTime = t2Input.getText().toString().trim();
            changeOver = t3Input.getText().toString().trim();
            dwell = t4Input.getText().toString().trim();
            coolPressure2 = p6Input.getText().toString().trim();
            coolTime = t5Input.getText().toString().trim();
            coolPressure = p5Input.getText().toString().trim();
            coolTime2 = t6Input.getText().toString().trim();
            // FREE has no A/B/C cooling times, so they are exported as "0".
            coolTimeMin25 = "0";
            coolTimeMin15 = "0";
            coolTimeMin40 = "0";
            try {
                // Stores the trimmed inputs under the same keys loadPreferences reads to prefill
                // them.
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()) != null) {
                    SharedPreferences.Editor spedit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    spedit.putString("textInputHeTemp", heatingTemperature);
                    spedit.putString("textInputEqualisation", equalisation);
                    spedit.putString("textInputBead", bead);
                    spedit.putString("textInputP2", soakPressure);
                    spedit.putString("textInputT2", soakTime);
                    spedit.putString("textInputT3", changeOver);
                    spedit.putString("textInputT4", dwell);
                    spedit.putString("textInputT5", coolTime);
                    spedit.putString("textInputP5", coolPressure);
                    spedit.putString("textInputP6", coolPressure2);
                    spedit.putString("textInputT6", coolTime2);
                    spedit.apply();
                    Log.i("development", "ho salvato " + heatingTemperature);
                    // Sixteen values in a fixed order, with an empty third slot and the heating
                    // temperature last. Only the WeldTimeCalculator constructor receives them, and
                    // the new object is not stored.
                    ArrayList<String> infoFree = new ArrayList<>();
                    infoFree.add(diameter);
                    infoFree.add(wall);
                    infoFree.add("");
                    infoFree.add(equalisation);
                    infoFree.add(bead);
                    infoFree.add(soakPressure);
                    infoFree.add(soakTime);
                    infoFree.add(changeOver);
                    infoFree.add(dwell);
                    infoFree.add(coolTimeMin40);
                    infoFree.add(coolTimeMin25);
                    infoFree.add(coolTimeMin15);
                    infoFree.add(coolTime);
                    infoFree.add(coolPressure2);
                    infoFree.add(coolTime2);
                    infoFree.add(heatingTemperature);
                    new WeldTimeCalculator(diameter, measure, sdr, standard, context, isSingle, infoFree);
                }
            } catch (Exception e) {
                // Any failure in storing or calculating is only logged; the export below still
                // runs with the values already read from the inputs.
                Log.i("development", "catch saveInputData " + e);
            }
        } else {
            // Outside FREE the cooling pressure is the equalisation pressure, the same value
            // updateFieldTexts shows in coolPrText.
            coolPressure = equalisation;
        }


        // No enclosing root element is added; the elements appear in this order, each value
        // trimmed.
        StringBuilder data = new StringBuilder(""
                + "<machine_model>" + model.trim() + "</machine_model>\n"
                + "<standard>" + standard.trim() + "</standard>\n"
                + "<measure>" + measure.trim() + "</measure>\n"
                + "<diameter>" + diameter.trim() + "</diameter>\n"
                + "<sdr>" + sdr.trim() + "</sdr>\n"
                + "<drag_pressure>" + dragPressure.trim() + "</drag_pressure>\n"
                + "<date>" + date.trim() + "</date>\n"
                + "<time>" + time.trim() + "</time>\n"
                + "<op_name>" + operatorName.trim() + "</op_name>\n"
                + "<job_code>" + jobCode.trim() + "</job_code>\n"
                + "<serial_nr>" + serialNumber.trim() + "</serial_nr>\n"
                + "<welding_nr>" + weldingNumber.trim() + "</welding_nr>\n"
                + "<he_temp>" + heatingTemperature.trim() + "</he_temp>\n"
                + "<eq_pr>" + equalisation.trim() + "</eq_pr>\n"
                + "<bead>" + bead.trim() + "</bead>\n"
                + "<soak_pr>" + soakPressure.trim() + "</soak_pr>\n"
                + "<soak_time>" + soakTime.trim() + "</soak_time>\n"
                + "<changeover>" + changeOver.trim() + "</changeover>\n"
                + "<dwell>" + dwell.trim() + "</dwell>\n"
                + "<cool_pr>" + coolPressure.trim() + "</cool_pr>\n"
                + "<cool_pr2>" + coolPressure2.trim() + "</cool_pr2>\n"
                + "<cool_time>" + coolTime.trim() + "</cool_time>\n"
                + "<cool_time2>" + coolTime2.trim() + "</cool_time2>\n"
                + "<cool_time_min15>" + coolTimeMin15.trim() + "</cool_time_min15>\n"
                + "<cool_time_min25>" + coolTimeMin25.trim() + "</cool_time_min25>\n"
                + "<cool_time_min40>" + coolTimeMin40.trim() + "</cool_time_min40>\n"
                + "<sw>" + sw.trim() + "</sw>\n"
                + "<freq_camp>" + samplingFrequency.trim() + "</freq_camp>\n"
                + "<offset>" + offset.trim() + "</offset>\n"
                + "<wall>" + wall.trim() + "</wall>\n"
                + "<joint_angle>" + jointAngle.trim() + "</joint_angle>\n"
                + "<gps>" + gps.trim() + "</gps>");
        // The folder name ends with the store's full id, so the file location follows whatever id
        // the store holds when this runs.
        xmlExporter.writeDataFile(data, context.getString(R.string.default_dir)
                + context.getString(R.string.weldings_dir)
                + dataManager.getFullId(), context.getString(R.string.file_data));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handles no item and returns false; the bottom bar uses its own listener set in onCreate.
        return false;
    }

    @Override
    public void onConnectionFailed(String message) {
        super.onConnectionFailed(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the camera result. OK adds the picture to the gallery and cancel calls
        // deleteEmptyPhoto; other codes and results are ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                onCameraResultOk();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                onCameraResultCancel();
            }
        }
    }

    private void onCameraResultOk() {
        cameraController.addPicToGallery();
    }

    private void onCameraResultCancel() {
        cameraController.deleteEmptyPhoto();
    }

    /**
     * Hides the start button row, the bottom navigation and its separator. Used in standalone
     * mode, so bottomNavigation must already be bound when it runs.
     */
    private void hideBottomBar() {
        LinearLayout buttonLayout = findViewById(R.id.llButtonStartRec);
        buttonLayout.setVisibility(View.GONE);
        bottomNavigation.setVisibility(View.GONE);
        findViewById(R.id.separatorBottomBar).setVisibility(View.GONE);
    }

    /**
     * Hides rows that a standard does not use. The tests run in order and only the first match
     * applies, so a standard containing both DVS and ISO is handled as DVS. A standard matching
     * none, such as FREE, leaves every row as the layout defines it.
     */
    private void updateFieldVisibility() {
        // DVS keeps dvsLayout but drops the second cooling block and the first cooling time
        // labels.
        if (standard.contains("DVS")) {
            coolT1Text.setVisibility(View.GONE);
            coolPr2Text.setVisibility(View.GONE);
            coolT2Text.setVisibility(View.GONE);
            ct1Text.setVisibility(View.GONE);
            ct2Text.setVisibility(View.GONE);
            pr2Text.setVisibility(View.GONE);
        } else if (standard.contains("INSTA") || standard.contains("ISO")) {
            dvsLayout.setVisibility(View.GONE);
            ct2Text.setVisibility(View.GONE);
            coolPr2Text.setVisibility(View.GONE);
            pr2Text.setVisibility(View.GONE);
            coolT2Text.setVisibility(View.GONE);
        } else if (standard.contains("NEN")) {
            dvsLayout.setVisibility(View.GONE);
        } else if (standard.contains("NBN")) {
            View FirstSeparator = findViewById(R.id.firstSeparator);
            View SecondSeparator = findViewById(R.id.secondSeparator);
            FirstSeparator.setVisibility(View.GONE);
            SecondSeparator.setVisibility(View.GONE);
            eqLayout.setVisibility(View.GONE);
            beadLayout.setVisibility(View.GONE);
            dvsLayout.setVisibility(View.GONE);
        } else if (standard.contains("WIS") && isSingle) {//WIS SINGLE
            dvsLayout.setVisibility(View.GONE);
            ct2Text.setVisibility(View.GONE);
            coolPr2Text.setVisibility(View.GONE);
            pr2Text.setVisibility(View.GONE);
            coolT2Text.setVisibility(View.GONE);
        } else if (standard.contains("WIS") && !isSingle) {//WIS NON SINGLE
            dvsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * On press, marks the fusion as on in the store, exports first in FREE mode so the typed
     * values are saved, then sends the sampling command. An exception in any step is logged and
     * the remaining steps are skipped, so a failed FREE export also stops the command.
     */
    private void setupStartButton() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.i("development", "premo REC");
                    dataManager.setFusionState(dataManager.fusionOnState);
                    if (standard.equals("FREE"))
                        saveAndExport();
                    sendSampleCommand();

                } catch (Exception e) {
                    Log.i("Connection", "sono nel catch dell'onclick START " + e);
                }
            }
        });
    }

    /**
     * Reads every value from the default preferences, falling back to the current field value: ""
     * for most fields, null for tipCut and true for isSingle. Some keys differ from the field
     * names; "t5" fills coolTimeMin25 and "t5All" fills coolTime. Must run after bindViews,
     * because it prefills the FREE inputs.
     */
    private void loadPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        operatorName = preferences.getString("labelON", operatorName);
        serialNumber = preferences.getString("labelSN", serialNumber);
        weldingNumber = preferences.getString("labelWN", weldingNumber);
        jobCode = preferences.getString("labelJC", jobCode);
        machineModel = preferences.getString("machineModelValue", machineModel);
        standard = preferences.getString("standardValue", standard);
        measure = preferences.getString("measureValue", measure);
        diameter = preferences.getString("diameterValue", diameter);
        sdr = preferences.getString("sdrValue", sdr);
        dragPressure = preferences.getString("dragPrString", dragPressure);
        offset = preferences.getString("offset", offset);
        sampleCount = preferences.getString("numCampioni", sampleCount);
        samplingFrequency = preferences.getString("freqCampionamento", samplingFrequency);
        isSingle = preferences.getBoolean("isSingle", true);

        heatingTemperature = preferences.getString("heaTemp", heatingTemperature);
        equalisation = preferences.getString("p1", equalisation);
        soakPressure = preferences.getString("p2", soakPressure);
        soakTime = preferences.getString("t2", soakTime);
        changeOver = preferences.getString("t3", changeOver);
        dwell = preferences.getString("t4", dwell);
        coolTimeMin40 = preferences.getString("t5min40", coolTimeMin40);
        coolTimeMin15 = preferences.getString("t5min15", coolTimeMin15);
        coolTimeMin25 = preferences.getString("t5", coolTimeMin25);
        coolTime = preferences.getString("t5All", coolTime);
        coolTime2 = preferences.getString("t6", coolTime2);
        coolPressure2 = preferences.getString("p6", coolPressure2);
        bead = preferences.getString("bead", bead);
        wall = preferences.getString("wall", wall);
        jointAngle = preferences.getString("jointangle", jointAngle);
        tipCut = preferences.getString("tipcut", tipCut);
        gps = preferences.getString("gpsTOP", gps);

        Log.i("development", "t6 " + coolTime2 + " / p6 " + coolPressure2);

        // A missing input key yields "", so the input starts empty; any failure while filling is
        // only logged.
        try {
            heatingTempInput.setText(preferences.getString("textInputHeTemp", ""), TextView.BufferType.EDITABLE);
            equalisationInput.setText(preferences.getString("textInputEqualisation", ""), TextView.BufferType.EDITABLE);
            beadInput.setText(preferences.getString("textInputBead", ""), TextView.BufferType.EDITABLE);
            p2Input.setText(preferences.getString("textInputP2", ""), TextView.BufferType.EDITABLE);
            t2Input.setText(preferences.getString("textInputT2", ""), TextView.BufferType.EDITABLE);
            t3Input.setText(preferences.getString("textInputT3", ""), TextView.BufferType.EDITABLE);
            t4Input.setText(preferences.getString("textInputT4", ""), TextView.BufferType.EDITABLE);
            p5Input.setText(preferences.getString("textInputP5", ""), TextView.BufferType.EDITABLE);
            t5Input.setText(preferences.getString("textInputT5", ""), TextView.BufferType.EDITABLE);
            p6Input.setText(preferences.getString("textInputP6", ""), TextView.BufferType.EDITABLE);
            t6Input.setText(preferences.getString("textInputT6", ""), TextView.BufferType.EDITABLE);
        } catch (Exception e) {
            Log.i("development", "non ho valori salvati FREE");
        }

    }

    /**
     * Asks before leaving. Yes starts post-processing with no extra flags, so this screen stays
     * below it; no only closes the dialog.
     */
    private void confirmClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setNegativeButton(R.string.no_btn, null);
        builder.setPositiveButton(R.string.yes_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        Intent intent = new Intent(getApplicationContext(),
                                PostProcessingActivity.class);
                        startActivity(intent);
                    }
                });
        builder.setMessage(R.string.preparation_fusion_close_welding);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Keeps the first six digits once slashes are removed and regroups them in pairs without
     * reordering: "123456" and "12/34/56" both give "12/34/56". Fewer than six digits throw
     * StringIndexOutOfBoundsException.
     */
    private String formatDate(String date) {
        date = date.replace("/", "");
        String[] parts = new String[3];
        parts[0] = date.substring(0, 2);
        parts[1] = date.substring(2, 4);
        parts[2] = date.substring(4, 6);
        return parts[0] + "/" + parts[1] + "/" + parts[2];
    }

    /**
     * Fills the read-only texts with each value plus its unit string from resources; coolPrText
     * shows the equalisation pressure and coolTimeText lists the A, B and C times on three lines.
     */
    private void updateFieldTexts() {
        heatingValueText.setText(heatingTemperature + getResources().getString(R.string.UOM1));
        equalisationText.setText(equalisation + " " + getResources().getString(R.string.UOM3));
        beadText.setText(bead + " " + getResources().getString(R.string.UOM7));
        heatSoakPrText.setText(soakPressure + " " + getResources().getString(R.string.UOM3));
        heatSoakTimeText.setText(soakTime + " " + getResources().getString(R.string.UOM2));
        changeOverText.setText(changeOver + " " + getResources().getString(R.string.UOM2));
        dwellText.setText(dwell + " " + getResources().getString(R.string.UOM2));
        coolPrText.setText(equalisation + " " + getResources().getString(R.string.UOM3));
        coolTimeText.setText("A " + coolTimeMin40 + " " + getResources().getString(R.string.UOM10) + "\n" +
                "B " + coolTimeMin25 + " " + getResources().getString(R.string.UOM10) + "\n" +
                "C " + coolTimeMin15 + " " + getResources().getString(R.string.UOM10));

        // The unit of the first cooling time depends on the standard. For NBN, a diameter of 200
        // takes the first branch (UOM10) and 315 takes the second (UOM2). diameter is parsed only
        // when the standard contains NBN and none of INSTA, ISO or NEN, and it must then be an
        // integer or parseInt throws. FREE and standards matching neither branch leave the text
        // unset.
        if (!standard.equals("FREE")) {
            if (standard.contains("INSTA") ||
                    standard.contains("ISO") ||
                    standard.contains("NEN") ||
                    (standard.contains("NBN") && Integer.parseInt(diameter) < 250) || //NBN < 250
                    (standard.contains("WIS") && isSingle)) { //WIS SINGLE
                coolT1Text.setText(coolTime + " " + getResources().getString(R.string.UOM10));
            } else if (standard.contains("NBN") ||
                    (standard.contains("WIS") && !isSingle)) { //WIS NON SINGLE
                coolT1Text.setText(coolTime + " " + getResources().getString(R.string.UOM2));
            }
        }
        Log.i("development", "textCoolPr2 vis " + coolPr2Text.getVisibility() + " / p6 " + coolPressure2);
        coolPr2Text.setText(coolPressure2 + " " + getResources().getString(R.string.UOM3));
        coolT2Text.setText(coolTime2 + " " + getResources().getString(R.string.UOM10));

    }

    @Override
    public void onBackPressed() {
        // Outside standalone mode, back goes to the GPS controller's close-welding confirmation;
        // standalone uses the default back behaviour.
        if (!isStandalone)
            gpsController.showCloseWeldingConfirmToSmartable();
        else
            super.onBackPressed();
    }

    /**
     * Opens the cooling monitor.
     */
    protected void openCoolingMonitor() {
        // Starts the monitor on top of this screen; onNewMessage calls it once per request.
        Intent intent = new Intent(this, FusionCoolingMonitorActivityTop.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("development", "onCreate FusionPrepTOP");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preparation_fusion_top);
        dataManager = PrefsStore.getInstance(this);
        xmlExporter = FileManager.getInstance(
                getApplicationContext(), dataManager);

        Intent startingIntent = getIntent();
        // Defaults to false, so a launch without the extra follows the non-standalone flow.
        isStandalone = startingIntent.getBooleanExtra("FLAG_SMARTABLE_STANDALONE",
                false);

        // Framework action bar, which is null when none is present, hence the check.
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
        }

        cameraController = new PhotoCapture(this, this, dataManager);
        context = getApplicationContext();
        // Views first, then preferences, then the helpers that read both; saveAndExport further
        // down needs the loaded values and the context set above.
        bindViews();
        loadPreferences();
        updateFieldVisibility();
        updateFieldTexts();
        setupStartButton();
        setupToolbar();

        monitorRequested = false;

        // Non-FREE values are complete once preferences are loaded, so they are exported now. FREE
        // waits for the start button, since its values are typed here.
        if (!isStandalone && !standard.equals("FREE"))
            saveAndExport();

        // bottom nav
        bottomNavigation = findViewById(R.id.bottom_navigation_prepTOP);
        // Set action to perform when any menu-item is selected.
        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Only the camera item acts; returning false leaves the item unselected.
                        if (menuItem.getItemId() == R.id.nav_camera) {
                            startCameraScan();
                        }
                        return false;
                    }
                });

        // Runs after updateFieldVisibility, so the FREE rows and labels end up shown.
        if (standard.equals("FREE")) {
            showFreeLayouts();
        }
        // Must follow the bottomNavigation lookup above, because hideBottomBar uses that field.
        if (isStandalone)
            hideBottomBar();

        gpsController = new GpsController(this,
                this, dataManager);
    }

    public void startCameraScan() {
        // If the camera permission is missing, requests it with code 100 and
        // onRequestPermissionsResult takes the picture once it is granted. Otherwise the picture
        // is taken straight away with fileName and filePath.
        if (checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    100);
        } else {
            cameraController.takePicture(xmlExporter, fileName, filePath);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // An empty result array, as when the request is interrupted, counts as denied: a
                // dialog and a toast are shown and no picture is taken.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraController.takePicture(xmlExporter, fileName, filePath);
                } else {
                    showPermissionDialog("Enable camera permission");
                    Toast.makeText(this, R.string.camera_disabled,
                            Toast.LENGTH_LONG).show();
                }
                break;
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

        outState.putString("fileName", fileName);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBluetoothStatusChanged(ConnectionState state) {

        // NONE falls through to LISTEN, so both states show the disabled button, and CONNECTED
        // shows the working one. Any other state is only logged and leaves the buttons unchanged.
        switch (state) {
            case STATE_NONE:
                getLogger().log("bluetoothStatusDidChange: STATE_NONE");
                // falls through
            case STATE_LISTEN:
                startButton.setVisibility(View.GONE);
                startDisabledButton.setVisibility(View.VISIBLE);
                break;
            case STATE_CONNECTED:
                getLogger().log("bluetoothStatusDidChange: STATE_CONNECTED");
                startButton.setVisibility(View.VISIBLE);
                startDisabledButton.setVisibility(View.GONE);
                break;
            default:
                getLogger().log(
                        "bluetoothStatusDidChange: Invalid status passed from BluetoothActivity!");
                break;
        }
    }

    @Override
    public void onNewMessage(String message) {
        super.onNewMessage(message);
        Log.i("bthelper", "first package ->" + message + "<-");

        Log.i("development", "receiveC002fromDL " + monitorRequested);
        // Any incoming message opens the monitor while the flag is set; the content is not
        // checked. The flag is cleared, so the monitor starts once. Both timeouts are set to -1
        // before it starts.
        if (monitorRequested) {
            Log.i("bthelper", "avvio il monitor di saldatura");
            monitorRequested = false;
            dataManager.setFusionTimeout(-1);
            dataManager.setCoolingTimeout(-1);
            openCoolingMonitor();
        }
    }

}
