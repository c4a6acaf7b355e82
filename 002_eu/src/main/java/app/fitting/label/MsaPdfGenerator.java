/*
 * A subclass that adds nothing to MsaPdfFiller but the constructor shape the callers use.
 */
package app.fitting.label;

import android.content.Context;

import app.prefs.PrefsStore;

/**
 * Makes the MSA daily PDF from the daily protocol text: the same report as MsaPdfFiller, which it is.
 */
public class MsaPdfGenerator extends MsaPdfFiller {

    public MsaPdfGenerator(Context context, PrefsStore settings) {
        super(context);
    }
}
