/*
 * Builds a dialog that shows only the custom_dialog_tt layout, with no title or buttons; the first
 * dialog the builder creates is the one returned.
 */
package eu.ralvoza.mobiscan.ui.barcodescan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import eu.ralvoza.mobiscan.R;

public class TtDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflated with a null parent because the dialog supplies its own container once the view
        // is set.
        View dialogView = inflater.inflate(R.layout.custom_dialog_tt, null);
        builder.setView(dialogView);
        Dialog dialog = builder.create();
        builder.create();

        return dialog;
    }
}
