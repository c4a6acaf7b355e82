package app.fitting.label;

import android.content.Context;

import app.prefs.PrefsStore;
import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes the CNC daily PDF from the daily protocol lines.
 */
public class CncFormFiller {

    public CncFormFiller(Context context, PrefsStore settings) {
        throw new UnsupportedOperationException("daily PDF: [pdf] issue");
    }

    public void generatePdf(InputStream template, String dest, String data, int pages) throws DocumentException, IOException {
        throw new UnsupportedOperationException("daily PDF: [pdf] issue");
    }
}
