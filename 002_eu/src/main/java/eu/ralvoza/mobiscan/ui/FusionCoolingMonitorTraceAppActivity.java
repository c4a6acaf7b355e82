/*
 * Shows a running weld fusion and its cooling phase from messages that arrive over Bluetooth, in
 * one of two layouts chosen by the stored machine type. onNewMessage sorts each message: error
 * tags open an error screen, fusion readings go through updateFusion to a once-a-second countdown,
 * cooling readings go through updateCooling to a once-a-minute cooling timer, and other delimited
 * payloads are written to a .bin file. Start and end times are kept in the shared PrefsStore
 * session, so onResume can rebuild both countdowns after the activity was away. onStart binds the
 * views and onStop clears them, and the timers test countDownView or coolingTimeView for null so
 * they draw nothing in between. Leaving goes through the bottom navigation item to
 * PostProcessingActivity, either at once or after a 20 second countdown.
 */
package eu.ralvoza.mobiscan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.fitting.label.CalibrationInfo;
import app.prefs.AbstractCountdown;
import app.prefs.EventTracker;
import app.prefs.FileManager;
import app.prefs.PrefsStore;

import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.barcodescan.TtDialogFragment;
import eu.ralvoza.mobiscan.ui.viewpager.Refreshable;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * Implements Refreshable so refresh can reset the toolbar and the title text; onStart also calls
 * refresh before binding the views.
 */
public class FusionCoolingMonitorTraceAppActivity extends BaseBluetoothActivity
        implements Refreshable {

    /**
     * Writes received protocol payloads to .bin files; it is obtained in onStart and flushed by
     * startReturnCountdown before the final protocol is requested.
     */
    private FileManager fileStore;
    private TextView countDownView;

    private TextView weldingCountView;
    private TextView weldingVoltView;
    private TextView weldingKjView;
    private TextView powerSupplyVoltView;
    private TextView powerSupplyHzView;
    private TextView coolingTimeView;
    private TextView countDownDescView;
    private ProgressBar fusionProgressBar;
    private TextView heTempView;
    private TextView pressureView;
    private TextView pressureMarginView;
    private TextView faseNumberView;
    /**
     * The one live fusion countdown; startFusionTimer and startCncFusionTimer each cancel the
     * previous timer before replacing it.
     */
    private AbstractCountdown fusionTimer = null;
    /**
     * When true, the next fusion message seeds remainingSeconds and zeroes the progress bar;
     * onPause sets it and onStart clears it again.
     */
    private boolean firstUpdate = true;
    /**
     * Counts fusion timer ticks since the last fusion message; updateFusion resets it to 0, and
     * past 4 ticks (MSA layout) or 11 ticks (other layout) the readings are replaced by
     * placeholders.
     */
    private int unchangedTicks = 0;
    /**
     * Shared session store holding fusion and cooling start times, timeouts, flags and the last
     * error; because it outlives the activity, onResume can resume both countdowns from it.
     */
    private PrefsStore fusionSession;
    /**
     * Seconds of fusion left as last shown; fusion messages overwrite it and each timer tick
     * lowers it by one.
     */
    private int remainingSeconds = 0;
    /**
     * Keeps startReturnCountdown from starting a second countdown while one is running; the
     * countdown's onFinish resets it.
     */
    private boolean returnScheduled = false;
    private CountDownTimer returnCountdown;
    private CountDownTimer coolingTimer = null;
    /**
     * Set whenever the cooling timer is cancelled and cleared by the next tick of a running timer.
     */
    private boolean coolingPending = false;
    private TextView fusionOngoingView;
    private ImageView errorPressureIcon;
    private ImageView pressureOkIcon;
    private Thread blinkThread;
    /**
     * True only when the stored machine type is "MSA"; it picks the layout, the views bound, the
     * XML parser and whether the blink thread exists.
     */
    private boolean mscanMode;
    /**
     * Current blink phase of fusionOngoingView, flipped once a second by the blink thread on the
     * UI thread.
     */
    private boolean blinkVisible = false;
    private String lastCncTimeText;
    /**
     * Set once the CNC fusion timer starts, so a later STATE_LISTEN no longer blanks the readings.
     */
    private boolean cncFusionStarted = false;
    /**
     * Limits the "fusion completed" dialog to once per activity instance.
     */
    private boolean completionShown = false;

    /**
     * Handles the return item of the bottom navigation. With flag H set it goes straight to
     * PostProcessingActivity and clears the task stack; otherwise it shows a non-cancelable dialog
     * and hands over to startReturnCountdown, which opens the same activity later. The cooling
     * timer is cancelled on both paths.
     */
    private void leaveMonitor() { //è chiamata se premo go back to..
        if (!mscanMode) {
            // In the non-MSA layout blinkThread is created in onStart, so this assumes onStart has
            // run.
            if (blinkThread.isAlive()) {
                blinkThread.interrupt();
            }
        }
        if (fusionSession.isFlagE()) {
            fusionSession.setFlagE(false);
        }
        if (fusionSession.isFlagH()) {
            EventTracker.getInstance().unregister(this.getClass().getName());
            cancelCooling();
            fusionSession.setFlagG(true);
            Intent intent = new Intent(getApplicationContext(), PostProcessingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            cancelCooling();
            TtDialogFragment ttDialog = new TtDialogFragment();
            ttDialog.show(getSupportFragmentManager(), "download_dialog_tt");
            ttDialog.setCancelable(false);
            startReturnCountdown();
        }
    }

    /**
     * Synchronized so a cancel and the flag change happen together. Unregistering with
     * EventTracker pairs with the register done in onStart and on each cooling tick.
     */
    private synchronized void cancelCooling() {
        coolingPending = true;
        if (coolingTimer != null) {
            coolingTimer.cancel();
        }
        EventTracker.getInstance().unregister(this.getClass().getName());
    }

    /**
     * Runs at most once at a time: it flushes the stored files, sends the stop request through
     * stopMonitoring, then waits 20 s before opening PostProcessingActivity with flag F set.
     */
    private void startReturnCountdown() {
        if (!returnScheduled) {
            returnScheduled = true;
            // The internal files are cleared and the protocol is requested before waiting, so the
            // protocol that arrives during the countdown is stored.
            fileStore.flush();
            stopMonitoring();
            // 20 s in total; the 2 s ticks do nothing, so only onFinish has an effect.
            returnCountdown = new CountDownTimer(20000, 2000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    try {
                        EventTracker.getInstance().unregister(FusionCoolingMonitorTraceAppActivity.this.getClass().getName());
                        fusionSession.setFlagF(true);
                        Intent intent = new Intent(getApplicationContext(), PostProcessingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } catch (NullPointerException ne) {
                        getLogger().logException(ne);
                    }
                    returnScheduled = false;
                }
            }.start();
        }
    }

    /**
     * On the first call of a fusion (timeout still -1) it records the fusion start in the session
     * with remainingSeconds as the timeout and returns 0; later calls return the seconds left
     * until the stored end, which turn negative once it has passed.
     */
    private int fusionRemainingSeconds() {
        long seconds;
        if (fusionSession.getFusionTimeout() == -1) {
            fusionSession.startFusion();
            fusionSession.setFusionTimeout(remainingSeconds);
            seconds = 0;
        } else {
            seconds = secondsUntilFusionEnd();
        }
        return (int) seconds;
    }

    /**
     * Same scheme for cooling: the first call records the start and the given seconds and returns
     * them; later calls return the seconds left until the stored cooling end.
     */
    private int resolveCoolingSeconds(int seconds) {
        long result;
        if (fusionSession.getCoolingTimeout() == -1) {
            fusionSession.startCooling();
            fusionSession.setCoolingTimeout(seconds);
            result = seconds;
        } else {
            result = secondsUntilCoolingEnd();
        }
        return (int) result;
    }

    /**
     * Integer division truncates toward zero: 1.9 s left gives 1, 0.9 s past gives 0 and 1.9 s
     * past gives -1.
     */
    private long secondsUntilFusionEnd() {
        Date today = new Date();
        return (fusionSession.getFusionEnd().getTime() - today.getTime()) / 1000;
    }

    private long secondsUntilCoolingEnd() {
        Date today = new Date();
        return (fusionSession.getCoolingEnd().getTime() - today.getTime()) / 1000;
    }

    private void startCooling(int seconds) {
        // resolveCoolingSeconds runs in every case so that the first cooling message records the
        // cooling start in the session, even though that message's own value is what gets shown.
        int resolved = resolveCoolingSeconds(seconds);
        // -1 means the stored cooling time is used
        if (seconds == -1) {
            seconds = resolved;
        }
        // Rounds up to whole minutes: 150 s gives 2 with a remainder, so 3 minutes are shown; 120
        // s stays at 2.
        int minutes = seconds / 60;
        if (minutes * 60 != seconds) {
            minutes++;
        }

        fusionSession.setCoolingCurrentMinutes(minutes);
        // A cmUpdate of 0 tells the timer's first tick to show the minutes without counting down.
        fusionSession.setCoolingCmUpdate(0);

        showCoolingTime(minutes);
        startCoolingTimer(1000 * seconds);
    }

    /**
     * Fills the MSA reading fields from a cooling message; a cooling message means fusion is over,
     * so fusion is marked complete as well.
     */
    private void showCoolingValues(Element root) {
        weldingCountView.setText(getElementText(root, getResources().getString(R.string.COOLING_NUMEBER)));
        weldingVoltView.setText(getElementText(root, getResources().getString(R.string.VOLT_OUT)));
        weldingKjView.setText(getElementText(root, getResources().getString(R.string.KJ)));
        powerSupplyVoltView.setText(getElementText(root, getResources().getString(R.string.VOLT_IN)));
        powerSupplyHzView.setText(getElementText(root, getResources().getString(R.string.HZ)));
        completeFusion();
    }

    /**
     * Replaces any running cooling timer with one that shows whole minutes left, lowering the
     * stored minute count once per tick.
     */
    private void startCoolingTimer(int milliseconds) {
        try {
            if (coolingTimer != null) {
                coolingPending = true;
                coolingTimer.cancel();
            }

            // Zero means no cooling time left: the ended text is shown and no new timer is
            // started.
            if (milliseconds == 0) {
                showCoolingTime(0);
                return;
            }

            // Runs 3 s longer than the cooling time, with one tick per minute, so onFinish comes
            // after the stored cooling end.
            coolingTimer = new CountDownTimer(milliseconds + 3000, 60000L) {
                // The first tick after startCooling only sets cmUpdate to 1 and shows the stored
                // minutes; each later tick lowers them by one, never below 0, and saves them in
                // the session.
                private void tick() {

                    int minutes = fusionSession.getCoolingCurrentMinutes();

                    if (fusionSession.getCoolingCmUpdate() == 0) {
                        fusionSession.setCoolingCmUpdate(1);
                    } else {
                        if (--minutes < 0) {
                            minutes = 0;
                        }

                        fusionSession.setCoolingCurrentMinutes(minutes);
                    }

                    showCoolingTime(minutes);
                }

                @Override
                public void onTick(long millisecondsLeft) {
                    // Registers with EventTracker on every tick while cooling runs; cancelCooling
                    // is where it is unregistered.
                    EventTracker.getInstance().register(FusionCoolingMonitorTraceAppActivity.this.getClass().getName(), false, getApplicationContext());

                    if (coolingPending) {
                        coolingPending = false;
                    }

                    tick();
                }

                @Override
                public void onFinish() {
                    // Forces the count to 1 so that tick, with cmUpdate already 1, drops it to 0
                    // and shows the ended text.
                    fusionSession.setCoolingCurrentMinutes(1);
                    tick();
                }
            };

            coolingTimer.start();
        } catch (Exception e) {
            Log.e("FusionMonitorTraceApp", "getBluetoothMessage: FUSION");
        }
    }

    /**
     * Looks up the views of the layout chosen in onCreate: the MSA layout has voltage, energy,
     * mains and cooling fields, the other has heater temperature, pressure, phase and pressure
     * icons, and the fields of the unused layout stay null. Called from onStart after onStop
     * nulled the shared fields.
     */
    private void bindViews() {
        Log.i("development", "setupUI");
        if (mscanMode) {
            weldingCountView = findViewById(R.id.textViewCountWeldingValue);
            weldingVoltView = findViewById(R.id.textViewWeldingVoltValue);
            weldingKjView = findViewById(R.id.textViewWeldingKJValue);
            powerSupplyVoltView = findViewById(R.id.textViewPowerSupplyVoltValue);
            powerSupplyHzView = findViewById(R.id.textViewPowerSupplyHzValue);
            coolingTimeView = findViewById(R.id.textViewCoolingTimeValue);
            countDownView = findViewById(R.id.textViewCountDownFusionValue);
            countDownDescView = findViewById(R.id.textViewCountDownFusionDesc);
            countDownDescView.setVisibility(View.VISIBLE);
            fusionProgressBar = findViewById(R.id.progressBarFusion);
            fusionProgressBar.setProgress(0);
        }
        else {
            weldingCountView = findViewById(R.id.textViewCountWeldingValue);
            heTempView = findViewById(R.id.textViewWeldingHeTempVale);
            pressureView = findViewById(R.id.textViewPressure);
            pressureMarginView = findViewById(R.id.textViewPressureMargin);
            faseNumberView = findViewById(R.id.textViewFaseNumber);
            countDownView = findViewById(R.id.textViewCountDownFusionValue);
            countDownDescView = findViewById(R.id.textViewCountDownFusionDesc);
            countDownDescView.setVisibility(View.VISIBLE);
            errorPressureIcon = findViewById(R.id.imageViewErrorPressure);
            pressureOkIcon = findViewById(R.id.imageViewPressureOk);
            fusionProgressBar = findViewById(R.id.progressBarFusion);
            fusionProgressBar.setProgress(0);
            fusionOngoingView = findViewById(R.id.textViewFusionOngoing);
        }
    }

    /**
     * Copies readings from a parsed fusion message into the layout's fields; the MSA values are
     * trimmed and the other layout's are shown as received.
     */
    private void showFusionValues(Element root) {
        if(mscanMode) {
            weldingCountView.setText(this.getElementText(root, getResources().getString(R.string.WELDING_NUMEBER)));
            weldingVoltView.setText(this.getElementText(root, getResources().getString(R.string.VOLT_OUT)).trim());
            weldingKjView.setText(this.getElementText(root, getResources().getString(R.string.KJ)).trim());
            powerSupplyVoltView.setText(this.getElementText(root, getResources().getString(R.string.VOLT_IN)).trim());
            powerSupplyHzView.setText(this.getElementText(root, getResources().getString(R.string.HZ)).trim());
            countDownDescView.setVisibility(View.VISIBLE);
        }
        else {
            weldingCountView.setText(this.getElementText(root, getResources().getString(R.string.WELDING_NUMBER_CNC)));
            heTempView.setText(this.getElementText(root, getResources().getString(R.string.HEATER_TEMP)));
            pressureView.setText(this.getElementText(root, getResources().getString(R.string.PRESSURE)));
            pressureMarginView.setText(this.getElementText(root, getResources().getString(R.string.PRESSURE_LIMIT)));
            faseNumberView.setText(this.getElementText(root, getResources().getString(R.string.FASE_NUMB)));
            countDownDescView.setVisibility(View.VISIBLE);

            //cambio icona pressione
            if(!this.getPressureValue().equals("")) {
                // Any non-empty value from getPressureValue swaps the OK icon for the error icon;
                // this method never swaps them back.
                pressureOkIcon.setVisibility(View.GONE);
                errorPressureIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both store methods write the same session field, from the MSA or the CNC welding number tag.
     */
    private void storeWeldingNumber(Element root) {
        fusionSession.setWeldingNumber(this.getElementText(root, getResources().getString(R.string.WELDING_NUMEBER)));
    }

    private void storeCncWeldingNumber(Element root) {
        fusionSession.setWeldingNumber(this.getElementText(root, getResources().getString(R.string.WELDING_NUMBER_CNC)));
    }

    /**
     * Shows the ended text for 0 and "n" plus the unit for 1 or more; negative values and an
     * unbound view leave the text unchanged.
     */
    private void showCoolingTime(int minutes) {
        if (coolingTimeView == null)
            return;
        String content;
        if (minutes == 0) {
            content = getResources().getString(R.string.live_fusion_cooling_time_ended);
        } else if (minutes == 1) {
            content = 1 + " " + getResources().getString(R.string.UOM10);
        } else if (minutes > 1) {
            content = minutes + " " + getResources().getString(R.string.UOM10);
        } else {
            return;
        }

        coolingTimeView.setText(content);
    }

    private void startFusionTimer(int milliseconds) {

        // The bar works in milliseconds: a 90 s fusion timeout gives a maximum of 90000.
        fusionProgressBar.setMax(fusionSession.getFusionTimeout() * 1000);

        if (fusionTimer != null) {
            fusionTimer.cancel();
            fusionProgressBar.setProgress(0);
            // When a timer already existed the bar is refilled to the elapsed time: timeout 90
            // with remainingSeconds 60 gives 30000.
            fusionProgressBar.incrementProgressBy((fusionSession.getFusionTimeout() - remainingSeconds) * 1000);
        }

        fusionTimer = new AbstractCountdown(milliseconds, 1000) {
            @Override
            public void onTick(long millisecondsLeft) {
                // countDownView is null between onStop and onStart; the tick then only keeps
                // remainingSeconds in step with the session and draws nothing.
                if (countDownView == null) {
                    if (fusionSession == null)
                        remainingSeconds--;
                    else
                        remainingSeconds = fusionSession.getFusionRemainingSeconds();
                    unchangedTicks = 0;
                    return;
                } else {
                    fusionProgressBar.incrementProgressBy(1000);
                    remainingSeconds--;

                    // Keeps the shown value from running ahead of the timer itself: 40 with 35500
                    // ms left becomes 35.
                    if (remainingSeconds > millisecondsLeft / 1000)
                        remainingSeconds = (int) millisecondsLeft / 1000;

                    unchangedTicks++;
                    countDownView.setText(String.valueOf(remainingSeconds));


                    // After more than 4 ticks with no fusion message the readings are treated as
                    // stale and replaced by default texts.
                    if (unchangedTicks > 4) {
                        weldingVoltView.setText(getString(R.string.live_fusion_undefined_volt_in_default));
                        weldingKjView.setText(getString(R.string.live_fusion_undefined_kj_default));
                        powerSupplyVoltView.setText(getString(R.string.live_fusion_undefined_volt_out_default));
                        powerSupplyHzView.setText(getString(R.string.live_fusion_undefined_hz_default));
                    }
                }

            }

            @Override
            public void onFinish() {
                // Completion is drawn only while views are bound; otherwise onResume completes the
                // fusion from the stored end time.
                if (countDownView != null) {
                    completeFusion();
                }
            }
        };

        fusionTimer.start();
    }

    /**
     * Works like startFusionTimer for the non-MSA layout, but marks cncFusionStarted, shows
     * rounded-up minutes while more than a minute is left, and waits for more than 11 ticks
     * without a message before blanking the readings.
     */
    private void startCncFusionTimer(int milliseconds) {

        cncFusionStarted = true;

        fusionProgressBar.setMax(fusionSession.getFusionTimeout() * 1000);

        if (fusionTimer != null) {
            fusionTimer.cancel();
            fusionProgressBar.setProgress(0);
            fusionProgressBar.incrementProgressBy((fusionSession.getFusionTimeout() - remainingSeconds) * 1000);
        }

        fusionTimer = new AbstractCountdown(milliseconds, 1000) {
            @Override
            public void onTick(long millisecondsLeft) {
                if (countDownView == null) {
                    if (fusionSession == null)
                        remainingSeconds--;
                    else
                        remainingSeconds = fusionSession.getFusionRemainingSeconds();
                    unchangedTicks = 0;
                    return;
                } else {
                    fusionProgressBar.incrementProgressBy(1000);
                    remainingSeconds--;

                    if (remainingSeconds > millisecondsLeft / 1000)
                        remainingSeconds = (int) millisecondsLeft / 1000;

                    unchangedTicks++;
                    // Rounding up: 125 s gives 3 minutes and 61 s gives 2, while 60 s gives 1, so
                    // the seconds branch shows 60.
                    int minutes = remainingSeconds / 60;
                    if (minutes * 60 != remainingSeconds) {
                        minutes++;
                    }
                    // above one minute the countdown shows minutes, otherwise seconds
                    if (minutes > 1)
                        countDownView.setText(String.valueOf(minutes));
                    else
                        countDownView.setText(String.valueOf(remainingSeconds));

                    // More than 11 ticks without a fusion message replaces heater temperature,
                    // pressure and phase with dashes.
                    if (unchangedTicks > 11) {
                        heTempView.setText("--- " + getString(R.string.UOM1));
                        pressureView.setText("-.- " + getString(R.string.UOM3));
                        faseNumberView.setText("--");
                    }
                }

            }

            @Override
            public void onFinish() {
                if (countDownView != null) {
                    completeFusion();
                }
            }
        };

        fusionTimer.start();
    }

    /**
     * A progress of 0 means no timer has been started for this showing yet; completeFusion fills
     * the bar, so after completion this branch is not taken.
     */
    private void updateFusionProgress(int remain) {
        long max;

        if (fusionProgressBar.getProgress() == 0) {
            remainingSeconds = remain;
            int left = fusionRemainingSeconds();

            max = 1000 * remainingSeconds;

            // A positive result means the fusion was started earlier, so the countdown resumes
            // from the stored end rather than from the message's value.
            if (left > 0) {
                fusionProgressBar.incrementProgressBy(left);
                countDownView.setText(String.valueOf(left));
                max = left * 1000;
            } else if (left < 0 || remain == 0) {
                completeFusion();
                return;
            } else {
                countDownView.setText(String.valueOf(remain));
            }

            startFusionTimer((int) max);
        } else {
            // With a timer running, each message only resyncs the bar to the elapsed time from the
            // session timeout.
            fusionProgressBar.setProgress(0);
            fusionProgressBar.incrementProgressBy((fusionSession.getFusionTimeout() - remainingSeconds) * 1000);
        }

    }

    /**
     * Same steps as updateFusionProgress, but the timer started is the CNC one.
     */
    private void updateCncFusionProgress(int remain) {
        long max;

        if (fusionProgressBar.getProgress() == 0) {
            remainingSeconds = remain;
            int left = fusionRemainingSeconds();

            max = 1000 * remainingSeconds;

            if (left > 0) {
                fusionProgressBar.incrementProgressBy(left);
                countDownView.setText(String.valueOf(left));
                max = left * 1000;
            } else if (left < 0 || remain == 0) {
                completeFusion();
                return;
            } else {
                countDownView.setText(String.valueOf(remain));
            }

            startCncFusionTimer((int) max);
        } else {
            fusionProgressBar.setProgress(0);
            fusionProgressBar.incrementProgressBy((fusionSession.getFusionTimeout() - remainingSeconds) * 1000);
        }

    }

    /**
     * Parses a cooling message, shows its readings and starts the cooling timer; nothing happens
     * while the cooling view is unbound.
     */
    private void updateCooling(String xmlMsg) {
        try {
            if (coolingTimeView == null) {
                return;
            }

            Element root = parseCt2Xml(xmlMsg);
            this.showCoolingValues(root);
            // A missing or non-numeric cooling time throws here and is only logged, so no cooling
            // timer starts while the readings already set stay shown.
            int seconds = Integer.parseInt(this
                    .getElementText(root, getResources().getString(R.string.COOLING_TIME_VALUE))
                    .trim());
            this.startCooling(seconds);

        } catch (Exception e) {
            Log.e("FusionMonitorTraceApp", "getBluetoothMessage: COOLING");
            Log.i("development", "catch trace update Cooling " + e);
        }
    }

    /**
     * Handles a fusion message for the layout in use: it shows the readings, reads the time left,
     * starts or resyncs the countdown and saves the welding number. Any exception while parsing or
     * drawing is only logged.
     */
    private void updateFusion(String xmlMsg) {

        Log.i("development", "updateFusion msg " + xmlMsg);

        try {
            if (countDownView == null && mscanMode == true) {
                return;
            }
            if(mscanMode) {
                Element root = parseCt2Xml(xmlMsg);
                this.showFusionValues(root);

                String remainStr = this.getElementText(root, getResources().getString(R.string.TIME_VALUE))
                        .trim();

                int remain = Integer.parseInt(remainStr);

                unchangedTicks = 0;

                if (firstUpdate == true) {
                    remainingSeconds = remain;
                    fusionProgressBar.setProgress(0);
                    firstUpdate = false;

                }

                // A time of 0 leaves the running countdown alone.
                if (remain != 0) {
                    this.updateFusionProgress(remain);
                }

                // With 3 s or less left the unit label under the countdown is hidden.
                if (remainingSeconds <= 3 && countDownView != null) {
                    countDownDescView.setVisibility(View.INVISIBLE);
                }

                storeWeldingNumber(root);
            }
            else {
                Element root;

                root = parseCncXml(xmlMsg);

                this.showFusionValues(root);

                String remainStr = this.getElementText(root, getResources().getString(R.string.TIME_CNC))
                        .trim();
                lastCncTimeText = remainStr;

                // "-----" means the machine sent no time and counts as 0.
                int chkRem = lastCncTimeText.equals("-----") ? 0 : Integer.parseInt(remainStr);

                // Over 60 s the CNC countdown shows minutes, so this label follows the same
                // threshold as startCncFusionTimer.
                if(chkRem > 60)
                    countDownDescView.setText(R.string.UOM10);
                else
                    countDownDescView.setText(R.string.UOM2);

                int remain = lastCncTimeText.equals("-----") ? 0 : Integer.parseInt(this
                        .getElementText(root, getResources().getString(R.string.TIME_CNC))
                        .trim());

                unchangedTicks = 0;

                if (firstUpdate == true) {
                    remainingSeconds = remain;
                    fusionProgressBar.setProgress(0);
                    firstUpdate = false;
                }

                if (remain != 0) {
                    this.updateCncFusionProgress(remain);
                }

                // In the CNC layout a time of 0 completes the fusion only when the shown phase is
                // P5 or P6.
                if(remain == 0 && (faseNumberView.getText().toString().trim().equals("P5") || faseNumberView.getText().toString().trim().equals("P6"))) {
                    Log.i("development", "saldatura CNC finita");
                    completeFusion();
                }
                if (remainingSeconds <= 3 && countDownView != null) {
                    countDownDescView.setVisibility(View.INVISIBLE);
                }

                storeCncWeldingNumber(root);
            }

        } catch (Exception e) {
            Log.i("development", "catch update fusion " + e);
        }

    }
    /**
     * Starts the thread that blinks fusionOngoingView once a second. It is created only while the
     * field is null, so after an interrupt no new thread is made for this instance.
     */
    private void startBlinkThread() {
        Log.i("thread", (blinkThread != null) ? "NON LANCIO THREAD" : "Lancio thread");

        if (blinkThread == null) {
            blinkThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // An interrupt during sleep throws InterruptedException and ends the loop;
                        // one set between sleeps is caught by this check.
                        while (!blinkThread.isInterrupted()) {
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (fusionOngoingView != null) {
                                        if (blinkVisible) {
                                            blinkVisible = false;
                                            fusionOngoingView.setText("");
                                        } else {
                                            blinkVisible = true;
                                            fusionOngoingView.setText(getResources().getString(R.string.PDF_CNC40));
                                        }
                                    }

                                }
                            });
                        }
                    } catch (InterruptedException e) {
                    }
                }
            };
            blinkThread.start();
        }
    }

    /**
     * Stops the cooling timer and shows the ended text; used by onResume when the stored cooling
     * end has passed or is under 3 s away.
     */
    private void finishCooling() {
        if (coolingTimer != null) {
            coolingTimer.cancel();
        }
        showCoolingTime(0);
    }

    /**
     * Marks the fusion as done: it stops the blinking, fills the bar, shows the completed text and
     * sets the session fusion state to off. Cooling messages and expired timers also reach this
     * method, so it can run more than once.
     */
    private void completeFusion() {
        if (!mscanMode) {
            // In the non-MSA layout this relies on onStart having created blinkThread.
            blinkThread.interrupt();
            fusionOngoingView.setText("");
            fusionOngoingView.setVisibility(View.INVISIBLE);
        }
        fusionProgressBar.setProgress(fusionProgressBar.getMax());
        countDownView.setText(R.string.live_fusion_completed);
        countDownDescView.setVisibility(View.INVISIBLE);
        fusionSession.setFusionState(PrefsStore.fusionOffState);

        // The confirmation dialog appears only in the non-MSA layout and only once per instance.
        if (!completionShown && !mscanMode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setMessage(R.string.tt_popup_fusion_completed);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
            completionShown = true;
        }
    }

    @Override
    public void onBluetoothStatusChanged(ConnectionState status) {
        switch (status) {
            case STATE_NONE:
                Log.e("FusionMonitorTraceApp", "bluetoothStatusDidChange: STATE_NONE");
                break;
            case STATE_LISTEN:
                Log.e("FusionMonitorTraceApp", "bluetoothStatusDidChange: STATE_LISTEN");
                // Before a CNC fusion timer has started, a listening link means no live readings,
                // so dashes are shown.
                if(!cncFusionStarted && !mscanMode) {
                    heTempView.setText("--- " + getString(R.string.UOM1));
                    pressureView.setText("-.- " + getString(R.string.UOM3));
                    faseNumberView.setText("--");
                }
                break;
            case STATE_CONNECTING:
                Log.e("FusionMonitorTraceApp", "bluetoothStatusDidChange: STATE_CONNECTING");
                break;
            case STATE_CONNECTED:
                Log.e("FusionMonitorTraceApp", "bluetoothStatusDidChange: STATE_CONNECTED");
                break;
            default:
                Log.e("FusionMonitorTraceApp", "bluetoothStatusDidChange: Invalid status passed from BluetoothActivity!");
        }
    }

    @Override
    public void refresh() {
        // Called from onStart, so the toolbar and the title are set again each time the activity
        // returns.
        setSupportActionBar(findViewById(R.id.toolbar));
        ((TextView) this.findViewById(R.id.appication_machine)).setText("WeldinAir-" + "Track&Trace");
    }

    @Override
    public void onConnectionFailed(String message) {
    }

    /**
     * Back does nothing here; leaving the screen goes through the return item of the bottom
     * navigation.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Chooses the mode from the stored machine type and sets up the layout and the bottom
     * navigation; views are bound later in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("development", "onCreate FusionTraceapp");

        isRestarting = true;

        super.onCreate(savedInstanceState);
        fusionSession = PrefsStore.getInstance(this);

        String mType =  fusionSession.getMachineType();

        // Any other machine type uses the fusion_monitor_butt layout.
        if (mType.equals("MSA"))
            mscanMode = true;

        if (mscanMode) {
            // In MSA mode a boolean resource picks between the two MSA layouts.
            setContentView((getResources().getBoolean(R.bool.app_MScAN))?
                    R.layout.fusion_monitor_mscan:R.layout.fusion_monitor);
        }
        else
        {
            setContentView(R.layout.fusion_monitor_butt);
        }

        if (getActionBar() != null) {
            getActionBar().setDisplayShowCustomEnabled(true);
        }
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        getLogger().log("onCreate");

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Rimuovi eventuali elementi precedenti
        bottomNavigationView.getMenu().clear();
        // Carica il nuovo menu
        bottomNavigationView.inflateMenu(R.menu.menu_monitor_tt);
        // Returning false keeps the tapped item from being shown as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.nav_return_tt) {
                    leaveMonitor();
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set here so the next fusion message after returning reseeds the countdown; onStart
        // clears it again.
        firstUpdate = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fusion whose stored end has passed, or is under 3 s away, is completed rather than
        // timed again.
        if(fusionSession.getFusionTimeout() != -1 && fusionSession.isFusionExpired()) {
            completeFusion();
        } else if((fusionSession.getFusionTimeout() != -1 && secondsUntilFusionEnd() < 3)) {
            completeFusion();
        } else {
            if(fusionProgressBar != null) {
                // Otherwise the bar is reset so the next fusion message rebuilds the countdown
                // through updateFusionProgress.
                fusionProgressBar.setMax(fusionSession.getFusionTimeout() * 1000);
                fusionProgressBar.setProgress(0);
            }
        }

        // -1 means no cooling has started; otherwise the cooling is ended or resumed from the
        // stored end by startCooling(-1).
        if(fusionSession.getCoolingTimeout() == -1) {
            return;
        } else if(fusionSession.getCoolingTimeout() != -1 && fusionSession.isCoolingExpired()) {
            finishCooling();
        } else if((fusionSession.getCoolingTimeout() != -1 && secondsUntilCoolingEnd() < 3)) {
            finishCooling();
        } else {
            startCooling(-1);
        }
    }

    @Override
    protected void onStart() {
        Log.i("development", "onStart FusionCoolingMonitor TT");
        super.onStart();

        // Fetches the session again because onCreate may not have run, for example after a restart
        // from the stopped state.
        fusionSession = PrefsStore.getInstance(this);

        try {
            this.refresh();
            fileStore = FileManager.getInstance(getApplicationContext(), fusionSession);

            bindViews();

            // Only the non-MSA layout has the blinking "fusion ongoing" text.
            if (!mscanMode)
            {
                startBlinkThread();
            }

            // Clears flag G, which leaveMonitor sets before it opens PostProcessingActivity.
            fusionSession.setFlagG(false);
            firstUpdate = false;
            // Registers with EventTracker under this class name; cancelCooling and the leave paths
            // unregister it.
            EventTracker.getInstance().register(this.getClass().getName(), false, getApplicationContext());
        } catch (Exception e) {
            Log.i("development", "catch onStart " + e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nulling these fields is how the timers and updateFusion tell that the activity is
        // stopped; heater, pressure and phase fields are not cleared.
        countDownView = null;

        weldingCountView = null;
        weldingVoltView = null;
        weldingKjView = null;
        powerSupplyVoltView = null;
        powerSupplyHzView = null;
        coolingTimeView = null;
        countDownDescView = null;
        fusionProgressBar = null;
    }

    /**
     * The blink thread would outlive the activity (a rotation, the system ending it) and loop on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // blinkThread is null in the MSA layout and when onStart never ran.
        if (blinkThread != null) {
            blinkThread.interrupt();
        }
    }

    /**
     * Sorts each Bluetooth message by tag: B002 and B003 errors, fusion data, cooling data, or a
     * delimited protocol payload to store.
     */
    @Override
    public void onNewMessage(String msg) {
        Log.i("development", "getBluetoothMessage msg " + msg);
        if (msg.startsWith("<B002>")) {

            if (fusionSession != null) {
                if (!mscanMode) {
                    blinkThread.interrupt();
                }
                // The first 6 characters are the tag; "E" is removed from the rest, so "<B002>E12"
                // gives the code "12".
                String errorCode = msg.substring(6).replace("E","").trim();
                CalibrationInfo calibrationInfo = new CalibrationInfo("<A001>",errorCode, getApplicationContext());

                fusionSession.setLastError(msg.substring(6));
                fusionSession.setLastErrorDescr(calibrationInfo.getDescription());
                fusionSession.setLastErrorType("0");
            }

            fusionSession.setFusionState(PrefsStore.unsetState);

            // The session's trace mode picks which error screen opens.
            Intent i = new Intent(this, fusionSession.isTraceAppMode() ? ErrorActivity.class : ErrorFusionActivity.class);
            startActivity(i);
        } else if (msg.contains("<B003>")) {

            if (fusionSession == null)
                return;
            if (!mscanMode) {
                blinkThread.interrupt();
            }
            fusionSession.setLastError(msg.substring(6));
            fusionSession.setLastErrorDescr(this.getResources().getString(R.string.ELBF100));
            fusionSession.setLastErrorType("1");

            fusionSession.setFusionState(PrefsStore.unsetState);

            Intent i = new Intent(this, fusionSession.isTraceAppMode() ? ErrorActivity.class : ErrorFusionActivity.class);
            startActivity(i);
        } else if (msg.indexOf("<Wn>") == -1 && msg.indexOf("<Wa>") == -1) {
            if (msg.indexOf("<Wm>") == -1) {
                int leftIdx;
                int rightIdx;
                String boardIdentifier;

                // The MSA, CNC and USA delimiters are tried in that order, and the first match
                // sets the board name used in the file name; a message with none is dropped.
                if (containsLeftDelimiter(msg)) {
                    leftIdx = msg.indexOf(this.getResources().getString(R.string.LEFT_DELIMITER));
                    rightIdx = msg.indexOf(this.getResources().getString(R.string.RIGHT_DELIMITER));
                    boardIdentifier = this.getResources().getString(R.string.machineType_MSA);
                } else if (containsCncDelimiter(msg)) {
                    leftIdx = msg.indexOf(this.getResources().getString(R.string.LEFT_DELIMITER_CNC));
                    rightIdx = msg.indexOf(this.getResources().getString(R.string.RIGHT_DELIMITER_CNC));
                    boardIdentifier = this.getResources().getString(R.string.machineType_CNC);
                } else if (containsUsaDelimiter(msg)) {
                    leftIdx = msg.indexOf(this.getResources().getString(R.string.LEFT_DELIMITER_USA));
                    rightIdx = msg.indexOf(this.getResources().getString(R.string.RIGHT_DELIMITER_USA));
                    boardIdentifier = this.getResources().getString(R.string.machineType_USA);
                } else {
                    return;
                }
                // The payload starts 6 characters after the left delimiter's position and ends
                // before the right one; a missing right delimiter makes substring throw.
                String realData = msg.substring(leftIdx + 6, rightIdx);

                getLogger().log("getBluetoothMessage: " + realData);
                // The file name joins board name, Bluetooth info and the session's date and time
                // ids, each id without its first character.
                String fileName = boardIdentifier
                        + "_" + getBluetoothInfo()
                        + "_" + fusionSession.getDateId().substring(1)
                        + "_" +fusionSession.getTimeId().substring(1);

                fileName = fileName + ".bin";
                this.fileStore.saveSettingValue(fileName, realData);
            } else {
                updateCooling(msg);
                return;
            }
        } else {
            updateFusion(msg);
        }
    }

    /**
     * Sends the A001 message through the base activity's sendMessageA001; startReturnCountdown
     * calls it after flushing the files.
     */
    private void stopMonitoring() {
        sendMessageA001();
    }
}
