/*
 * An AsyncTask that turns one protocol text into a PDF, chosen by machine type, and then saves the
 * text as a .bin next to it. The work runs in doInBackground: it builds the file name from the
 * prefix, type, serial and the settings' date and time ids, fills the PDF, and writes the .bin and
 * the backup only when no error text came back. onPostExecute shows an error as a toast and always
 * re-enables the activity's buttons. The TOP type has no template: fillTopPdf writes one paragraph
 * per TOP_ROWS entry from the values of a ProtocolReport.
 */
package app.fitting.label;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import app.prefs.FileManager;
import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.ui.PostProcessingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the PDF and the .bin of the last downloaded protocol (the single-protocol twin of PdfFillTask).
 * MSA and US protocols have the daily text's layout with one detail line, a CNC protocol is one daily CNC
 * line. Both files go to the current welding folder as
 * &lt;prefix&gt;&lt;type&gt;_&lt;serial&gt;_&lt;date&gt;_&lt;time&gt;.pdf/.bin. A TOP protocol is the data logger's samples:
 * its PDF lists the rows of the ProtocolReport, each label with its nominal, measured and warning texts.
 */
public class SingleProtocolPdfTask extends AsyncTask<String, Void, String> {

    private final Context context;
    private final FileManager exportFiles;
    private final PrefsStore settings;
    /**
     * Kept for onPostExecute, which re-enables its buttons whether the task failed or not.
     */
    private final PostProcessingActivity activity;
    private final String serial;
    private final String machineType;
    private final String filePrefix;
    /** The report rows: a name ending in "_label" is a heading, any other the keys name_label, name_value/_nom/_act/_err. */
    private static final String[] TOP_ROWS = {"general_label", "operator_identity", "job_code", "date_of_installation", "fusion_number",
            "pipedata_label", "standard", "dimension", "sdr", "fusiondata_label", "heater_temperature", "pressure_recorded", "draging_pressure",
            "equalization_pressure", "soak_pressure", "soak_time", "changeover_time", "dwell_time", "cooling_time_1", "cooling_pressure_1",
            "cooling_time_2", "cooling_pressure_2", "gps", "controlunit_label", "model", "serial_number", "warning_label", "double_check"};

    public SingleProtocolPdfTask(PostProcessingActivity activity, String btName, String machineType, PrefsStore settings, String filePrefix) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.exportFiles = FileManager.getInstance(activity, settings);
        this.settings = settings;
        // The Bluetooth name serves as the serial in the exported file name.
        this.serial = btName;
        this.machineType = machineType;
        this.filePrefix = filePrefix;
    }

    private String fillPdf(String protocol, String exportFileName) {
        try {
            // The type is compared with string resources, and the order of checks decides the
            // generator. When no type matches, no PDF is written and null is returned.
            if (machineType.equals(context.getString(R.string.machineType_MSA))) {
                // The page count is the line count minus 4. The -1 limit keeps a trailing empty
                // element, so seven lines give 3 pages, and the same text ending in a newline
                // gives 4.
                new MsaPdfGenerator(context, settings).generatePdf(context.getAssets().open("pdf/template.pdf"), exportFileName + ".pdf", protocol, protocol.split("\n", -1).length - 4);
            } else if (machineType.equals(context.getString(R.string.machineType_USA))) {
                new MsaPdfFiller(context).generatePdf(context.getAssets().open("pdf/template.pdf"), exportFileName + ".pdf", protocol, protocol.split("\n", -1).length - 4);
            } else if (machineType.equals(context.getString(R.string.machineType_CNC))) {
                // A CNC protocol is a single daily line, so exactly one page is asked for.
                new CncFormFiller(context, settings).generatePdf(context.getAssets().open("pdf/template_CNC.pdf"), exportFileName + ".pdf", protocol, 1);
            } else if (machineType.equals(context.getString(R.string.machineType_TOP))) {
                fillTopPdf(protocol, exportFileName + ".pdf");
            }
        } catch (DocumentException e) {
            // The error text is returned instead of thrown, so it can reach the toast on the main
            // thread.
            return "PDF form filler, " + e.getMessage();
        } catch (IOException e) {
            return "PDF form filler, " + e.getMessage();
        }
        return null;
    }

    private void fillTopPdf(String protocol, String dest) throws DocumentException, IOException {
        ProtocolReport report = new ProtocolReport(protocol, context, "", settings, exportFiles);
        Document document = new Document();
        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), dest));
        PdfWriter.getInstance(document, out);
        document.open();
        for (String row : TOP_ROWS) {
            StringBuilder line = new StringBuilder();
            // A heading row prints only its own label text.
            if (row.endsWith("_label")) {
                line.append(text(report.getValue(row)));
            } else {
                // Other rows join the label, a colon and five value parts. Absent keys become "",
                // and the final trim drops trailing blanks: with only soak_time_label "Soak time"
                // and soak_time_value "120" set, the line reads "Soak time: 120". Empty parts in
                // the middle leave double spaces.
                line.append(text(report.getValue(row + "_label"))).append(":");
                for (String part : new String[]{"_value", "_nom", "_nom_raw2", "_act", "_err"}) {
                    line.append(" ").append(text(report.getValue(row + part)));
                }
            }
            document.add(new Paragraph(line.toString().trim()));
        }
        document.close();
        out.close();
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    @Override
    protected String doInBackground(String... protocol) {
        // substring(1) drops the first character of both the date id and the time id. Both ids
        // must be at least one character long.
        String exportFileName = filePrefix + machineType + "_" + serial + "_" + settings.getDateId().substring(1) + "_" + settings.getTimeId().substring(1);
        String error = fillPdf(protocol[0], exportFileName);
        // On a PDF error neither the .bin nor the backup is written.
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
        // Runs on the main thread after either outcome, so the buttons never stay disabled.
        activity.updateButtonsEnabled(true);
    }
}
