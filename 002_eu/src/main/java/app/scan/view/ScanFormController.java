/*
 * Drives the barcode scan form from settings kept in PrefsStore. applyScanConfig reads a
 * comma-separated configuration, hides or shows form rows, and sets the required and daily flags
 * held in this object's fields. checkMissingBarcodes then tests those flags against the stored
 * barcode values and builds missingBarcodeMessage, which showMissingBarcodeDialog displays, so the
 * three calls are meant to run in that order. The clock helpers and markDailyJc/markDailyOp toggle
 * the daily clock icons and write the daily flags and the current date back to the same
 * PrefsStore.
 */
package app.scan.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.barcode.BarcodeProcessor;
import app.prefs.PrefsStore;

import eu.ralvoza.mobiscan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Every method looks its views up by id in the given activity, so the scan form layout must
 * already be set on that activity.
 */
public class ScanFormController {

    private PrefsStore weldingSession;
    private Context context;
    private Activity activity;
    private String missingBarcodeMessage;
    /**
     * applyScanConfig only ever sets operatorRequired, jobCodeRequired and traceabilityRequired to
     * true, so once set they stay true for the life of this instance.
     */
    private boolean operatorRequired;
    private boolean jobCodeRequired;
    private boolean fittingRequired;
    private boolean pipeRequired;
    private boolean traceabilityRequired;
    /**
     * The daily flags follow the configured operator and job code modes (mode 3) and are persisted
     * by saveDailyOp and saveDailyJc.
     */
    private boolean operatorDailyFlag;
    private boolean jobDailyFlag;

    public ScanFormController(PrefsStore storage, Context ctx, Activity act) {
        this.weldingSession = storage;
        this.context = ctx;
        this.activity = act;
    }

    // update clock status on/off based on preferences
    private void updateJcDailyClock() {

        ImageView dailyClockJC = activity.findViewById(R.id.dailyClockJC);

        // A stored daily job date that differs from the current date id ends daily mode: the flag
        // and fusion ids are cleared and the clock is hidden. When the dates match, the clock is
        // shown only if a job id is stored; with a blank id its visibility is left as it was.
        if (!weldingSession.getDateId().equals(weldingSession.getIdDailyJcDate())) {
            weldingSession.setJcDaily(false);
            weldingSession.resetFusionIds();
            dailyClockJC.setVisibility(View.GONE);
        } else if (!weldingSession.getIdJob().trim().equals("")) {
            Log.i("development", "------1");
            dailyClockJC.setVisibility(View.VISIBLE);
        }
    }

    // update clock status on/off based on preferences
    private void updateOpDailyClock() {

        ImageView dailyClockOP = activity.findViewById(R.id.dailyClockOP);

        // Same rule as the job code clock, but the date is compared with getOpDailyId() and the
        // clock is shown only when an operator id is stored.
        if (!weldingSession.getDateId().equals(weldingSession.getOpDailyId())) {
            Log.i("development", "entro per resettare");
            weldingSession.setOpDaily(false);
            weldingSession.resetFusionIds();
            dailyClockOP.setVisibility(View.GONE);
        } else if (!weldingSession.getIdOperator().trim().equals("")) {
            dailyClockOP.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the configuration cannot be read, so no daily mode stays on after an invalid
     * config.
     */
    private void resetDailyFlags() {
        weldingSession.setOpDaily(false);
        weldingSession.setJcDaily(false);
        weldingSession.resetFusionIds();
    }

    // store the daily flag for job code
    private void saveDailyJc() {
        Log.i("development", "saveDailyJC " + jobDailyFlag);

        // SAVE PREFERENCE
        weldingSession.setJcDaily(jobDailyFlag);
    }

    // store the daily flag for operator
    private void saveDailyOp() {
        Log.i("development", "saveDailyOP " + operatorDailyFlag);

        // SAVE PREFERENCE
        weldingSession.setOpDaily(operatorDailyFlag);
    }

    /**
     * Returns true when nothing required is missing; otherwise it stores a message naming each
     * missing item and returns false. It relies on the flags set by applyScanConfig; before that
     * call they are all false and the result is true.
     */
    public boolean checkMissingBarcodes() {

        Log.i("development", "---------------------->0");

        String missingOperator = "";
        String missingJobCode = "";
        String missingFitting = "";
        String missingPipe = "";

        //check missing operator if enabled
        if (operatorRequired && this.weldingSession.getBarcodeOperatorOriginal().trim().equals("")) {
            // Each missing label gets a trailing ", " so the parts can be joined and the last
            // separator stripped below.
            missingOperator = this.context.getString(R.string.param1_operator_name) + ", ";
        }
        Log.i("development", "---------------------->1");

        //check missing job code if enabled
        if (jobCodeRequired && this.weldingSession.getIdJobOriginal().trim().equals("")) {
            missingJobCode = this.context.getString(R.string.param1_job_code) + ", ";
        }
        Log.i("development", "---------------------->2");

        //check missing fitting if enabled
        if (fittingRequired && pipeRequired && this.weldingSession.getLastFusionBarcodeTracOriginal().trim().equals("")) {
            // The fitting and pipe checks apply only when both fittingRequired and pipeRequired
            // are set; the fitting counts as missing when its original trac barcode is blank.
            missingFitting += this.context.getString(R.string.menu_MSA_config_fitting_trac) + ", ";
        }
        Log.i("development", "---------------------->3");

        //check missing pipe data if enabled
        if (fittingRequired && pipeRequired && (this.weldingSession.getIdFirstTracTranslated().trim().equals("") && this.weldingSession.getIdSecondTracTranslated().trim().equals(""))) {
            // Pipe data counts as missing only when both the first and the second translated trac
            // ids are blank; either one being present is enough.
            missingPipe += this.context.getString(R.string.menu_MSA_config_pipe_trac) + ", ";
        }
        Log.i("development", "---------------------->4");
        // Logs the message left by the previous call, because the new one is assigned only below.
        Log.i("development", "setMissingBar " + missingBarcodeMessage);

        // retrieving error messages to be displayed in alert dialog
        this.missingBarcodeMessage = missingOperator + missingJobCode + missingFitting + missingPipe;
        // Each part is either "" or a label followed by ", ", so removing commas and trimming
        // leaves "" exactly when nothing is missing.
        if (this.missingBarcodeMessage.replace(",", "").trim().equals("")) {
            return true;
        } else {
            // trim drops the final space, and cutting at the untrimmed length minus two drops the
            // final comma. Example: "Operator, " (10 chars) trims to "Operator,", and substring(0,
            // 8) gives "Operator", to which the error text is appended.
            this.missingBarcodeMessage = this.missingBarcodeMessage.trim().substring(0, this.missingBarcodeMessage.length() - 2) + this.context.getString(R.string.barcode_error_missing_barcode);
            return false;
        }
    }

    /**
     * Shows the job code clock and records the date only when daily mode is on in storage and the
     * processor's commessaRead field is set.
     */
    public void markDailyJc(BarcodeProcessor barcodeProcessor) {
        if (this.weldingSession.isJcDaily() && barcodeProcessor.commessaRead) {
            ((ImageView) this.activity.findViewById(R.id.dailyClockJC)).setVisibility(View.VISIBLE);

            // Saving job code daily date
            Date currentTime = Calendar.getInstance().getTime();
            // yyMMdd gives a six-digit string with two digits each for year, month and day.
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
            String dateString = formatter.format(currentTime);
            this.weldingSession.setIdDailyJcDate(dateString);
        }
    }

    /**
     * Operator counterpart of markDailyJc: gated on isOpDaily() and the processor's operatorRead
     * field, and the date goes to setIdDailyOpDate.
     */
    public void markDailyOp(BarcodeProcessor barcodeProcessor) {
        if (this.weldingSession.isOpDaily() && barcodeProcessor.operatorRead) {
            ((ImageView) this.activity.findViewById(R.id.dailyClockOP)).setVisibility(View.VISIBLE);

            // Saving operator daily date
            Date currentTime = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
            String dateString = formatter.format(currentTime);
            this.weldingSession.setIdDailyOpDate(dateString);
        }
    }


    /**
     * check configuration values received by the mitiscan and apply them to the scan form */
    public void applyScanConfig() {

        // Items are used by position 1 to 6; item 0 is never read here.
        String[] scanConfigItems;

        try {
            // When the value was written by ScanXmlParser it is Arrays.toString of seven entries,
            // e.g. "[S, 1, 2, 3, 3, 2, 1]", which splits into "[S", " 1", … " 1]". The pieces keep
            // their spaces and brackets, which is why the tests below use contains. A null value
            // throws here and is handled by the catch.
            scanConfigItems = this.weldingSession.getIdConfigVal().split(",");

            // checking number of values received from mitiscan (it should always be 7)
            if (scanConfigItems.length < 7) {
                // reset daily update preferences
                resetDailyFlags();
                // Returning early skips the saves at the end, so the daily flags that were just
                // reset stay false in storage.
                return;
            }
        } catch (Exception e) {
            // reset daily update preferences
            resetDailyFlags();
            return;
        }


        // update view based on value received via configuration xml
        LinearLayout llPeelAndCleanRowBarcodeScan = this.activity.findViewById(R.id.llPeelAndCleanRowBarcodeScan);

        // PEEL & CLEAN UI UPDATE
        if (scanConfigItems[1].contains("0")) {
            // Each item is tested with contains in order, so the first matching digit wins. An
            // item with no known digit, such as "null" from a missing tag, leaves that row and its
            // flags as they were.
            llPeelAndCleanRowBarcodeScan.setVisibility(View.GONE);
        } else if (scanConfigItems[1].contains("1")) {
            llPeelAndCleanRowBarcodeScan.setVisibility(View.VISIBLE);
        }

        // FITTING/TRAC UI UPDATE - ORIGINAL
        ///////////////////////////////////////////
        if (scanConfigItems[2].contains("0")) {
            // Mode 0 makes traceability required, which later hides the manual traceability row.
            this.traceabilityRequired = true;
            this.fittingRequired = false;
        } else if (scanConfigItems[2].contains("1")) {
            this.fittingRequired = false;
        } else if (scanConfigItems[2].contains("2")) {
            // Only mode 2 makes the fitting required; modes 0 and 1 both clear it.
            this.fittingRequired = true;
        }

        // OPERATOR UI UPDATE
        /////////////////////
        if (scanConfigItems[3].contains("0")) {
            ((LinearLayout) this.activity.findViewById(R.id.llOperatorRowBarcodeScan)).setVisibility(View.GONE);
            this.operatorDailyFlag = false;
        } else if (scanConfigItems[3].contains("1")) {
            this.operatorDailyFlag = false;
        } else if (scanConfigItems[3].contains("2")) {
            // Mode 2 makes the operator required without daily mode. Mode 3 also turns daily mode
            // on and refreshes both clocks, the job code clock included.
            this.operatorRequired = true;
            this.operatorDailyFlag = false;
        } else if (scanConfigItems[3].contains("3")) {
            this.operatorRequired = true;
            this.operatorDailyFlag = true;
            updateOpDailyClock();
            updateJcDailyClock();
        }

        // JOB CODE UI UPDATE
        /////////////////////
        if (scanConfigItems[4].contains("0")) {
            ((LinearLayout) this.activity.findViewById(R.id.llJobCodeRowBarcodeScan)).setVisibility(View.GONE);
            this.jobDailyFlag = false;
        } else if (scanConfigItems[4].contains("1")) {
            this.jobDailyFlag = false;
        } else if (scanConfigItems[4].contains("2")) {
            this.jobDailyFlag = false;
            this.jobCodeRequired = true;
        } else if (scanConfigItems[4].contains("3")) {
            this.jobDailyFlag = true;
            this.jobCodeRequired = true;
            // Refreshes the job code clock, a second time if the operator item was also mode 3.
            updateJcDailyClock();
        }

        // FITTING/TRAC UI UPDATE - AUTOMATED/MANUAL
        /////////////////////////////////////////////
        if (scanConfigItems[5].contains("0")) {
            this.pipeRequired = false;
            this.traceabilityRequired = true;
        } else if (scanConfigItems[5].contains("1") || scanConfigItems[5].contains("2")) {
            // Because "1" is tested first, pipeRequired becomes true only for an item that
            // contains "2" but not "1".
            this.pipeRequired = scanConfigItems[5].contains("1") ? false : true;
        }

        // ALIGN UI UPDATE
        //////////////////
        if (scanConfigItems[6].contains("0")) {
            ((LinearLayout) this.activity.findViewById(R.id.llAlignRowBarcodeScan)).setVisibility(View.GONE);
        } else if (scanConfigItems[6].contains("1")) {
            // aligner row stays as it is
        }

        // manual traceability
        if (this.traceabilityRequired) {
            ((LinearLayout) this.activity.findViewById(R.id.llTraceabilityCodeRowBarcodeScan)).setVisibility(View.GONE);
        }

        // Saving comes after the clock updates, which write false through setOpDaily/setJcDaily
        // when the date changed. The configured flags overwrite that, so mode 3 still stores true.
        this.saveDailyOp();
        this.saveDailyJc();

        // extension
        if (this.weldingSession.isSmartcableEnabled()) {
            ((LinearLayout) this.activity.findViewById(R.id.llExtensionRowBarcodeScan)).setVisibility(View.VISIBLE);
        }

    }


    /**
     * Shows the message from the last checkMissingBarcodes call. The OK listener does nothing, and
     * the dialog closes when the button is pressed.
     */
    public void showMissingBarcodeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.MyAlertDialogStyle);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setMessage(missingBarcodeMessage);

        AlertDialog alert = builder.create();
        alert.show();
    }
}
