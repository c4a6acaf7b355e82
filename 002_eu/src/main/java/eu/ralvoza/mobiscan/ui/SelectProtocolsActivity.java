/*
 * Lists the protocol lines stored in PrefsStore as checkbox rows, lets the user pick some, and
 * sends the picked ones as a generated PDF plus a zip in an email chooser. onCreate splits the
 * stored text into lines and skips protocolMSADelta header lines. parseProtocolLines fills the
 * parallel codes, modes, productCodes and rowTexts arrays, and addProtocolRows turns them into
 * views. The checkbox listeners keep selectedItems in step with the boxes by index. OK runs
 * saveSelectedPages, which writes the picked lines back to PrefsStore, then sendProtocolEmail,
 * which reads them back to fill a PDF template.
 */
package eu.ralvoza.mobiscan.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.widget.CompoundButtonCompat;

import com.lowagie.text.DocumentException;

import app.fitting.label.CncFormFiller;
import app.fitting.label.FittingLabelDecoder;
import app.fitting.label.MsaPdfFiller;
import app.fitting.label.MsaPdfGenerator;

import app.prefs.FileManager;
import app.prefs.PrefsStore;

import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.barcodescan.GpsController;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SelectProtocolsActivity extends BaseBluetoothActivity {

    private GpsController barcodeNavigator;

    SharedPreferences sharedPreferences;
    /**
     * Field initialisers run at construction, before onCreate, and machineType below is read from
     * this store at the same time, so the machine type is fixed for the life of the activity.
     */
    PrefsStore appSettings = PrefsStore.getInstance(this);
    ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    //layout
    LinearLayout checkboxContainer;
    //protocol
    String machineType = appSettings.getIsMachineOrCnc();
    FileManager documentManager;
    String protocolPrefix;
    /**
     * Number of lines picked by the last saveSelectedPages, passed to the PDF generator as the
     * page count.
     */
    int pageCount;


    String[] protocolLines;
    String rowTexts[];
    String[] fields ;
    String[] codes;
    String[] modes;
    String[] productCodes;
    /**
     * One entry per row, index-aligned with checkBoxes and the parallel arrays; it is created
     * holding nulls and parseProtocolLines sets every entry to false.
     */
    List<Boolean> selectedItems ;
    FittingLabelDecoder protocolFormatter ;
    /**
     * Set by the select-all box and cleared by any single row click.
     */
    boolean allselection ;
    String[] allprotocolStrings;
    /**
     * Comma fields of the first line after the header, used to build the title in setupViews.
     */
    String[] allprotocolStringField;
    /**
     * Header lines before the first protocol line: 3 for MSA and US, 0 otherwise; row i is
     * allprotocolStrings[i + protocolMSADelta].
     */
    int protocolMSADelta;





    /**
     * Builds one horizontal row per protocol line: a checkbox, then code, mode and product-code
     * texts. Checkboxes are appended to checkBoxes in row order, so index i in checkBoxes,
     * selectedItems and the arrays all refer to the same line.
     */
    private void addProtocolRows() {
        for (int i = 0; i < rowTexts.length; i++) {
            LinearLayout layout = new LinearLayout(getApplicationContext());
            CheckBox checkBox = new CheckBox(getApplicationContext());
            TextView codeTextView = new TextView(getApplicationContext());
            TextView modeTextView = new TextView(getApplicationContext());
            TextView productCodeTextView = new TextView(getApplicationContext());

            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(getColor(R.color.gf_light_blue)));
            checkBoxes.add(checkBox);

            // getFont for font resources needs API 26; older devices keep the default typeface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                codeTextView.setTypeface(getResources().getFont(R.font.dinregular));
                modeTextView.setTypeface(getResources().getFont(R.font.dinregular));
                productCodeTextView.setTypeface(getResources().getFont(R.font.dinregular));
            }

            codeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            modeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            productCodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            Log.i("development","---------------> "+rowTexts[i]);

            codeTextView.setText(codes[i]);
            modeTextView.setText(modes[i]);
            productCodeTextView.setText(productCodes[i]);

            codeTextView.setTextColor(getColor(R.color.gf_black));
            modeTextView.setTextColor(getColor(R.color.gf_black));
            productCodeTextView.setTextColor(getColor(R.color.gf_black));

            checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Zero width with a weight makes the row share the width left after the checkbox in a
            // 20:30:50 ratio.
            codeTextView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.20f));
            modeTextView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.30f));
            productCodeTextView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.50f));

            layout.addView(checkBox);
            layout.addView(codeTextView);
            layout.addView(modeTextView);
            layout.addView(productCodeTextView);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 10, 0, 20);
            layout.setLayoutParams(layoutParams);

            checkboxContainer.addView(layout);
            // Passes the row index so the click handler updates the matching selectedItems slot.
            bindCheckBoxListener(checkBox, i);
        }
    }

    /**
     * Appends spaces until the text is length characters long; longer input is returned unchanged.
     * For example, padRight("12", 4) gives "12" followed by two spaces.
     */
    private String padRight(String input, int length) {
        StringBuilder sb = new StringBuilder(input);
        while (sb.length() < length) {
            sb.append(" ");
        }
        return sb.toString();
    }


    /**
     * Fills the row arrays from each line after the header. A line with no comma is skipped and
     * leaves its slots null.
     */
    private void parseProtocolLines() {
        protocolLines = new String[rowTexts.length];
        // saveSelectedPages unboxes these values, so none may stay null.
        Collections.fill(selectedItems, false);

        for (int i = 0; i < allprotocolStrings.length - protocolMSADelta; i++) {
            if (allprotocolStrings[i + protocolMSADelta].contains(",")) {
                fields = allprotocolStrings[i + protocolMSADelta].split(",");
                protocolLines[i] = allprotocolStrings[i + protocolMSADelta];
                if(!machineType.equals("CNC"))
                {
                    // Non-CNC rows: the code is the fusion number from the decoder, the mode is
                    // field 2 and the product code is field 3, padded to 4 and 16 characters.
                    codes[i] = "#" + padRight(protocolFormatter.parseFusionNumber(fields), 4);
                    modes[i] = fields[2];
                    productCodes[i] = padRight(fields[3], 16);
                }
                else
                {
                    // CNC rows take the mode from the first two entries decoded from field 4, the
                    // code from field 6 and the product code from field 48 with spaces removed. A
                    // line needs at least 49 comma fields.
                    String[] modeBytes =  protocolFormatter.hexToPaddedBytes(fields[4].trim());
                    String jc = replaceBlankWithDashes(fields[48].replace(" ",""));

                    codes[i] = "#"+padRight(fields[6].trim(), 4);
                    modes[i] = modeBytes[0]+":"+modeBytes[1];
                    productCodes[i] = padRight(jc,16);

                    Log.i("development","jc cnc "+padRight(jc,16));
                }


                // The row text joins the three parts with spaces; it is only logged when the rows
                // are built.
                rowTexts[i] = codes[i] + " " + modes[i] + " " + productCodes[i];
            }
        }
    }



    /**
     * Writes each listed file into a new zip at zipFile, copying in 1024-byte chunks. Each entry
     * is named by the part of the path after the last '/'. Any exception is logged and swallowed,
     * and the caller carries on.
     */
    private void zipFiles(String[] filesToZip, String zipFile) {
        try {
            FileOutputStream dest = new FileOutputStream(zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            final int BUFFER = 1024;
            BufferedInputStream origin = null;
            byte data[] = new byte[BUFFER];
            for (int i = 0; i < filesToZip.length; i++) {
                FileInputStream fi = new FileInputStream(filesToZip[i]);
                origin = new BufferedInputStream(fi, BUFFER);
                // Two paths with the same file name give a duplicate entry, which putNextEntry
                // rejects with a ZipException that lands in the catch.
                ZipEntry entry = new ZipEntry(filesToZip[i].substring(filesToZip[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            out.flush();
            out.close();

        } catch (Exception e) {
            Log.i("pdf", "catch createZipFile");
            e.printStackTrace();
        }
    }





    /**
     * Returns 16 dashes for an empty or whitespace-only input, so the CNC product-code column is
     * never blank; any other input is returned unchanged.
     */
    private String replaceBlankWithDashes(String input) {
        if (input.trim().equals("")) {
            return "----------------";
        }
        return input;
    }




    /**
     * Absolute paths of the files from documentManager.getTempBinFiles(), in the order it returns
     * them.
     */
    private String[] listGeneratedFiles() {
        File[] fileList = documentManager.getTempBinFiles();
        String[] outputFiles = new String[fileList.length];
        for (int i = 0; i < fileList.length; i++) {
            outputFiles[i] = fileList[i].getAbsolutePath();
            Log.i("pdf", "_files " + i + ")" +outputFiles[i]);
        }
        return outputFiles;
    }



    /**
     * Builds the zip path in the root directory from the file prefix, with every "temp" replaced
     * by "DAILY" and ".MSA" appended. For example, the prefix "temp_1" gives root +
     * "/DAILY_1.MSA".
     */
    private String dailyFilePath() {
        String fileName = documentManager.getRootPath() + "/" + documentManager.getFilePrefix().replace("temp", "DAILY") + ".MSA";
        return fileName;
    }



    /**
     * Collects the picked protocol lines into one text, counts them in pageCount and stores the
     * text in the CNC or non-CNC slot of PrefsStore. Non-CNC output starts with the first three
     * raw lines as a header.
     */
    private void saveSelectedPages() {
        StringBuilder currentFile = new StringBuilder();
        StringBuilder headerSection = new StringBuilder();
        StringBuilder protocolsToSave = new StringBuilder();
        pageCount = 0;

        if (!machineType.equals("CNC")) {
            for (int i = 0; i < 3; i++) {
                headerSection.append(allprotocolStrings[i] + "\n");
            }
        }

        // Walks backwards from the last line, so the picked lines are written in the reverse of
        // their order on screen.
        for (int i = allprotocolStrings.length; i > 0; i--) {
            Log.i("pdf", "entro nel for");
            if (machineType.equals("CNC")) {
                // With a delta of 0 the row index is i - 1, covering rows length-1 down to 0.
                if (selectedItems.get(i - (protocolMSADelta + 1))) {
                    Log.i("pdf", "getSelected " + (i - (protocolMSADelta + 1)) + "/ " + protocolLines[i - (protocolMSADelta + 1)]);
                    protocolsToSave.append(protocolLines[i - (protocolMSADelta + 1)] + "\n");
                    pageCount++;
                }
            } else {
                if (allselection) {
                    // The row index is i - 4 because three header lines come before the rows. With
                    // 5 lines, i = 5 and i = 4 give rows 1 and 0, and i below 4 is skipped.
                    if (i >= 4 && selectedItems.get(i - 4)) {
                        protocolsToSave.append(protocolLines[i - 4] + "\n");
                        pageCount++;
                    }
                } else {
                    if (i >= 4 && selectedItems.get(i - 4)) {
                        protocolsToSave.append(protocolLines[i - 4] + "\n");
                        pageCount++;
                    }
                }
            }
        }

        Log.i("pdf", "pageCounter" + pageCount);
        currentFile.append(headerSection);
        currentFile.append(protocolsToSave);

        // Stores nothing when no line is picked, which leaves the previous value in PrefsStore.
        if (protocolsToSave.length() > 0) {
            if (!machineType.equals("CNC")) {
                // The regex strips trailing line breaks and any whitespace after them, so the
                // stored text ends with its last line.
                appSettings.setMultipleProtocolsManipulated(currentFile.toString().replaceAll("([\\n\\r]+\\s*)*$", ""));
            } else {
                appSettings.setMultipleProtocolsManipulatedCnc(currentFile.toString().replaceAll("([\\n\\r]+\\s*)*$", ""));
            }
        } else {
            Log.i("pdf", "non ho nulla");
        }
    }

    /**
     * Copies the clicked box's state into selectedItems at its row index and clears allselection.
     * The select-all box itself is not unticked here.
     */
    private void bindCheckBoxListener(CheckBox checkBox,final int position) {
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allselection = false;
                // checkBoxes is filled once, in row order, so this is the same box that was
                // clicked, and setChecked only restates its state.
                CheckBox targetCheckBox = checkBoxes.get(position);

                if (checkBox.isChecked()) {
                    targetCheckBox.setChecked(true);
                    selectedItems.set(position, true);
                } else {
                    targetCheckBox.setChecked(false);
                    selectedItems.set(position, false);
                }
            }
        });
    }



    /**
     * Wires the cancel, OK and select-all controls, sets the title from the first protocol line
     * and finds checkboxContainer. addProtocolRows needs checkboxContainer, so it must run after
     * this.
     */
    private void setupViews() {
        Button cancelButton = findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onClick(View view) {
                barcodeNavigator.openPostProcessing();
            }
        });
        Button okButton = findViewById(R.id.buttonOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onClick(View view) {
                // OK does nothing when no row is picked. IOException and DocumentException from
                // building the PDF are only printed.
                if (selectedItems.contains(true)) {
                    saveSelectedPages();
                    try {
                        sendProtocolEmail(pageCount);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        //header

        try {
            // Non-CNC titles show field 1 of the first protocol line; CNC titles join trimmed
            // fields 1 to 3 with slashes, so "a", "b", "c" gives a/b/c.
            TextView titleTextView = findViewById(R.id.selectProtocolsTitle);
            if (!machineType.equals("CNC")) {
                String titleText = getString(R.string.dataBackDialogTitle) + " " + allprotocolStringField[1];
                titleTextView.setText(titleText);
            } else {
                String dateText = allprotocolStringField[1].trim() + "/" + allprotocolStringField[2].trim() + "/" + allprotocolStringField[3].trim();
                String titleText = getString(R.string.dataBackDialogTitle) + " " + dateText;
                titleTextView.setText(titleText);
            }
        } catch (Exception e) {
            // Missing fields, from having no protocol line or too few commas, throw into here. The
            // user is told to download the protocol and is sent back to post-processing.
            Toast.makeText(getApplicationContext(), "Please download the protocol", Toast.LENGTH_LONG).show();
            barcodeNavigator.openPostProcessing();
        }
        TextView selectUnselectText = findViewById(R.id.textSelectUnselectAll);
        selectUnselectText.setText(R.string.select_unselect);
        CheckBox selectAllCheckBox = findViewById(R.id.cbSelectAll);


        CompoundButtonCompat.setButtonTintList(selectAllCheckBox, ColorStateList.valueOf(getColor(R.color.gf_light_blue)));

        checkboxContainer = findViewById(R.id.checkboxContainer);

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticks or clears every row box and every selectedItems entry together, and sets
                // allselection to match.
                if (selectAllCheckBox.isChecked()) {
                    for (int i = 0; i < checkBoxes.size(); i++) {
                        checkBoxes.get(i).setChecked(true);
                    }
                    allselection = true;
                    Collections.fill(selectedItems, true);
                } else {
                    for (int i = 0; i < checkBoxes.size(); i++) {
                        checkBoxes.get(i).setChecked(false);
                    }
                    allselection = false;
                    Collections.fill(selectedItems, false);
                }
            }
        });
    }

    /**
     * Builds the daily PDF from the text stored by saveSelectedPages, using a filler chosen by
     * machine type. It then stages files through FileManager and zips the files listGeneratedFiles
     * reports into the DAILY .MSA file. The zip and the first temp PDF are offered as attachments
     * in a chooser.
     */
    private void sendProtocolEmail(int numberOfPages) throws IOException, DocumentException {
        String protocolContent = null;
        // The base name is prefix_serial_dateId_DAILY, with the first character of dateId dropped.
        // The serial is empty when machineSN is unset, and getDateId must return at least one
        // character or substring(1) throws.
        String fileNameBase = protocolPrefix + "_" + sharedPreferences.getString("machineSN", "") + "_" + appSettings.getDateId().substring(1) + "_DAILY";
        String dailyPdfPath = fileNameBase + ".pdf";
        String dailyProtocolPath = fileNameBase + ".bin";

    // MSA and US read the non-CNC text and both use template.pdf; any other type reads the CNC
    // text with template_CNC.pdf.
    if(machineType.equals("MSA"))
        {
            protocolContent = appSettings.getMultipleProtocolsManipulated();
            MsaPdfGenerator pdfGenerator = new MsaPdfGenerator(getApplicationContext(),appSettings);
            pdfGenerator.generatePdf(getApplicationContext().getAssets().open("pdf/template.pdf"), dailyPdfPath, protocolContent,numberOfPages);
        }
        else if(machineType.equals("US"))
    {
        protocolContent = appSettings.getMultipleProtocolsManipulated();
        MsaPdfFiller msaPdf = new MsaPdfFiller(getApplicationContext());
        msaPdf.generatePdf(getApplicationContext().getAssets().open("pdf/template.pdf"), dailyPdfPath, protocolContent,numberOfPages);
    }
        else{
            protocolContent = appSettings.getMultipleProtocolsManipulatedCnc();
            CncFormFiller cncPdf = new CncFormFiller(getApplicationContext(),appSettings);
            cncPdf.generatePdf(getApplicationContext().getAssets().open("pdf/template_CNC.pdf"), dailyPdfPath, protocolContent,numberOfPages);
        }

        documentManager.clearTempDirectory();
        // getDailyPdfFiles must return at least one file, or indexing [0] throws an exception
        // outside the try below that the OK handler does not catch.
        documentManager.copyFile(dailyPdfPath, documentManager.getDailyPdfFiles()[0]);
        documentManager.writeTempFileFromString(dailyProtocolPath, protocolContent);
        documentManager.backupProtocolTemp(dailyPdfPath);

        try {
            documentManager.clearRootDirectory();
            ArrayList<Uri> fileUris = new ArrayList<Uri>();
            String[] fileList = listGeneratedFiles();
            if (fileList.length > 0) {
                String zipFile = dailyFilePath();
                Log.i("pdf", "fileName " + zipFile);
                zipFiles(fileList, zipFile);
                // From API 24 a file URI cannot be shared with other apps, so a FileProvider
                // content URI under this authority is used instead.
                Uri zipUri = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(SelectProtocolsActivity.this, "eu.ralvoza.mobiscan.provider", new File(zipFile))
                        : Uri.fromFile(new File(zipFile));
                fileUris.add(zipUri);
            }

            if (documentManager.getTempPdfFiles().length > 0) {
                File tempFile = documentManager.getTempPdfFiles()[0];
                android.net.Uri tempUri = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(SelectProtocolsActivity.this, "eu.ralvoza.mobiscan.provider", tempFile)
                        : Uri.fromFile(tempFile);
                fileUris.add(tempUri);
            }

            // The chooser is shown only when there is at least one attachment. Its result comes
            // back in onActivityResult, which returns to post-processing.
            if (fileUris.size() > 0) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Daily Protocol");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                emailIntent.setType("text/plain");
                startActivityForResult(Intent.createChooser(emailIntent, "Choose an Email client:"), 1);
            }
        } catch (Exception e) {
            // Errors in this block are logged and not rethrown.
            getLogger().logError("sendProtocol: " + e.getMessage());
        }
    }

    /**
     * Bluetooth status changes are ignored on this screen.
     */
    @Override
    public void onBluetoothStatusChanged(ConnectionState connectionState) {

    }

    /**
     * Sets the title from the machine type and overrides it when the app_MScAN boolean resource is
     * true. The left button returns to post-processing.
     */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = findViewById(R.id.appication_machine);
        title.setText("WeldinAir " + appSettings.getMachineType());

        boolean isMscan = getResources().getBoolean(R.bool.app_MScAN);

        if(isMscan)
        {
            title.setText("MScAn");
        }


        ImageButton btnLeft=findViewById(R.id.toolbarButtonLeft);
        btnLeft.setImageResource(R.drawable.home_icon);
        btnLeft.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                barcodeNavigator.openPostProcessing();
            }
        });

    }

    /**
     * Every result, including a cancelled chooser, sends the user back to post-processing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        barcodeNavigator.openPostProcessing();
    }

    /**
     * Back goes to post-processing without calling super, so the default finish does not run.
     */
    @Override
    public void onBackPressed() {
        barcodeNavigator.openPostProcessing();
    }

    /**
     * The order of steps matters here. The line array and delta must exist before the arrays are
     * sized, and parseProtocolLines needs selectedItems and the arrays. setupViews needs
     * barcodeNavigator and allprotocolStringField, and addProtocolRows needs checkboxContainer
     * from setupViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("bthelper","onCreate SelectProt");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_protocols_activity);

        if (getActionBar() != null){
            getActionBar().setDisplayShowCustomEnabled(true);
        }

        // Any machine type other than MSA or US is handled as CNC.
        if(machineType.equals("MSA")) {
            protocolMSADelta = 3;
            protocolPrefix = "MSA";
            // Trailing line breaks and blank lines are stripped, so the last element is a real
            // line and the row count is not inflated. With no line past the header there are no
            // rows and no title fields, and setupViews shows the download toast.
            allprotocolStrings = appSettings.getMultipleProtocols().replaceAll("([\\n\\r]+\\s*)*$", "").split("\n");
        }else if(machineType.equals("US")) {
            protocolMSADelta = 3;
            protocolPrefix = "USA";
            allprotocolStrings = appSettings.getMultipleProtocols().replaceAll("([\\n\\r]+\\s*)*$", "").split("\n");
        }else {
            protocolMSADelta = 0;
            protocolPrefix = "CNC";
            allprotocolStrings = appSettings.getMultipleProtocolsCnc().replaceAll("([\\n\\r]+\\s*)*$", "").split("\n");
        }
        for(int i = 0; i < allprotocolStrings.length;i++)
        {
            Log.i("development",i+") "+allprotocolStrings[i]);
        }


        protocolFormatter = new FittingLabelDecoder(getApplicationContext());
        // One row per line after the header, and never negative: 10 MSA lines with a delta of 3
        // give 7 rows, and 2 lines give 0.
        rowTexts = new String[Math.max(0, allprotocolStrings.length - protocolMSADelta)];
        codes = new String[rowTexts.length];
        modes = new String[rowTexts.length];
        productCodes = new String[rowTexts.length];
        selectedItems = new ArrayList<>(Arrays.asList(new Boolean[rowTexts.length]));
        allselection = false;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        documentManager = FileManager.getInstance(getApplicationContext(),appSettings);


        // The first line after the header is split on commas, or the array is empty when there is
        // no such line; setupViews then fails on index 1 and shows the download toast.
        allprotocolStringField = allprotocolStrings.length > protocolMSADelta ? allprotocolStrings[protocolMSADelta].split(",") : new String[0];

        parseProtocolLines();

        // created before the views, whose error path navigates with it
        barcodeNavigator = new GpsController(SelectProtocolsActivity.this,SelectProtocolsActivity.this,appSettings);

        setupViews();
        addProtocolRows();

    }

    /**
     * The toolbar is set up on every start, after onCreate has created the barcodeNavigator that
     * its home button uses.
     */
    @Override
    public void onStart(){
        super.onStart();

        setupToolbar();
    }
}
