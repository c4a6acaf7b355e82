package app.fitting.label;

import android.os.AsyncTask;

import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.ui.PostProcessingActivity;

/**
 * Makes the PDF and the .bin of the last downloaded protocol (the single-protocol twin of PdfFillTask).
 */
public class SingleProtocolPdfTask extends AsyncTask<String, Void, String> {

    public SingleProtocolPdfTask(PostProcessingActivity activity, String btName, String machineType, PrefsStore settings, String filePrefix) {
        throw new UnsupportedOperationException("protocol PDF: [pdf] issue");
    }

    @Override
    protected String doInBackground(String... protocol) {
        throw new UnsupportedOperationException("protocol PDF: [pdf] issue");
    }
}
