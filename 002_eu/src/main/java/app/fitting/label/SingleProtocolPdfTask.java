package app.fitting.label;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lowagie.text.DocumentException;

import app.prefs.FileManager;
import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.ui.PostProcessingActivity;

import java.io.IOException;

/**
 * Makes the PDF and the .bin of the last downloaded protocol (the single-protocol twin of PdfFillTask).
 * MSA and US protocols have the daily text's layout with one detail line, a CNC protocol is one daily CNC
 * line. Both files go to the current welding folder as
 * &lt;prefix&gt;&lt;type&gt;_&lt;serial&gt;_&lt;date&gt;_&lt;time&gt;.pdf/.bin.
 */
public class SingleProtocolPdfTask extends AsyncTask<String, Void, String> {

    private final Context context;
    private final FileManager exportFiles;
    private final PrefsStore settings;
    private final PostProcessingActivity activity;
    private final String serial;
    private final String machineType;
    private final String filePrefix;

    public SingleProtocolPdfTask(PostProcessingActivity activity, String btName, String machineType, PrefsStore settings, String filePrefix) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.exportFiles = FileManager.getInstance(activity, settings);
        this.settings = settings;
        this.serial = btName;
        this.machineType = machineType;
        this.filePrefix = filePrefix;
    }

    private String fillPdf(String protocol, String exportFileName) {
        try {
            if (machineType.equals(context.getString(R.string.machineType_MSA))) {
                new MsaPdfGenerator(context, settings).generatePdf(context.getAssets().open("pdf/template.pdf"), exportFileName + ".pdf", protocol, protocol.split("\n", -1).length - 4);
            } else if (machineType.equals(context.getString(R.string.machineType_USA))) {
                new MsaPdfFiller(context).generatePdf(context.getAssets().open("pdf/template.pdf"), exportFileName + ".pdf", protocol, protocol.split("\n", -1).length - 4);
            } else if (machineType.equals(context.getString(R.string.machineType_CNC))) {
                new CncFormFiller(context, settings).generatePdf(context.getAssets().open("pdf/template_CNC.pdf"), exportFileName + ".pdf", protocol, 1);
            }
        } catch (DocumentException e) {
            return "PDF form filler, " + e.getMessage();
        } catch (IOException e) {
            return "PDF form filler, " + e.getMessage();
        }
        return null;
    }

    @Override
    protected String doInBackground(String... protocol) {
        String exportFileName = filePrefix + machineType + "_" + serial + "_" + settings.getDateId().substring(1) + "_" + settings.getTimeId().substring(1);
        String error = fillPdf(protocol[0], exportFileName);
        if (error != null) {
            return error;
        }
        // the .bin goes to the welding folder through writeFile, the PDF through backupProtocol
        exportFiles.writeFile(exportFileName + ".bin", protocol[0]);
        exportFiles.backupProtocol(exportFileName + ".pdf");
        Log.i("pdf", "single protocol " + exportFileName);
        return null;
    }

    @Override
    protected void onPostExecute(String error) {
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        }
        activity.updateButtonsEnabled(true);
    }
}
