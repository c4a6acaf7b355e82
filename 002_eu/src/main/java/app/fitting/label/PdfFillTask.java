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
 * Fills the daily PDF protocol for the selected machine type and saves the protocol data
 * in a .bin file next to it.
 */
public class PdfFillTask extends AsyncTask<String, Void, String> {

    private final Context context;
    private final FileManager exportFiles;
    private final PrefsStore settings;
    private final MsaPdfGenerator templateFiller;
    private final MsaPdfFiller formFiller;
    private final CncFormFiller cncFormFiller;
    private int pageOffset;
    private final PostProcessingActivity activity;
    private final String serial;
    private final String machineType;
    private String outputPath;

    /**
     * The constructor
     * @param inActivity calling activity
     * @param inSerial serial number used in the export file name
     * @param inMachineType machine type (CNC, MSA or USA)
     * @param inSettings settings store
	 * @param inOutputPath protocol data (used by CNC only)
	 * @param inPageOffset page count passed to the CNC form filler (used by CNC only)
     */
    public PdfFillTask(PostProcessingActivity inActivity, String inSerial, String inMachineType, PrefsStore inSettings, String inOutputPath, int inPageOffset) {

        // The application context is used for resources, assets and the toast.
        context = inActivity.getApplicationContext();

        activity = inActivity;
        exportFiles = FileManager.getInstance(inActivity, inSettings);
        settings = inSettings;
        serial = inSerial;
        templateFiller = new MsaPdfGenerator(inActivity, settings);
        formFiller = new MsaPdfFiller(inActivity);
		cncFormFiller = new CncFormFiller(inActivity, inSettings);

        machineType = inMachineType;
        outputPath = inOutputPath;
		pageOffset = inPageOffset;
    }

    /**
     * A null machineType throws here. It is compared against resource strings, so it must match
     * them exactly.
     */
    private boolean isCnc() {
        return machineType.equals(context.getResources().getString(R.string.machineType_CNC));
    }

    private boolean isMsa() {
        return machineType.equals(context.getResources().getString(R.string.machineType_MSA));
    }

    private boolean isUsa() {
        return machineType.equals(context.getResources().getString(R.string.machineType_USA));
    }
    
	private int countLines(String result) {
		Log.i("development", "pdfDailyCounter " + result + "/");
		// Number of lines minus the four non-data lines
		return result.split("\n", -1).length - 4;
	}

    /**
     * Fills the CNC PDF template.
     * @param result protocol data
     * @return null on success; otherwise, the exception message
     */
    private String fillCncPdf(String result, String exportFileName, int pageCount) {
    	
		PrefsStore.getInstance(context);

        // Form-fill the PDF template.
        try {
            cncFormFiller.generatePdf(context.getAssets().open("pdf/template_CNC.pdf"), exportFileName + ".pdf", result, pageCount);
        } catch (DocumentException e) {
            Log.i("pdf", "Exception 1");
            return "PDF form filler, " + e.getMessage();
        } catch (IOException e) {
			Log.i("pdf", "Exception 2");
            return "PDF form filler, " + e.getMessage();
        }
        return null;
    }

    private String fillPdf(String result, String exportFileName, int pageCount) {
    	
		PrefsStore.getInstance(context);

        // Form-fill the PDF template.
        try {
            templateFiller.generatePdf(context.getAssets().open("pdf/template.pdf"), exportFileName + ".pdf", result, pageCount);
        } catch (DocumentException e) {
            Log.i("pdf", "Exception 1");
            return "PDF form filler, " + e.getMessage();
        } catch (IOException e) {
			Log.i("pdf", "Exception 2");
            return "PDF form filler, " + e.getMessage();
        }
        return null;
    }

    /**
     * Fills the US PDF template.
     * @param result protocol data
     * @return null on success; otherwise, the exception message
     */
    private String fillUsPdf(String result, String exportFileName, int pageCount) {
    	
		PrefsStore.getInstance(context);

        // Form-fill the PDF template.
        try {
            formFiller.generatePdf(context.getAssets().open("pdf/template.pdf"), exportFileName + ".pdf", result, pageCount);
        } catch (DocumentException e) {
            Log.i("pdf", "Exception 1");
            return "PDF form filler, " + e.getMessage();
        } catch (IOException e) {
			Log.i("pdf", "Exception 2");
            return "PDF form filler, " + e.getMessage();
        }
        return null;
    }

    /**
     * The method called to launch this AsyncTask.
     * @param params protocol data
     * @return null on success; otherwise, the exception message
     */
    @Override
    protected String doInBackground(String... params) {
        // params[0] is read before branching, so one argument is required even for CNC, which does
        // not use it.
        String result = params[0];
		int pageCount;
        // substring(1) drops the first character of the date id and throws if getDateId() returns
        // an empty string. The .pdf and .bin files share this base name.
        String exportFileName = machineType + "_" + serial + "_" + settings.getDateId().substring(1) + "_DAILY";
        String error;
        
        
        pageCount = countLines(result);
        

		if (isMsa()){
			error = fillPdf(result, exportFileName, pageCount);
			settings.setMultipleProtocols(result);
            settings.setIsMachineOrCnc("MSA");
		}
		else if (isCnc()){
			// CNC ignores params[0] and the line count. It fills from outputPath with the
			// constructor's pageOffset, and the saved .bin holds outputPath.
			error = fillCncPdf(outputPath, exportFileName, pageOffset);
			result = outputPath;
			// Unlike MSA and US, CNC leaves the stored machine-or-CNC flag unchanged.
			settings.setMultipleProtocolsCnc(result);
		}
		else if (isUsa()) {
			error = fillUsPdf(result, exportFileName, pageCount);
			settings.setMultipleProtocols(result);
            settings.setIsMachineOrCnc("US");
		}
		else{
			// An unknown type writes no PDF but still reaches the save step, with empty data.
			error = null;
			result = "";
		}
        // On a fill error, no .bin is written and no backup is made.
        if (error != null) {
            return error;
        } else {
            // Save the protocol data and back up the PDF report
			String binFileName = exportFileName + ".bin";
			exportFiles.writeDailyFile(binFileName, result);
            exportFiles.backupDailyProtocol(exportFileName + ".pdf");
        }
        return null;
    }

    /**
     * This method is called when the AsyncTask completes.
     * @param error null on success; otherwise, the exception message
     */
    @Override
    protected void onPostExecute(String error) {
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        }

        // Buttons are re-enabled after both success and failure.
        activity.updateButtonsEnabled(true);
    }

    /**
     * This method is called before the AsyncTask executes.
     */
    @Override
    protected void onPreExecute() {
        // Delete any files saved from previous PDF runs.
        exportFiles.deleteAllInternalFiles();
    }
}
