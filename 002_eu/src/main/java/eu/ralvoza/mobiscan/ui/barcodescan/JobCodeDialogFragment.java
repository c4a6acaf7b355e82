/*
 * Lets the user pick or type a job code and passes it to the host through JobCodeListener. The
 * code history is a comma-separated string in PrefsStore, newest first and capped at five entries.
 * With machine type "TOP" the dialog opens straight on the history list, or on an empty notice
 * when there is no history. Other machine types get a two-button chooser that leads either to a
 * 16-character input or to the list. A typed code is both saved to history and passed on. onAttach
 * requires the host context to implement JobCodeListener and fills in the store when the
 * no-argument constructor was used.
 */
package eu.ralvoza.mobiscan.ui.barcodescan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.R;

public class JobCodeDialogFragment extends DialogFragment {
    private PrefsStore scanModel;
    private JobCodeListener listener;

    public JobCodeDialogFragment(PrefsStore scanModel) {
        this.scanModel = scanModel;
    }

    /** Used by the system to recreate the dialog; onAttach then takes the settings. */
    public JobCodeDialogFragment() {
    }

    /**
     * A code picked from the history goes straight to the listener and is not saved again, so the
     * history order does not change.
     */
    private void showJobCodeList() {
        final String[] jobCodes = scanModel.getSaveLastJobcode().split(",");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle(getString(R.string.jc_al5))
                .setItems(jobCodes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onJobCodeSelected(jobCodes[which]);
                    }
                });
        builder.show();
    }

    private void showJobCodeInput() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

        builder.setTitle(getString(R.string.jc_al4));

        final EditText input = new EditText(getActivity());
        InputFilter[] filterArray = new InputFilter[1];
        // The 16-character cap also means readInputText receives at most 16 characters.
        filterArray[0] = new InputFilter.LengthFilter(16);
        input.setFilters(filterArray);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(layoutParams);

        builder.setView(input);
        builder.setPositiveButton(getString(R.string.positiveMessage), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The saved copy is trimmed inside saveJobCode, while the listener receives the
                // text as typed.
                saveJobCode(readInputText(input));
                listener.onJobCodeSelected(readInputText(input));
            }
        });

        builder.setNegativeButton(getText(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * The dialog has no title or message, only a neutral button labelled jc_al6 that does nothing
     * beyond closing it.
     */
    private void showNoJobCodesMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setNeutralButton(getText(R.string.jc_al6), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Empty or duplicate codes, compared after trimming both sides, are rejected, so saving never
     * reorders or repeats an entry.
     */
    private boolean isNewJobCode(String jobCodeToSave, String[] listJobCodesStored) {
        if (jobCodeToSave.trim().equals("")) {
            Log.i("development", "jobcode vuoto, non lo salvo");
            return false;
        }
        for (int i = 0; i < listJobCodesStored.length; i++) {
            if (jobCodeToSave.trim().equals(listJobCodesStored[i].trim())) {
                Log.i("development", "jobcode già in lista");
                return false;
            }
        }
        Log.i("development", "jobcode OK, lo salvo!");
        return true;
    }

    private String readInputText(EditText input) {
        String textoPantalla = input.getText().toString();
        StringBuilder espacios = new StringBuilder();

        // Because of the 16-character filter the loop condition is false on entry, so the text
        // comes back as typed.
        for (espacios.append(textoPantalla); espacios.length() > 16; espacios.append(" ")) {
        }

        return espacios.toString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // For any machine type other than "TOP", the negative button opens the input and the
        // positive button opens the list, or the empty notice when there is no history.
        if (!scanModel.getMachineType().equals("TOP")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            builder.setTitle(getString(R.string.jc_al1));
            builder.setNegativeButton(getString(R.string.jc_al2), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showJobCodeInput();
                }
            });
            builder.setPositiveButton(getString(R.string.jc_al3), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!scanModel.getSaveLastJobcode().equals("")) {
                        showJobCodeList();
                    } else {
                        showNoJobCodesMessage();
                    }
                }
            });
            return builder.create();
        } else {
            if (!scanModel.getSaveLastJobcode().equals("")) {
                final String[] jobCodes = scanModel.getSaveLastJobcode().split(",");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                builder.setTitle(getString(R.string.jc_al5))
                        .setItems(jobCodes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onJobCodeSelected(jobCodes[which]);
                            }
                        });
                return builder.create();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                builder.setNeutralButton(getText(R.string.jc_al6), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                return builder.create();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time instead of on first
        // selection.
        if (!(context instanceof JobCodeListener)) {
            throw new UnsupportedOperationException("Context is not implementing Listener");
        }
        this.listener = (JobCodeListener) context;
        if (scanModel == null) {
            scanModel = PrefsStore.getInstance(context);
        }
    }

    public void saveJobCode(String jobCodeToSave) {
        jobCodeToSave = jobCodeToSave.trim();
        String listJobCodesStored = scanModel.getSaveLastJobcode();
        String[] jobCodes = listJobCodesStored.split(",");
        if (this.isNewJobCode(jobCodeToSave, jobCodes)) {
            // Example: stored "A,B,C,D,E" with new "F" becomes "F,A,B,C,D"; stored "A,B" becomes
            // "F,A,B"; an empty store becomes "F,", which split reads back as just "F".
            if (jobCodes.length > 4) {
                listJobCodesStored = jobCodeToSave + "," + jobCodes[0] + "," + jobCodes[1] + "," + jobCodes[2] + "," + jobCodes[3];
                this.scanModel.setSaveLastJobcode(listJobCodesStored);
            } else {
                this.scanModel.setSaveLastJobcode(jobCodeToSave + "," + this.scanModel.getSaveLastJobcode());
            }
        }

    }

    public interface JobCodeListener {
        void onJobCodeSelected(String jobCode);
    }
}
