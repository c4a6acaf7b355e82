/*
 * Builds the CNC daily PDF with OpenPDF. generatePdf splits the data into lines and gives each of
 * the first pages lines its own page through addRecordPage. Each page has a heading table with the
 * welding number, the decoded mode and the job code, then a table of every CSV field with its
 * index. Both tables share the same four-column layout, whose outer columns hold blanks.
 */
package app.fitting.label;

import android.content.Context;
import android.util.Log;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import app.prefs.PrefsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes the CNC daily PDF from the daily protocol lines, one page a line. A line is CSV: [4] the mode in
 * hex, [6] the welding number, [48] the job code (space padded); every field is listed on its page.
 * Like MsaPdfFiller it builds the pages in code, and the template is not read.
 */
public class CncFormFiller {
    /**
     * Used for the app's files directory and for building a FittingLabelDecoder on each page.
     */
    private Context context;

    Font headingFont = new Font(Font.HELVETICA, 18, Font.BOLD);
    Font bodyFont = new Font(Font.HELVETICA, 10, Font.NORMAL);

    public CncFormFiller(Context context, PrefsStore settings) {
        this.context = context;
    }

    /**
     * Cells have no border, so the tables read as aligned plain text.
     */
    private void addCell(PdfPTable table, String text, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(text, font));
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
    }

    private void addRecordPage(Document document, String line) throws DocumentException {
        FittingLabelDecoder fittingLabelDecoder = new FittingLabelDecoder(context);
        // A plain comma split with no quote handling; the line needs at least 49 fields, since
        // index 48 is read.
        String[] fields = line.split(",");
        // Only the first two entries of the decoded mode are shown, as "first:second" in the
        // heading.
        String[] mode = fittingLabelDecoder.hexToPaddedBytes(fields[4].trim());

        // Four columns at relative widths 1:7:7:1, locked to the full A4 width; the outer columns
        // hold only a blank.
        PdfPTable headerTable = new PdfPTable(4);
        headerTable.setTotalWidth(PageSize.A4.getWidth());
        headerTable.setLockedWidth(true);
        headerTable.setWidths(new int[]{1, 7, 7, 1});
        addCell(headerTable, " ", headingFont);
        addCell(headerTable, "CNC #" + fields[6].trim(), headingFont);
        // Every space is removed from the job code, padding included, not just its ends.
        addCell(headerTable, mode[0] + ":" + mode[1] + " " + fields[48].replace(" ", ""), headingFont);
        addCell(headerTable, " ", headingFont);
        document.add(headerTable);

        PdfPTable fieldTable = new PdfPTable(4);
        fieldTable.setTotalWidth(PageSize.A4.getWidth());
        fieldTable.setLockedWidth(true);
        fieldTable.setWidths(new int[]{1, 7, 7, 1});
        // One row per field: its index, then its trimmed value, so a page lists every field with
        // its position.
        for (int i = 0; i < fields.length; i++) {
            addCell(fieldTable, " ", bodyFont);
            addCell(fieldTable, String.valueOf(i), bodyFont);
            addCell(fieldTable, fields[i].trim(), bodyFont);
            addCell(fieldTable, " ", bodyFont);
        }
        document.add(fieldTable);
    }

    /**
     * Writes dest in the app's files directory with the first pages lines of data.
     */
    public void generatePdf(InputStream template, String dest, String data, int pages) throws DocumentException, IOException {
        Document document = new Document();
        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), dest));
        try {
            PdfWriter.getInstance(document, out);
            document.open();
            String[] lines = data.split("\n");
            for (int i = 0; i < pages; i++) {
                addRecordPage(document, lines[i]);
                // Every record, the last one included, is followed by a page break.
                document.newPage();
            }
            document.close();
        } finally {
            // The stream is closed even when a page fails, and the log line is written in both
            // cases.
            out.close();
            Log.i("pdf", "cnc pdf " + dest);
        }
    }
}
