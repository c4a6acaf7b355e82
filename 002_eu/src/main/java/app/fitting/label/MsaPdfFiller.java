/*
 * Builds a multi-page PDF report from newline-separated label text and writes it to a file in the
 * app's private files directory, using the com.lowagie PDF classes. generatePdf opens the document
 * and calls addRecordPage once per requested record. Each page gets two heading lines, from rows 1
 * and 0, followed by one comma-separated detail row drawn as four borderless tables. addFirstRow
 * stores a unit note parsed from row 0 in fields that addThirdRow later reads, so addFirstRow must
 * run before addThirdRow on every page. Failures inside detail rendering are logged and the page
 * carries on; any other failure ends generation in generatePdf's catch block.
 */
package app.fitting.label;

import android.content.Context;
import android.util.Log;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import eu.ralvoza.mobiscan.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Creates PDF reports from MSA label data.
 */
public class MsaPdfFiller  {
    /**
     * Used to resolve the output directory and the label string resources, and is passed to
     * FittingLabelDecoder and CalibrationInfo.
     */
    private Context context;
    /**
     * Second comma-separated field of row 0. addFirstRow sets it only when row 0 contains a comma,
     * and it keeps its value from one page to the next.
     */
    private String rawSecondField;
    /**
     * Text after the colon in rawSecondField, which addThirdRow appends in parentheses to the
     * expiry value. It stays empty until addFirstRow finds exactly one colon in that field, and
     * otherwise keeps its previous value.
     */
    private String unitNote = "";

    /**
     * @param context :android context
     */
    public MsaPdfFiller(Context context) {
        this.context = context;
    }

    /**
     * Bold 18-point face for the two heading tables; bodyFont below is used for every detail cell.
     */
    Font headingFont = new Font(Font.HELVETICA, 18, Font.BOLD);
    Font bodyFont = new Font(Font.HELVETICA, 10, Font.NORMAL);

    /**
     * Accepts null. An IOException from close is logged under two tags and swallowed, so the
     * finally block in generatePdf cannot throw from here.
     */
    private void closeQuietly(Closeable resource) {
        try {
            if (resource != null) {
                resource.close();
            }
        }
        catch (IOException ex) {
            Log.i("pdf", "catch closeStream " + ex);
            Log.e("PdfFormFiller", "closeStream" + ex.getMessage());
        }
    }

    /**
     * Renders row 0 as a heading and, as a side effect, sets rawSecondField and unitNote for
     * addThirdRow. The row is parsed twice: once on colons for the displayed text and once on
     * commas for the unit note.
     */
    private void addFirstRow(Document document, String msaFirstRowData) throws DocumentException {
        // String.split drops trailing empty strings, so a row such as "A:" yields one element and
        // fails the check below.
        String[] row_1_split = msaFirstRowData.split(":");
        Log.i("pdf", "row " + msaFirstRowData);
        // With no colon the whole row is a single element, and the IllegalArgumentException
        // propagates through addRecordPage to generatePdf's catch.
        if (row_1_split.length < 2) {
            throw new IllegalArgumentException("Row_1 must have the character :");
        }
        if (row_1_split.length < 2) {
            throw new IllegalArgumentException("Row_1 must have at least 2 fields, not " + row_1_split.length);
        }

        // Only the second comma field is examined. For "A0:ABCDEFGH123:XY,unit:kg" that field is
        // "unit:kg", which splits into exactly two parts, so unitNote becomes "kg". A field like
        // "a:b:c" or "none" leaves unitNote unchanged.
        String[] rowSplit = msaFirstRowData.split(",");

        if (rowSplit.length >= 2) {
            rawSecondField = msaFirstRowData.split(",")[1];
            if (rawSecondField.split(":").length == 2) {
                unitNote = rawSecondField.split(":")[1].trim();
            }
        }
        // Relative widths 1:7:7:1 across the A4 width of 595 points give columns of about 37, 260,
        // 260 and 37 points. Locking the width makes the total an absolute size in points rather
        // than a percentage.
        PdfPTable headerTable = new PdfPTable(4);
        headerTable.setTotalWidth(PageSize.A4.getWidth());
        headerTable.setLockedWidth(true);
        headerTable.setWidths(new int[]{1, 7, 7, 1});

        // Reading index 2 needs a third colon-separated field; with fewer, an
        // ArrayIndexOutOfBoundsException propagates. Only the text before that field's first comma
        // is shown.
        String[] secondField = row_1_split[2].split(",");
        String title1 = row_1_split[0].trim();
        // Removes every '0' character anywhere in the text, not just leading ones. For example,
        // "A0" becomes "A: " and "10B" becomes "1B: ".
        title1 = title1.replace("0", "").trim() + ": ";  // Remove all zeros
        String headerCell = row_1_split[1].trim();
        // Inserts a space after the eighth character. The text must have at least 8 characters or
        // substring throws StringIndexOutOfBoundsException. For example, "ABCDEFGH123" becomes
        // "ABCDEFGH 123", then ":XY" is appended to give "ABCDEFGH 123:XY".
        String trimmedHeaderCell = headerCell.substring(0, 8) + "\u0020" + headerCell.substring(8);
        headerCell = trimmedHeaderCell + ":" + (secondField[0]);

        // Blank borderless cells in the outer columns act as margins, so the title and value sit
        // in the two middle columns.
        PdfPCell leftCellH = new PdfPCell(new Phrase(" "));
        leftCellH.setBorder(Rectangle.NO_BORDER); // Shift MSA to right
        headerTable.addCell(leftCellH);
        PdfPCell titleCell = new PdfPCell(new Phrase(title1, headingFont));
        titleCell.setBorder(Rectangle.NO_BORDER);
        headerTable.addCell(titleCell);

        PdfPCell headerCellCell = new PdfPCell(new Phrase(headerCell, headingFont));
        headerCellCell.setBorder(Rectangle.NO_BORDER);
        headerTable.addCell(headerCellCell);

        PdfPCell rightCellH = new PdfPCell(new Phrase(" "));
        rightCellH.setBorder(Rectangle.NO_BORDER);
        headerTable.addCell(rightCellH);

        document.add(headerTable);
    }

    /**
     * Renders row 1 as the heading shown above row 0. The text before the first colon is prefixed
     * with "MSA " and the text after it fills the value column; anything after a second colon is
     * not shown. For example, "12:ABC" gives "MSA 12: " and "ABC". A row without a colon throws
     * IllegalArgumentException out to generatePdf.
     */
    private void addMsaRow(Document document, String msaRowData) throws DocumentException {
        String[] row_2_split = msaRowData.split(":");
        if (row_2_split.length < 2) {
            throw new IllegalArgumentException("Row_2 must have at least 2 fields, not " + row_2_split.length);
        }

        PdfPTable headerTable = new PdfPTable(4);
        headerTable.setTotalWidth(PageSize.A4.getWidth());
        headerTable.setLockedWidth(true);
        headerTable.setWidths(new int[]{1, 7, 7, 1});

        String title1 = row_2_split[0].trim();
        title1 = "MSA " + title1 + ": ";
        String headerCell = row_2_split[1].trim();

        PdfPCell leftCellH = new PdfPCell(new Phrase(" "));
        leftCellH.setBorder(Rectangle.NO_BORDER); // Shift MSA to right
        headerTable.addCell(leftCellH);
        PdfPCell titleCell = new PdfPCell(new Phrase(title1, headingFont));
        titleCell.setBorder(Rectangle.NO_BORDER);
        headerTable.addCell(titleCell);

        PdfPCell headerCellCell = new PdfPCell(new Phrase(headerCell, headingFont));
        headerCellCell.setBorder(Rectangle.NO_BORDER);
        headerTable.addCell(headerCellCell);

        PdfPCell rightCellH = new PdfPCell(new Phrase(" "));
        rightCellH.setBorder(Rectangle.NO_BORDER);
        headerTable.addCell(rightCellH);

        document.add(headerTable);
    }

    /**
     * Splits the detail row on commas and reads fixed positions up to index 38, so it needs at
     * least 39 fields. It builds four tables separated by underscore rules. Every exception,
     * including one from a short row, is caught at the end. Tables already added stay on the page,
     * the remaining ones are skipped, and nothing reaches addRecordPage.
     */
    private void addThirdRow(Document document, String msaThirdRowData) {
        try {
            FittingLabelDecoder fittingLabelDecoder = new FittingLabelDecoder(context);

            String[] row_3_split = msaThirdRowData.split(",");
            String dataIndicator = "<A001>";
            // Built from the fixed indicator and field 19. Its description is printed beside field
            // 19 in the last row of the first table.
            CalibrationInfo calibrationInfo = new CalibrationInfo(dataIndicator, row_3_split[19].trim(), context);
            PdfPCell emptyCell = new PdfPCell(new Phrase(" "));
            // Field 38 plus the unit note: "X" with unitNote "kg" gives "X (kg)". The value is
            // left unchanged while unitNote is empty.
            String calibrationExpiry = row_3_split[38].trim();
            if (!unitNote.equals("")) {
                calibrationExpiry = calibrationExpiry + " (" + unitNote + ")";
            }
            // Every table row holds four cells (blank, label, value, blank), so each group of four
            // addCell calls completes exactly one row. This first table shows fields 3, 4, 1 and
            // 2, the expiry, the fusion number and the calibration code.
            PdfPTable fusionTable = new PdfPTable(4);
            fusionTable.setTotalWidth(PageSize.A4.getWidth());
            fusionTable.setLockedWidth(true);
            fusionTable.setWidths(new int[]{1, 7, 7, 1});
            Log.i("pdf", "thirdRow ---1");
            // A leading row of four blank cells gives vertical space above the first labelled row;
            // every table here starts this way.
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---2");
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA3), bodyFont))).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(new Phrase(row_3_split[3].trim(), bodyFont))).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---3");
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA4), bodyFont))).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(new Phrase(row_3_split[4].trim(), bodyFont))).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---4");
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA2), bodyFont))).setBorder(Rectangle.NO_BORDER);
            // Field 1 is used as it stands and field 2 trimmed, joined by a single space.
            fusionTable.addCell(new PdfPCell(new Phrase(row_3_split[1] + " " + row_3_split[2].trim(), bodyFont))).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---5");
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            // This label is fixed text rather than a string resource.
            fusionTable.addCell(new PdfPCell(new Phrase("Calibration expired", bodyFont))).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(new Phrase(calibrationExpiry, bodyFont))).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---6");
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA1), bodyFont))).setBorder(Rectangle.NO_BORDER);
            // getFusionNumber receives the whole split array and selects its own positions from
            // it.
            fusionTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.getFusionNumber(row_3_split), bodyFont))).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---7");
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA16), bodyFont))).setBorder(Rectangle.NO_BORDER);
            // Shown as the field 19 code, a colon, two spaces, then the CalibrationInfo
            // description.
            fusionTable.addCell(new PdfPCell(new Phrase(row_3_split[19].trim() + ":  " + calibrationInfo.getDescription(), bodyFont))).setBorder(Rectangle.NO_BORDER);
            fusionTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---8");
            document.add(fusionTable);
            // A paragraph of underscores serves as the horizontal rule between tables.
            document.add(new Paragraph("_____________________________________________________________________________"));

            // Second table: fields 5 and 7 as written, field 6 through translateFittingType, and a
            // resistance value that formatResistance derives from the whole row.
            PdfPTable headingDataTable = new PdfPTable(4);
            headingDataTable.setTotalWidth(PageSize.A4.getWidth());
            headingDataTable.setLockedWidth(true);
            headingDataTable.setWidths(new int[]{1, 7, 7, 1});
            headingDataTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            headingDataTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            headingDataTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            headingDataTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---9");
            headingDataTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            headingDataTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA5), bodyFont))).setBorder(Rectangle.NO_BORDER);
            headingDataTable.addCell(new PdfPCell(new Phrase(row_3_split[5].trim(), bodyFont))).setBorder(Rectangle.NO_BORDER);
            headingDataTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---10");
            headingDataTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            headingDataTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA6), bodyFont))).setBorder(Rectangle.NO_BORDER);
            headingDataTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.translateFittingType(row_3_split[6].trim()), bodyFont))).setBorder(Rectangle.NO_BORDER);
            headingDataTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---11");
            headingDataTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            headingDataTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA7), bodyFont))).setBorder(Rectangle.NO_BORDER);
            headingDataTable.addCell(new PdfPCell(new Phrase(row_3_split[7].trim(), bodyFont))).setBorder(Rectangle.NO_BORDER);
            headingDataTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---12");
            headingDataTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            headingDataTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA8), bodyFont))).setBorder(Rectangle.NO_BORDER);
            headingDataTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.formatResistance(row_3_split), bodyFont))).setBorder(Rectangle.NO_BORDER);
            headingDataTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---13");
            document.add(headingDataTable);
            document.add(new Paragraph("_____________________________________________________________________________"));

            // Third table covers fields 10 to 18 and 20 to 22, appending unit-of-measure suffixes
            // taken from string resources.
            PdfPTable fittingTable = new PdfPTable(4);
            fittingTable.setTotalWidth(PageSize.A4.getWidth());
            fittingTable.setLockedWidth(true);
            fittingTable.setWidths(new int[]{1, 7, 7, 1});
            fittingTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---14");
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA9), bodyFont))).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(new Phrase(row_3_split[10].trim() + " " + context.getString(R.string.UOM1), bodyFont))).setBorder(Rectangle.NO_BORDER);  // Unit of measure uom1
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---15");
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA10), bodyFont))).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(new Phrase(row_3_split[11].trim() + " " + context.getString(R.string.UOM9), bodyFont))).setBorder(Rectangle.NO_BORDER);  // Unit of measure uom9
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---16");
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA11), bodyFont))).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.translateEntryMethod(row_3_split[12].trim()), bodyFont))).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---17");
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA12), bodyFont))).setBorder(Rectangle.NO_BORDER);
            // Fields 13 and 14 are shown as a pair, for example "a UOM9 / b UOM9", each followed
            // by the same unit.
            fittingTable.addCell(new PdfPCell(new Phrase(row_3_split[13].trim() + " " + context.getString(R.string.UOM9) + " / " + row_3_split[14].trim() + " " + context.getString(R.string.UOM9), bodyFont))).setBorder(Rectangle.NO_BORDER); // Unit or measure uom9
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---18");
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA13), bodyFont))).setBorder(Rectangle.NO_BORDER);
            // Fields 15 and 16 are paired the same way, each followed by the UOM2 unit.
            fittingTable.addCell(new PdfPCell(new Phrase(row_3_split[15].trim() + " " + context.getString(R.string.UOM2) + " / " + row_3_split[16].trim() + " " + context.getString(R.string.UOM2), bodyFont))).setBorder(Rectangle.NO_BORDER); // Unit or measure uom2
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---19");
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA14), bodyFont))).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(new Phrase(row_3_split[17].trim() + " " + context.getString(R.string.UOM4), bodyFont))).setBorder(Rectangle.NO_BORDER); // Unit or measure uom4
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---20");
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA15), bodyFont))).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.formatUom10Pair(row_3_split[18].trim()), bodyFont))).setBorder(Rectangle.NO_BORDER); // Unit or measure uom10
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---21");
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA17), bodyFont))).setBorder(Rectangle.NO_BORDER);
            // Field 20 goes through formatYesNo; field 19 is shown in the first table instead.
            fittingTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.formatYesNo(row_3_split[20].trim()), bodyFont))).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---22");
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA18), bodyFont))).setBorder(Rectangle.NO_BORDER);
            // combineLabel receives fields 21 and 22 plus two empty strings as its last arguments.
            fittingTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.combineLabel(row_3_split[21].trim(), row_3_split[22].trim(), "", ""), bodyFont))).setBorder(Rectangle.NO_BORDER);
            fittingTable.addCell(emptyCell).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---23");
            document.add(fittingTable);
            document.add(new Paragraph("_____________________________________________________________________________"));

            // Relative widths 1:5:3:3:3:1 of 595 points give about 37, 186, 112, 112, 112 and 37
            // points. Fields 23 to 34 form three groups of four consecutive fields (23–26, 27–30,
            // 31–34). Each group fills one value column, and each table row takes the same
            // position from every group.
            PdfPTable toleranceTable = new PdfPTable(6);
            toleranceTable.setTotalWidth(PageSize.A4.getWidth());
            toleranceTable.setLockedWidth(true);
            toleranceTable.setWidths(new int[]{1, 5, 3, 3, 3, 1});
            // Six blank cells make the spacer row for this wider table.
            toleranceTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA19), bodyFont))).setBorder(Rectangle.NO_BORDER);
            // Raw fields go through cleanDashes without a trim first here, unlike the fields in
            // the earlier tables.
            toleranceTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.cleanDashes(row_3_split[23]), bodyFont))).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.cleanDashes(row_3_split[27]), bodyFont))).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.cleanDashes(row_3_split[31]), bodyFont))).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---24");
            toleranceTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA20), bodyFont))).setBorder(Rectangle.NO_BORDER);
            // Dashes are cleaned before translateFittingTrait sees the value, so the translation
            // works on the cleaned text.
            toleranceTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.translateFittingTrait(fittingLabelDecoder.cleanDashes(row_3_split[24])), bodyFont))).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.translateFittingTrait(fittingLabelDecoder.cleanDashes(row_3_split[28])), bodyFont))).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.translateFittingTrait(fittingLabelDecoder.cleanDashes(row_3_split[32])), bodyFont))).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---25");
            toleranceTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA21), bodyFont))).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.cleanDashes(row_3_split[25]), bodyFont))).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.cleanDashes(row_3_split[29]), bodyFont))).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.cleanDashes(row_3_split[33]), bodyFont))).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---26");
            toleranceTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(new Phrase(context.getString(R.string.PDF_MSA22), bodyFont))).setBorder(Rectangle.NO_BORDER);
            // The fourth field of each group is cleaned of dashes, then passed to
            // formatToleranceUnit.
            toleranceTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.formatToleranceUnit(fittingLabelDecoder.cleanDashes(row_3_split[26])), bodyFont))).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.formatToleranceUnit(fittingLabelDecoder.cleanDashes(row_3_split[30])), bodyFont))).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(new Phrase(fittingLabelDecoder.formatToleranceUnit(fittingLabelDecoder.cleanDashes(row_3_split[34])), bodyFont))).setBorder(Rectangle.NO_BORDER);
            toleranceTable.addCell(new PdfPCell(emptyCell)).setBorder(Rectangle.NO_BORDER);
            Log.i("pdf", "thirdRow ---27");

            Log.i("pdf", "thirdRow ---28");
            Log.i("pdf", "thirdRow ---29");
            Log.i("pdf", "thirdRow ---30");
            Log.i("pdf", "thirdRow ---31");
            document.add(toleranceTable);

        } catch (Exception ex) {
            // Logged only. addRecordPage returns normally and generatePdf moves on to the next
            // page.
            Log.i("pdf", "catch third row " + ex);
        }
    }

    /**
     * Splits data on "\n" and renders the row 1 heading, the row 0 heading, and then detail row
     * rows[orderIndex + 3]. addFirstRow must come before addThirdRow because it sets unitNote. For
     * example, orderIndex 0 uses rows[3] and orderIndex 2 uses rows[5].
     */
    private void addRecordPage(Document document, String data, int orderIndex) throws DocumentException {

        String[] rows = data.split("\n");
        // The check guarantees only rows 0 to 3. A larger orderIndex needs orderIndex + 4 rows,
        // otherwise an ArrayIndexOutOfBoundsException propagates to generatePdf.
        if (rows.length < 4) {
            throw new IllegalArgumentException("Data must have at least 4 rows, not " + rows.length);
        }

        String msaFirstRowData = rows[0];
        String msaRowData = rows[1];
        addMsaRow(document, msaRowData);
        addFirstRow(document, msaFirstRowData);
        String msaThirdRowData = rows[orderIndex + 3];  // Detail row for this page
        addThirdRow(document, msaThirdRowData);
    }

    /**
     * Writes a PDF with orderIndex record pages to dest inside the app's files directory. Detail
     * rows are rendered in descending order. Failures are logged, not thrown.
     */
    public void generatePdf(InputStream template, String dest, String data, int orderIndex) {

        Document document = new Document();
        FileOutputStream out_file = null;
        PdfWriter writer;
        try {
            // dest is resolved relative to context.getFilesDir(), and FileOutputStream replaces
            // any existing content of that file.
            File output = new File(context.getFilesDir(), dest);
            out_file = new FileOutputStream(output);
            // The writer must be bound to the document before open so that content added
            // afterwards is written to out_file.
            writer = PdfWriter.getInstance(document, out_file);
            document.open();
            document.newPage();

            // With orderIndex 3 the counter runs 2, 1, 0, so pages show detail rows 5, 4 and 3 in
            // that order. With orderIndex 0 or less the loop adds no records.
            int orderIndexCounter = orderIndex - 1; // Counting backwards
            for (int labelCountIncrement = 0; labelCountIncrement < orderIndex; labelCountIncrement++) {
                addRecordPage(document, data, orderIndexCounter);

                // Starts a fresh page so each record's headings and tables begin on their own
                // page.
                document.newPage();

                orderIndexCounter = orderIndexCounter - 1;
            }

            // Closing the document finalizes the PDF structure in the output stream.
            writer.flush();
            document.close();

        } catch (Exception ex) {
            // An exception from any record stops the loop, and document.close is not reached.
            Log.i("pdf", "catchManipulatePdfMsaDailyUSA " + ex);
            Log.e("PdfFormFiller", "manipulatePdf" + ex.getMessage());
        } finally {
            // Runs whether generation succeeded or failed, so the file stream is closed in both
            // cases.
            closeQuietly(out_file);
        }
    }
}
