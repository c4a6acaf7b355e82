/*
 * Shows download progress in a dialog built from a custom layout. It uses either a percentage bar
 * whose color darkens in five-percent steps or, when the app_MScAN resource flag is set, a
 * spinning indicator with a wait message. advanceProgress keeps a running step count and feeds it
 * into updateProgress, but only while the fragment is attached.
 */
package eu.ralvoza.mobiscan.ui.viewpager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import eu.ralvoza.mobiscan.R;

/**
 * The views are looked up in onCreateDialog. updateProgress and showIndeterminateProgress need onCreateDialog to have run
 * first, or the fields are still null.
 */
public class ProgressDialogFragment extends DialogFragment {


    ProgressBar determinateBar;
    ProgressBar indeterminateBar;
    TextView progressText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View messageView = inflater.inflate(R.layout.custom_dialog, null);
        builder.setView(messageView);
        builder.create();

        progressText = messageView.findViewById(R.id.progressDownloadText);

        determinateBar = messageView
                .findViewById(R.id.determinateBarDownload);
        indeterminateBar = messageView
                .findViewById(R.id.indeterminateCircularPB);

        return builder.create();
    }

    public void updateProgress(int progress, int max, boolean isRetry) {
        // The boolean resource decides the mode on every call, so in that build the percentage
        // arguments are ignored.
        if (getResources().getBoolean(R.bool.app_MScAN)) {
            showIndeterminateProgress();
        } else {
            determinateBar.setVisibility(View.VISIBLE);
            if (!isRetry)
                progressText.setText(getString(R.string.set_download) + " " + progress + "%");
            else
                progressText.setText(getString(R.string.set_download) + " " + progress + "%");
            determinateBar.setProgress(progress);
            int color = 0;
            // The color is picked by matching the number as text, so only exact multiples of five
            // up to 100 hit a case. Anything else, such as 37 or 99, falls to the default, the
            // darkest shade.
            switch (String.valueOf(progress)) {
                case "0":
                case "5":
                    color = Color.parseColor("#54aef8");
                    break;
                case "10":
                case "15":
                    color = Color.parseColor("#48a4ef");
                    break;
                case "20":
                case "25":
                    color = Color.parseColor("#41a4f4");
                    break;
                case "30":
                case "35":
                    color = Color.parseColor("#3298ec");
                    break;
                case "40":
                case "45":
                    color = Color.parseColor("#2991e6");
                    break;
                case "50":
                case "55":
                    color = Color.parseColor("#2589db");
                    break;
                case "60":
                case "65":
                    color = Color.parseColor("#2384d3");
                    break;
                case "70":
                case "75":
                    color = Color.parseColor("#1e7bc6");
                    break;
                case "80":
                case "85":
                    color = Color.parseColor("#1b73ba");
                    break;
                case "90":
                case "95":
                case "100":
                    color = Color.parseColor("#1965a3");
                    break;
                default:
                    color = Color.parseColor("#1965a3");
                    break;
            }
            // SRC_IN tints the bar drawable with the chosen color wherever the drawable is drawn.
            determinateBar.getProgressDrawable().setColorFilter(color,
                    PorterDuff.Mode.SRC_IN);
        }
    }


    public void showIndeterminateProgress() {
        Log.i("development", "updateProgressIndeterminate");
        // The determinate bar is not hidden here; only the spinner is made visible and the text
        // replaced.
        indeterminateBar.setVisibility(View.VISIBLE);
        progressText.setText(R.string.down_wait);
    }
    /**
     * Counts up by ten on each call; no code here resets it.
     */
    private int step;

    /** One step of the download timer: 10 % for each of its ten ticks, shown once the dialog is up. */
    public void advanceProgress() {
        step = step + 10;
        // Capped at 99, so the tenth tick has step 100, shows 99 and gets the default color. Ticks
        // before the fragment is attached still advance step but draw nothing.
        if (isAdded()) updateProgress(Math.min(step, 99), 100, false);
    }
}
