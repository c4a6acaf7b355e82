package app.prefs;

import android.content.Context;

import app.model.AppSettings;

/**
 * Parser per tag XML custom presenti in testo libero.
 *
 * <p>Questa classe consente di estrarre valori specifici
 * dai tag XML all’interno di un testo,
 * come <code>&lt;oc&gt;</code>, <code>&lt;qr&gt;</code>,
 * <code>&lt;pl&gt;</code>, etc., e memorizzarli in un oggetto AppSettings con
 * mappatura enumerativa.</p>
 *
 * <ul>
 *   <li>Permette estrazione automatica di tutti i tag riconosciuti
 *   dal testo fornito al costruttore</li>
 *   <li>Dispone di accesso al modello AppSettings risultante
 *   tramite <code>getModel()</code> per recuperare i valori
 *       letti dai tag</li>
 * </ul>
 *
 * <p>Esempio d’uso:</p>
 * <pre>
 *   TagParser parser = new TagParser(context, filename, prefs, testoInputUtente);
 *   AppSettings model = parser.getModel();
 * </pre>
 */
public class TagParser {
	private AppSettings model = null;
	private String text;

	/**
	 * Costruttore principale del parser.
	 *
	 * @param ctx Contesto Android
	 * @param prefFile nome file preferenze
	 * @param settings oggetto PrefsStore
	 * @param textParse testo da processare (anche multiriga)
	 */
	public TagParser(Context ctx, String prefFile, PrefsStore settings, String textParse) {
// initialization
		FileManager.getInstance(ctx, settings);
		model = new AppSettings();
		text = textParse;
		// Parsing runs in the constructor, so the model is complete as soon as construction
		// returns.
		parseTags();
	}

	/**
	 * Metodo interno che cerca i principali tag <oc>, <jc>, <qr>, <e1>, <e2>, <pl>, <td>, <2wn>, <lat>, <lon>
	 * e ne estrae i valori popolando il modello AppSettings.
	 */
	private void parseTags()
	{
		// Only the first occurrence of each tag is read. A tag that is absent leaves its key
		// unset. The offset is the opening tag's length: 4 for "<oc>", 5 for "<2wn>", "<lat>" and
		// "<lon>". Example: "a<oc>12</oc>" gives start 1+4=5 and end 7, so "12". A missing closing
		// tag, or one before the opening tag, throws StringIndexOutOfBoundsException.
		String toParse = text;
		if (toParse.indexOf("<oc>") != -1)
			model.setValue(AppSettings.TagType.OC.getKey(), toParse.substring(toParse.indexOf("<oc>")+4, toParse.indexOf("</oc>")));
		if (toParse.indexOf("<jc>") != -1)
			model.setValue(AppSettings.TagType.JC.getKey(), toParse.substring(toParse.indexOf("<jc>")+4, toParse.indexOf("</jc>")));
		if (toParse.indexOf("<qr>") != -1)
			model.setValue(AppSettings.TagType.QR.getKey(), toParse.substring(toParse.indexOf("<qr>")+4, toParse.indexOf("</qr>")));
		if (toParse.indexOf("<e1>") != -1)
			model.setValue(AppSettings.TagType.E1.getKey(), toParse.substring(toParse.indexOf("<e1>")+4, toParse.indexOf("</e1>")));
		if (toParse.indexOf("<e2>") != -1)
			model.setValue(AppSettings.TagType.E2.getKey(), toParse.substring(toParse.indexOf("<e2>")+4, toParse.indexOf("</e2>")));
		if (toParse.indexOf("<pl>") != -1)
			model.setValue(AppSettings.TagType.PL.getKey(), toParse.substring(toParse.indexOf("<pl>")+4, toParse.indexOf("</pl>")));
		if (toParse.indexOf("<td>") != -1)
			model.setValue(AppSettings.TagType.TD.getKey(), toParse.substring(toParse.indexOf("<td>")+4, toParse.indexOf("</td>")));
		if (toParse.indexOf("<2wn>") != -1)
			model.setValue(AppSettings.TagType.WN.getKey(), toParse.substring(toParse.indexOf("<2wn>")+5, toParse.indexOf("</2wn>")));
		if (toParse.indexOf("<lat>") != -1)
			model.setValue(AppSettings.TagType.LAT.getKey(), toParse.substring(toParse.indexOf("<lat>")+5, toParse.indexOf("</lat>")));
		if (toParse.indexOf("<lon>") != -1)
			model.setValue(AppSettings.TagType.LON.getKey(), toParse.substring(toParse.indexOf("<lon>")+5, toParse.indexOf("</lon>")));
	}

	/**
	 * Ritorna il modello AppSettings con tutti i valori trovati dai tag nel testo.
	 *
	 * @return oggetto app.model.AppSettings
	 */
	public AppSettings getModel()
	{
		return model;
	}
}
