/*
 * Shows the last error code from prefs and, depending on traceAppMode and the MScAN resource flag,
 * its description and the welding count. onStart fills the views and picks the buttons, then calls
 * refresh for the toolbar. In trace mode, the trace button or the bottom bar item runs
 * startTraceRedirect. It deletes internal files, sends an A001 message and, after 10 seconds, sets
 * flag F and opens PostProcessingActivity in a cleared task. onNewMessage takes Bluetooth messages
 * framed by one of four delimiter pairs and saves their payload to a .bin file. Bluetooth status
 * changes are only logged.
 */
package eu.ralvoza.mobiscan.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.fitting.label.CalibrationInfo;
import app.prefs.FileManager;
import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.barcodescan.TtDialogFragment;
import eu.ralvoza.mobiscan.ui.viewpager.Refreshable;

/**
 * Shows the last error stored in prefs. With traceAppMode set, back is ignored and a trace-return path
 * is offered. Without it, back, a touch or the error button closes the screen.
 */
public class ErrorActivity extends BaseBluetoothActivity implements Refreshable{

    private PrefsStore prefs;

    /**
     * Assigned only in trace-app mode.
     */
    private TextView weldingCountView;

    private TextView errorCodeView;
    private TextView errorDescrView;

    /**
     * Set in onStart; startTraceRedirect and onNewMessage both use it.
     */
    private FileManager fileStore;

    /**
     * Assigned only in trace-app mode, and both callers of startTraceRedirect exist only in that
     * mode.
     */
    private ImageButton traceButton;
    private CountDownTimer redirectTimer;
    /**
     * Guards against a second redirect while the 10-second timer runs; a repeated tap or menu
     * selection does nothing until onFinish clears it.
     */
    private boolean isRedirecting = false;

    /**
     * Order: files are deleted, the button is disabled and A001 is sent before the timer starts,
     * so the message goes out at once and the screen change comes 10 seconds later.
     */
    private void startTraceRedirect(){
        if(!isRedirecting){
            isRedirecting = true;
            // 10000 ms in 2000 ms steps; the ticks do nothing and only onFinish acts.
            int duration = 10000;
            int tick = 2000;
            fileStore.deleteAllInternalFiles();
            traceButton.setEnabled(false);
            prepareTraceRedirect();
            redirectTimer = new CountDownTimer(duration, tick) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    try {
                        // The flag is stored before the next activity starts, so that activity can
                        // already read it.
                        prefs.setFlagF(true);
                        Intent postTrackIntent = new Intent(getApplicationContext(), PostProcessingActivity.class);
                        // Together, these three flags start PostProcessingActivity in a fresh task
                        // and clear the old back stack, so back cannot return here.
                        postTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        postTrackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        postTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(postTrackIntent);
                    }catch (NullPointerException e) {
                        getLogger().logException(e);
                    }
                    traceButton.setEnabled(true);
                    isRedirecting = false;
                }
            };

            redirectTimer.start();
        }
    }

    @Override
    public void onBluetoothStatusChanged(ConnectionState status) {
        String stateDescr;
        // Each known state maps to a fixed text and any other value to the default. All of them
        // are logged at error level.
        switch (status) {
            case STATE_NONE:
                stateDescr = "bluetoothStatusDidChange: STATE_NONE";
                break;
            case STATE_LISTEN:
                stateDescr = "bluetoothStatusDidChange: STATE_LISTEN";
                break;
            case STATE_CONNECTING:
                stateDescr = "bluetoothStatusDidChange: STATE_CONNECTING";
                break;
            case STATE_CONNECTED:
                stateDescr = "bluetoothStatusDidChange: STATE_CONNECTED";
                break;
            default:
                stateDescr = "bluetoothStatusDidChange: Invalid status passed from BluetoothActivity!";
                break;
        }
        Log.e("ErrorActivity", stateDescr);
    }

    /* Refreshable interface BEGIN */
    @Override
    public void refresh(){
        // Outside trace mode, the home button finishes the screen and the title shows the machine
        // type, or "MScAn" in that build. In trace mode only the title changes and the left button
        // keeps its layout default.
        if(!prefs.isTraceAppMode()){
            ImageButton butLeft = findViewById(R.id.toolbarButtonLeft);
            butLeft.setImageResource(R.drawable.home_icon);
            butLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            TextView textMachine = findViewById(R.id.appication_machine);
            textMachine.setText("WeldinAir " + prefs.getMachineType());
            if (getResources().getBoolean(R.bool.app_MScAN)) {
                textMachine.setText("MScAn");
            }
        }else{
            TextView textMachine = findViewById(R.id.appication_machine);
            textMachine.setText("WeldinAir-Track&Trace" );
        }
    }
    /* Refreshable interface END */

    @Override
    public void onBackPressed() {
        // While traceAppMode is set, back does nothing. This also blocks touch-to-close and the error
        // button, which both go through here.
        if(!prefs.isTraceAppMode()){
            super.onBackPressed();
        }
    }

    /**
     * Call on the creation of the Activity, before onStart,
     * It is responsible for UI initalization.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("development","onCreate Erroractivity");
        // Set before super.onCreate, so the base class already sees it during its own onCreate.
        isRestarting = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error);

        // The framework action bar may be absent, so it is only configured when present.
        if(getActionBar()!=null)
            getActionBar().setDisplayShowCustomEnabled(true);

        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        getLogger().log("onCreate");
        prefs = PrefsStore.getInstance(this);
        BottomNavigationView bnv= findViewById(R.id.bottom_navigation);
        // The bottom bar is used only with traceAppMode. Its menu is cleared first so only the trace
        // items remain.
        if(!prefs.isTraceAppMode()){
            bnv.setVisibility(View.GONE);
        } else{
            bnv.getMenu().clear();
            bnv.inflateMenu(R.menu.menu_monitor_tt);
            BottomNavigationView.OnNavigationItemSelectedListener listener = new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(final MenuItem menuItem) {
                    switch(menuItem.getItemId()){
                        case R.id.nav_return_tt:
                            // The dialog is made non-cancelable and then the redirect starts, so
                            // the user cannot close it during the 10-second wait.
                            DialogFragment newFragment = new TtDialogFragment();
                            newFragment.show(getSupportFragmentManager(), "download_dialog_tt");
                            newFragment.setCancelable(false);
                            startTraceRedirect();
                            break;
                    }
                    return false;
                }
            };
            bnv.setOnNavigationItemSelectedListener(listener);
        }
    }

    /**
     * Call on the start of the Activity
     */
    @Override
    protected void onStart() {
        super.onStart();
        // prefs is fetched again here, and the file store is taken from it before any view uses
        // them.
        prefs = PrefsStore.getInstance(this);
        fileStore =  FileManager.getInstance(getApplicationContext(), prefs);
        errorCodeView = findViewById(R.id.textErrorCode);
        errorCodeView.setText(prefs.getLastError().trim());
        errorDescrView = findViewById(R.id.textErrorDescr);
        // Records page 1 in prefs each time this screen starts.
        prefs.setCurrentPage(1);
        ImageButton errorBut = findViewById(R.id.buttonError);
        ImageButton yellowErrorBut = findViewById(R.id.buttonErrorYellow);
        // The red error button is always shown here and the yellow one is always hidden.
        errorBut.setVisibility(View.VISIBLE);
        yellowErrorBut.setVisibility(View.GONE);
        TextView errorDescrTrackApp=findViewById(R.id.textErrorDescrTraceApp);
        // Only for machine type "MSA" is the description looked up, with every "E" removed from
        // the trimmed code: "E12" becomes "12". For other types the description view keeps its
        // layout text.
        if(prefs.getMachineType().equals("MSA")){
            CalibrationInfo ci = new CalibrationInfo("<A001>",prefs.getLastError().trim().replace("E",""),getApplicationContext());

            Log.i("development", "pref.getLastError().trim() "+prefs.getLastError().trim());
            Log.i("development", "GED "+ci.getDescription());
            errorDescrView.setText(ci.getDescription());
        }
        if(!prefs.isTraceAppMode()){
            errorBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Outside trace mode, the trace description stays visible only in the MScAN build.
            if (!getResources().getBoolean(R.bool.app_MScAN)) {
                errorDescrTrackApp.setVisibility(View.GONE);
            }
        }else{
            errorDescrView.setVisibility(View.GONE);
            LinearLayout ll= findViewById(R.id.llHeaderError);
            ll.setVisibility(View.VISIBLE);
            weldingCountView=findViewById(R.id.textErrorCountWeldingValue);
            // The count is prefixed with "# ", for example "# 42".
            weldingCountView.setText("# "+prefs.getNrWelding());
            // In trace-app mode the photo button is hidden and the trace button replaces it.
            findViewById(R.id.buttonPhoto).setVisibility(View.GONE);
            traceButton = findViewById(R.id.buttonTraceApp);
            traceButton.setVisibility(View.VISIBLE);
            traceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTraceRedirect();
                }
            });
            // Outside the MScAN build, trace-app mode shows the stored description instead of the
            // calibration lookup.
            if (!getResources().getBoolean(R.bool.app_MScAN)) {
                errorDescrView.setVisibility(View.GONE);
                errorDescrTrackApp.setVisibility(View.VISIBLE);
                errorDescrTrackApp.setText(prefs.getLastErrorDescr().trim());
            }
        }

        // Runs last so the toolbar and title match the current traceAppMode state.
        refresh();
    }

    /**
     * Any touch on the activity is handled as a back press
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base result is returned, but onBackPressed runs for every motion event, not only the
        // first.
        boolean handled = super.onTouchEvent(event);
        onBackPressed();
        return handled;
    }

    @Override
    public void onNewMessage(String message) {
        String delimiterTYPE;
        String startDelimiterHeader;
        String stopDelimiterHeader;

        // Delimiter sets are tried in this order and the first match wins. The daily set reuses
        // the MSA machine type, and a message matching none is ignored.
        if (containsLeftDelimiter(message)){
            startDelimiterHeader = getResources().getString(R.string.LEFT_DELIMITER);
            delimiterTYPE = getResources().getString(R.string.machineType_MSA);
            stopDelimiterHeader = getResources().getString(R.string.RIGHT_DELIMITER);
        } else if (containsCncDelimiter(message)) {
            startDelimiterHeader = getResources().getString(R.string.LEFT_DELIMITER_CNC);
            delimiterTYPE = getResources().getString(R.string.machineType_CNC);
            stopDelimiterHeader = getResources().getString(R.string.RIGHT_DELIMITER_CNC);
        } else if (containsUsaDelimiter(message)) {
            startDelimiterHeader = getResources().getString(R.string.LEFT_DELIMITER_USA);
            delimiterTYPE = getResources().getString(R.string.machineType_USA);
            stopDelimiterHeader = getResources().getString(R.string.RIGHT_DELIMITER_USA);
        } else if (containsDailyDelimiter(message)) {
            startDelimiterHeader = getResources().getString(R.string.LEFT_DELIMITER_DAILY);
            delimiterTYPE = getResources().getString(R.string.machineType_MSA);
            stopDelimiterHeader = getResources().getString(R.string.RIGHT_DELIMITER_DAILY);
        } else {
            return;
        }

        int indexBegin = -1;
        int indexEnd = -1;

        int indexBeginRef = -1;
        int indexEndRef = -1;

        // A fromIndex of -1 is treated as 0 by indexOf, so both searches start at the beginning of
        // the message.
        indexBegin = message.indexOf(startDelimiterHeader,indexBegin);
        indexEnd= message.indexOf(stopDelimiterHeader, indexEnd);
        // Either delimiter is enough. A missing end becomes the last index, which leaves the final
        // character out: for length 20 and begin 0, the payload is characters 6 to 18. A missing
        // begin (-1) makes the payload start at 5: with the end at 12, it is substring(5, 12).
        if (indexBegin!=-1 || indexEnd!=-1) {
            if (indexEnd==-1){
                indexEnd = message.length()-1;
            };

            // payload starts 6 characters after the start delimiter position; an end before
            // that (a message cut right after its start tag) gives an empty payload
            indexBeginRef = indexBegin + 6;
            indexEndRef = indexEnd;

            String refId = message.substring(indexBeginRef, Math.max(indexBeginRef, indexEndRef));
            String logMessage = "getBluetoothMessage: " + refId;

            getLogger().log(logMessage);

            String baseInfo = delimiterTYPE+ "_" + getBluetoothInfo();
            // The first character of both the date id and the time id is dropped, giving names
            // like "<type>_<bluetooth info>_<date>_<time>.bin".
            String fileName = baseInfo + "_" + (prefs.getDateId().substring(1))+"_"+(prefs.getTimeId().substring(1));
            fileName += ".bin";

            // The payload is stored under that file name through the file store.
            fileStore.saveSettingValue(fileName, refId);
        }
    }

    /**
     * Only delegates to the inherited sendMessageA001.
     */
    private void prepareTraceRedirect() {
        sendMessageA001();
    }
}
