package app.prefs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import eu.ralvoza.mobiscan.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Gestore centralizzato per tutte le operazioni di I/O su file all'interno
 * dell'applicazione.
 *
 * <p>Implementato con pattern singleton e iniezione parziale
 * di dipendenze via costruttore, questo manager
 * offre metodi di alto livello per:</p>
 *
 * <ul>
 *   <li>Creare, pulire e copiare la struttura delle
 *   cartelle di lavoro su storage esterno
 *       (root, traceApp, weldings, daily, temp)</li>
 *   <li>Ricercare e restituire l’elenco dei file
 *   (.bin, .pdf, .xml, .jpg, .txt) in base all'estensione</li>
 *   <li>Copiare, scrivere e backup di file da assets/storage
 *   interno verso cartelle esterne</li>
 *   <li>Deletare i contenuti
 *   temporanei o di backup (root, weldings, daily, temp)</li>
 * </ul>
 *
 * <p>Uso tipico:</p>
 * <pre>
 *   FileManager fm = FileManager.getInstance(context, PrefsStore.getInstance(context));
 *   fm.createTempDirectory();
 *   fm.writeTempFileFromString("report.txt", contentString);
 *   File[] tuttiBin = fm.getBinFiles();
 * </pre>
 */
public class FileManager {
	/**
	 * Singleton: the first getInstance call fixes context and settings for the whole process.
	 */
	private static FileManager instance = null;
	private Context context = null;
	private PrefsStore settings = null; // application settings
	private String fileSuffix = null;
	/**
	 * Prefisso del nome file, impostato dall'ultima ricerca di file.
	 */
	private String filePrefix = null;


	/**
	 * Costruttore privato per il singleton.
	 *
	 * @param context Contesto Android
	 * @param settings Preferenze utente
	 */
	private FileManager(Context context, PrefsStore settings)
	{
		this.context = context;
		this.settings = settings;
	}

	/**
	 * Ritorna l'istanza singleton del FileManager.
	 *
	 * @param context Contesto Android
	 * @param settings Oggetto preferenze utente
	 * @return Istanza singleton
	 */
	public static FileManager getInstance(Context context, PrefsStore settings)
	{
		// Later calls ignore their arguments and return the instance built by the first call, even
		// when given a different context or settings.
		if (instance == null)
			instance = new FileManager(context, settings);

		return instance;
	}

	/**
	 * Restituisce la root della directory di destinazione a seconda di settings.isAndroid11().
	 * In quel caso punta a /Documents/
	 *
	 * @return Path root esterno
	 */
	private String getExternalRoot() {
		// Both branches start from the external storage directory. Only the isAndroid11 branch
		// appends "/Documents". No trailing separator is added, so callers append directory names
		// directly.
		String typeDir = null;
		if (!settings.isAndroid11())
			typeDir = Environment.getExternalStorageDirectory().toString();
		else
			typeDir = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOCUMENTS;
		return typeDir;
	}

	/**
	 * Verifica se il nome del file termina con il suffisso indicato, con il nome in minuscolo.
	 *
	 * @param whole Nome del file
	 * @param ending Suffisso/estensione da cercare
	 * @return true se il nome termina con il suffisso
	 */
	private boolean endsWithIgnoreCase(String whole, String ending)
	{
		// Only whole is lowercased, so ending must be passed in lowercase; ".PDF" would never
		// match.
		return whole.toLowerCase().endsWith(ending);
	}

	/**
	 * Effettua la chiusura di uno stream senza propagare eventuali eccezioni.
	 *
	 * @param closeable Qualsiasi closeable (InputStream, OutputStream, etc.)
	 */
	private void closeQuietly(Closeable closeable)
	{
		try
		{
			// Null is accepted so finally blocks can close streams that were never opened.
			if (closeable != null)
				closeable.close();
		}
		catch (IOException ioe)
		{
			Log.i("development", "catch closeStream");
		}
	}

	/**
	 * Copia tutti i byte da uno stream in input a uno in output.
	 *
	 * @param is Input stream
	 * @param os Output stream
	 * @throws IOException in caso di errore I/O
	 */
	private void copyStream(InputStream is, OutputStream os) throws IOException
	{
		// Neither stream is closed here; the caller owns both and closes them.
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) != -1)
			os.write(buf, 0, len);
		os.flush();
	}

	/**
	 * Elimina tutti i file dalla directory root.
	 *
	 * @return true se tutti i file sono stati eliminati con successo
	 */
	public boolean clearRootDirectory()
	{
		// getRootPath creates the root directory as a side effect. Only regular files are deleted
		// and subdirectories stay. The loop stops at the first failed delete, and files deleted
		// before it stay deleted.
		File path = new File(getRootPath());
		File[] files = path.listFiles();
		if (files == null)
			return false;
		for (int i = 0; i < files.length; ++i)
			if (files[i].isFile())
				if (!files[i].delete())
					return false;
		return true;
	}

	/**
	 * Elimina tutti i file .bin e .pdf dalla directory daily.
	 *
	 * @return true se tutti i file sono stati eliminati con successo
	 */
	public boolean clearDailyDirectory()
	{
		// Only .bin and .pdf files are removed, matched case-insensitively; other files stay.
		// Stops at the first failed delete.
		File path = new File(getDailyPath());
		File[] files = path.listFiles();
		if (files == null)
			return false;
		for (int i = 0; i < files.length; ++i)
			if (files[i].isFile())
				if (endsWithIgnoreCase(files[i].getName(), ".bin") || endsWithIgnoreCase(files[i].getName(), ".pdf"))
					if (!files[i].delete())
						return false;
		return true;
	}

	/**
	 * Elimina tutti i file .bin e .pdf dalla directory weldings.
	 *
	 * @return true se tutti i file sono stati eliminati con successo
	 */
	public boolean clearWeldingDirectory()
	{
		// Same rule as the daily cleanup, applied to the date-and-time welding directory.
		File path = new File(getWeldingPath());
		File[] files = path.listFiles();
		if (files == null)
			return false;
		for (int i = 0; i < files.length; ++i)
			if (files[i].isFile())
				if (endsWithIgnoreCase(files[i].getName(), ".bin") || endsWithIgnoreCase(files[i].getName(), ".pdf"))
					if (!files[i].delete())
						return false;
		return true;
	}

	/**
	 * Elimina tutti i file .bin e .pdf dalla directory temp.
	 *
	 * @return true se tutti i file sono stati eliminati con successo
	 */
	public boolean clearTempDirectory()
	{
		// Same rule as the daily cleanup, applied to the temp directory.
		File path = new File(getTempPath());
		File[] files = path.listFiles();
		if (files == null)
			return false;
		for (int i = 0; i < files.length; ++i)
			if (files[i].isFile())
				if (endsWithIgnoreCase(files[i].getName(), ".bin") || endsWithIgnoreCase(files[i].getName(), ".pdf"))
					if (!files[i].delete())
						return false;
		return true;
	}

	/**
	 * Crea la directory delle saldature della data corrente e la restituisce.
	 *
	 * @return Path della directory dei weldings
	 */
	private String getWeldingDirectory() {
		// Creates and returns the date-only directory (root/weldings/date), not the date-and-time
		// directory from getWeldingPath.
		return createWeldingDirectory();
	}

	/**
	 * Cerca l'unico file con il suffisso indicato nella directory.
	 *
	 * @param suffix Suffisso
	 * @param directory Directory da cui ricercare il file
	 * @return file trovato, altrimenti null
	 */
	private File findSingleFileBySuffix(final String suffix, File directory) {
		// Here the suffix match is case-sensitive, unlike findFiles.
		File[] files = directory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(suffix);
			}
		});
		// Returns null both when nothing matches and when more than one file matches.
		if (files.length == 1)
			return files[0];
		else
			return null;
	}

	/**
	 * Restituisce elenco file ordinati per nome decrescente.
	 *
	 * @param dir Directory
	 * @return Array di file, null se la directory non è leggibile
	 */
	private File[] listFilesSortedByNameDesc(File dir) {
		File[] list = dir.listFiles();
		if (list != null)
			Arrays.sort(list, new Comparator<File>() {
				@Override
				public int compare(File object1, File object2) {
					// Comparing object2 to object1 gives descending order, so "b" comes before
					// "a".
					return object2.getName().compareTo(object1.getName());
				}
			});
		return list;
	}

	/**
	 * Ricerca dei file in base all'estensione e imposta il prefisso del nome file.
	 *
	 * @param suffix Estensione (".bin", ".pdf", ...)
	 * @param folderPath Path directory
	 * @param startWith Prefisso data
	 * @param nameId Tipo lavorazione
	 * @return Array di file trovati
	 */
	private File[] findFiles(final String suffix, String folderPath, String startWith, final String nameId)
	{
// imposta la ricerca dei file per estensione
		File[] files = null;
		File dir = new File(folderPath);
		// The sorted listing only serves to detect an empty or unreadable directory. The array
		// returned comes from the separate listing below and carries no ordering.
		files = listFilesSortedByNameDesc(dir);
		if (files == null || (files != null && files.length == 0))
			return new File[0];

		// filePrefix is set only when the directory is non-empty, so an empty directory leaves the
		// previous value. Example: startWith "D", nameId "T" gives "D_T"; an empty nameId gives
		// just "D".
		filePrefix = startWith;
		String tmp = nameId;
		if (!tmp.equals(""))
			tmp = "_" + tmp;
		filePrefix += tmp;

		// Only the suffix filters the files; filePrefix plays no part in which files are returned.
		final File[] foundFiles = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return endsWithIgnoreCase(name, suffix);
			}
		});
		if (foundFiles.length > 0)
			return foundFiles;
		else
			return new File[0];
	}

	/**
	 * Restituisce il contenuto della directory della data corrente, ordinato per nome decrescente.
	 *
	 * @return Array di file, vuoto se non ci sono file
	 */
	public File[] getWeldingDirectoryFiles()
	{
		// The result includes subdirectories as well as files, for example the time, DAILY and
		// temp directories under the date.
		File[] files = listFilesSortedByNameDesc(new File(getWeldingDirectory()));
		if (files != null && files.length > 0)
			return files;
		else
			return new File[0];
	}

	/**
	 * Restituisce l'unico file .bin della files dir interna.
	 *
	 * @return File .bin oppure null
	 */
	public File findBinFile() {
		// Looks in the internal files dir. Returns null if there is no .bin file or more than one.
		File path = new File(context.getFilesDir().getAbsolutePath());
		return findSingleFileBySuffix(".bin", path);
	}

	/**
	 * Metodo per backup file nella directory daily.
	 *
	 * @param fileName nome file sorgente
	 */
	public void backupDailyProtocol(String fileName)
	{
		// openFileInput takes a bare name, so only the last path element of fileName is read. The
		// destination keeps fileName as given and overwrites any existing file. Errors are only
		// logged; the caller gets no signal.
		File f = new File(context.getFilesDir(), fileName);
		File destFile = new File(getDailyPath(), fileName);
		InputStream is = null;
		try
		{
			is = context.openFileInput(f.getName());
			byte[] buf = new byte[1024];
			int len;
			OutputStream out = new FileOutputStream(destFile.getAbsolutePath());
			while ((len = is.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
		} catch (Exception e)
		{
			Log.i("pdf", "catch backupDailyProt " + e);
		} finally
		{
			closeQuietly(is);
		}

	}

	/**
	 * Metodo per backup file nella directory della saldatura corrente.
	 *
	 * @param fileName nome file sorgente
	 */
	public void backupProtocol(String fileName)
	{
		// Destination is the date-and-time welding directory, recreated on each call through
		// getWeldingPath. Errors are only logged.
		File f = new File(context.getFilesDir(), fileName);
		File destFile = new File(getWeldingPath(), fileName);
		InputStream is = null;
		try
		{
// Open internal file to read.
			is = context.openFileInput(f.getName());
			byte[] buf = new byte[1024];
			int len;
			OutputStream out = new FileOutputStream(destFile.getAbsolutePath());
			while ((len = is.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
		} catch (Exception e)
		{
			Log.i("pdf", "catch backupProt " + e);
		} finally
		{
			closeQuietly(is);
		}
	}

	/**
	 * Metodo per backup file nella directory temp.
	 *
	 * @param fileName nome file sorgente
	 */
	public void backupProtocolTemp(String fileName)
	{
		// Destination is root/weldings/date/temp. Errors are only logged.
		File f = new File(context.getFilesDir(), fileName);
		File destFile = new File(getTempPath(), fileName);
		InputStream is = null;
		try
		{
// Open internal file to read.
			is = context.openFileInput(f.getName());
			byte[] buf = new byte[1024];
			int len;
			OutputStream out = new FileOutputStream(destFile.getAbsolutePath());
			while ((len = is.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
		} catch (Exception e)
		{
			Log.i("pdf", "catch backupProtTemp " + e);
		} finally
		{
			closeQuietly(is);
		}
	}

	/**
	 * Copia un file dalla directory interna (files dir) alla traceApp dir esterna.
	 *
	 * @param fileFrom nome file sorgente
	 * @param fileTo nome destinazione
	 */
	public void copyTraceFile(String fileFrom, String fileTo)
	{
		// Source and destination names may differ. Every exception is swallowed, so a failed copy
		// cannot be told from a successful one.
		File f = new File(context.getFilesDir(), fileFrom);
		File destFile = new File(getTraceAppPath(), fileTo);
		InputStream is = null;
		try {
			is = context.openFileInput(f.getName());
			byte[] buf = new byte[1024];
			int len;
			OutputStream out = new FileOutputStream(destFile.getAbsolutePath());
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
		}
		catch (Exception ignored) {
		}
		finally {
			closeQuietly(is);
		}
	}

// metodi che creano le directories
	/**
	 * Restituisce e crea (se serve) la directory root dell'app.
	 * <br> Se la creazione fallisce usa la files dir interna; in caso di altro errore restituisce una stringa vuota.
	 *
	 * @return percorso directory root
	 */
		private String createRootDirectory() {
		// fullPath is root plus default_dir. The fallback builds the same directory from root and
		// default_dir. An exception escaping the helper returns "", which callers then use as a
		// path.
		String path = getExternalRoot();
		try {
			return createDirectoryOrFallback(path + context.getString(R.string.default_dir), path, context.getString(R.string.default_dir));
		} catch (Exception e) {
			Log.i("development", "catch rootDirectory " + e);
			return "";
		}
	}

	/**
	 * Directory traceApp (appTrace), sottodirectory di root.
	 *
	 * @return path esterno per traces (default)
	 */
		private String createTraceAppDirectory()
	{
		String path = getExternalRoot();
		// The parent must exist first, because the helper creates a single level with mkdir.
		createRootDirectory();
		String dir = path + context.getString(R.string.default_dir) + context.getString(R.string.traceApp_dir);
		String alternativeDir = path + context.getString(R.string.default_dir);
		String subDir = context.getString(R.string.traceApp_dir);
		return createDirectoryOrFallback(dir, alternativeDir, subDir);
	}

	/**
	 * Restituisce la directory weldings (sotto root).
	 * @return path weldings dir
	 */
	private String createWeldingsDirectory()
	{
		String path = getExternalRoot();
		// Root first, for the same single-level mkdir reason.
		createRootDirectory();
		String dir = path + context.getString(R.string.default_dir) + context.getString(R.string.weldings_dir);
		String alternativeDir = path + context.getString(R.string.default_dir);
		String subDir = context.getString(R.string.weldings_dir);
		return createDirectoryOrFallback(dir, alternativeDir, subDir);
	}

	/**
	 * Se fullPath non esiste crea la sottocartella subdir in fallbackRoot;
	 * in caso di errore restituisce la files dir interna dell'app.
	 *
	 * @param fullPath Path assoluto target
	 * @param fallbackRoot Directory padre in cui creare la sottocartella
	 * @param subdir Nome della sottocartella
	 * @return Path assoluto alla dir creata/fallback
	 */
	private String createDirectoryOrFallback(String fullPath, String fallbackRoot, String subdir)
	{
		if (settings.isAndroid11())
		{
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS);
			// In this branch every call inserts a Files row under Documents before touching the
			// file system. The insert sits outside the try, so its exceptions reach the caller.
			resolver.insert(MediaStore.Files.getContentUri("external"), values);
			try
			{
				File serv = new File(fullPath);
				if (!serv.exists())
				{
					// Subdir values such as File.separator + "temp" arrive with a leading slash,
					// which is removed before joining.
					String f = subdir;
					if (f.startsWith("/"))
						f = f.substring(1);
					serv = new File(fallbackRoot, f);
					// mkdir's result is not checked. The path is returned whether or not the
					// directory now exists. An exception falls back to the internal files dir.
					serv.mkdir();
				}
				return serv.getAbsolutePath();
			}
			catch (Exception e)
			{
				return context.getFilesDir().getAbsolutePath();
			}
		}
		else
		{
			try
			{
				File serv = new File(fullPath);
				if (!serv.exists())
				{
					String f = subdir;
					if (f.startsWith("/"))
						f = f.substring(1);
					serv = new File(fallbackRoot, f);
					serv.mkdir();
				}
				return serv.getAbsolutePath();
			}
			catch (Exception e)
			{
				return context.getFilesDir().getAbsolutePath();
			}
		}
	}


	/**
	 * Crea e restituisce la directory della data corrente.
	 * Struttura: root/weldings/[data]
	 *
	 * @return percorso directory della data corrente
	 */
	public String createWeldingDirectory()
	{
		// Chain: root, then weldings, then the date from getDateId, each level created by the call
		// before.
		createWeldingsDirectory();
		String path = getExternalRoot();
		String dir = path + context.getString(R.string.default_dir) + context.getString(R.string.weldings_dir) + settings.getDateId();
		String alternativeDir = path + context.getString(R.string.default_dir) + context.getString(R.string.weldings_dir);
		String subDir = settings.getDateId();
		return createDirectoryOrFallback(dir, alternativeDir, subDir);
	}

	/**
	 * Crea e restituisce la directory della data corrente (root/weldings/[data]).
	 * @return path weldings della data
	 */
	public String ensureWeldingsDirectory()
	{
		// Same steps and result as createWeldingDirectory.
		createWeldingsDirectory();
		String path = getExternalRoot();
		String dir = path + context.getString(R.string.default_dir) + context.getString(R.string.weldings_dir) + settings.getDateId();
		String alternativeDir = path + context.getString(R.string.default_dir) + context.getString(R.string.weldings_dir);
		String subDir = settings.getDateId();
		return createDirectoryOrFallback(dir, alternativeDir, subDir);
	}

	/**
	 * Crea la directory con DATA E ORA del welding (id "fullId").
	 *
	 * @return path welding directory con data/ora
	 */
	public String createDatedWeldingDirectory() {
		// The existence check uses getFullId, but the directory created is getTimeId under the
		// date directory. When the full-id path is missing, the returned path is date/timeId.
		createWeldingDirectory();
		String path = getExternalRoot();
		String dir = path + context.getString(R.string.default_dir) + context.getString(R.string.weldings_dir) + settings.getFullId();
		Log.i("filesmanager", "createDirectoryDefaultWelding " + dir);
		String alternativeDir = path + context.getString(R.string.default_dir) + context.getString(R.string.weldings_dir) + settings.getDateId();
		String subDir = settings.getTimeId();
		return createDirectoryOrFallback(dir, alternativeDir, subDir);
	}

	/**
	 * Crea la directory per i daily logs (root/weldings/[data]/DAILY_MSA o DAILY_CNC).
	 *
	 * @return path alla directory dei daily log
	 */
	public String createDailyDirectory()
	{
		// Machine type comes from the "sharedTypeMachine" flag. A missing key counts as true and
		// selects "_MSA".
		SharedPreferences sp = context.getSharedPreferences("shared_chars", Context.MODE_PRIVATE);
		if (sp.getBoolean("sharedTypeMachine", true))
			fileSuffix = "_MSA";
		else
			fileSuffix = "_CNC";
		ensureWeldingsDirectory();
		String path = getExternalRoot();
		String dir = path + context.getString(R.string.default_dir) + context.getString(R.string.weldings_dir) + settings.getDateId() + File.pathSeparator + "DAILY" + fileSuffix;
		String alternativeDir = path + context.getString(R.string.default_dir) + context.getString(R.string.weldings_dir) + settings.getDateId();
		// After the slash is stripped this creates "DAILY_MSA" or "DAILY_CNC" under the date
		// directory.
		String subDir = File.separator + "DAILY" + fileSuffix;
		return createDirectoryOrFallback(dir, alternativeDir, subDir);
	}

	/**
	 * Crea la directory temporanea (root/weldings/[data]/temp).
	 *
	 * @return path alla directory temp
	 */
	public String createTempDirectory()
	{
		ensureWeldingsDirectory();
		String path = getExternalRoot();
		String dir = path + context.getString(R.string.default_dir) + context.getString(R.string.weldings_dir) + settings.getDateId() + File.pathSeparator + "temp";
		String alternativeDir = path + context.getString(R.string.default_dir) + context.getString(R.string.weldings_dir) + settings.getDateId();
		// Creates "temp" under the date directory.
		String subDir = File.separator + "temp";
		return createDirectoryOrFallback(dir, alternativeDir, subDir);
	}

	// metodi per ridare i file bin
	/**
	 * Restituisce tutti i file .bin della saldatura corrente.
	 *
	 * @return file .bin nella welding dir
	 */
	public File[] getBinFiles()
	{
		// substring(1) drops the first character of each id. An empty id throws
		// StringIndexOutOfBoundsException.
		return findFiles(".bin", getWeldingPath(), settings.getDateId().substring(1), settings.getTimeId().substring(1));
	}

	/**
	 * Restituisce tutti i file .bin della dir daily.
	 *
	 * @return file .bin daily
	 */
	public File[] getDailyBinFiles()
	{
		// The nameId "DAILY" only affects filePrefix, not which files are listed.
		return findFiles(".bin", getDailyPath(), settings.getDateId().substring(1), "DAILY");
	}

	/**
	 * Restituisce tutti i file .bin della dir temp.
	 *
	 * @return file .bin temp
	 */
	public File[] getTempBinFiles()
	{
		return findFiles(".bin", getTempPath(), settings.getDateId().substring(1), "temp");
	}

	/**
	 * Restituisce tutti i file .bin per la dir specifica (per data/id).
	 *
	 * @param date Data/id della saldatura
	 * @return Array file .bin
	 */
	public File[] getBinFilesFor(String date)
	{
		// The date/<date> directory is not created here. If it is missing, listFiles gives null
		// and the result is an empty array.
		return findFiles(".bin", getWeldingDirectory()+"/"+date, settings.getDateId().substring(1), date);
	}

	// metodi per ritornare i file xml
	/**
	 * Restituisce tutti i file .xml della saldatura corrente.
	 *
	 * @return file XML nella welding dir
	 */
		public File[] getXmlFiles()
	{
		return findFiles(".xml", getWeldingPath(), settings.getDateId().substring(1), settings.getTimeId().substring(1));
	}

	/**
	 * Restituisce tutti i file .xml per la dir specifica (per data/id).
	 *
	 * @param date Data/id della saldatura
	 * @return Array file XML
	 */
		public File[] getXmlFilesFor(String date)
	{
		return findFiles(".xml", getWeldingDirectory()+"/"+date, settings.getDateId().substring(1), date);
	}

	// metodi che ritornano i path delle cartelle
	/**
	 * Restituisce il path corrente delle saldature.
	 *
	 * @return Percorso directory weldings corrente
	 */
		public String getWeldingPath()
	{
		// Every path getter rebuilds and creates its whole directory chain, so even reading a path
		// writes to storage.
		return createDatedWeldingDirectory();
	}

	/**
	 * Restituisce il path dei daily log.
	 *
	 * @return Percorso directory daily
	 */
		public String getDailyPath()
	{
		return createDailyDirectory();
	}

	/**
	 * Restituisce il path della directory temporanea.
	 *
	 * @return Percorso temp
	 */
		public String getTempPath()
	{
		return createTempDirectory();
	}

	/**
	 * Restituisce il path della root documenti esterno.
	 *
	 * @return Percorso root
	 */
		public String getRootPath()
	{
		return createRootDirectory();
	}

	/**
	 * Restituisce il path della traceApp dir.
	 *
	 * @return Percorso appTrace
	 */
		public String getTraceAppPath()
	{
		return createTraceAppDirectory();
	}

	// metodi per estrarre file
	/**
	 * Restituisce tutti i file .jpg della saldatura corrente.
	 *
	 * @return file jpg
	 */
		public File[] getJpgFiles()
	{
		return findFiles(".jpg", getWeldingPath(), settings.getDateId().substring(1), settings.getTimeId().substring(1));
	}

	/**
	 * Restituisce tutti i file .jpg per la dir specifica (per data/id).
	 *
	 * @param id Data/id della saldatura
	 * @return file jpg
	 */
		public File[] getJpgFilesFor(String id)
	{
		return findFiles(".jpg", getWeldingDirectory()+"/"+id, settings.getDateId().substring(1), id);
	}

	/**
	 * Restituisce l'unico file .pdf della files dir interna.
	 *
	 * @return .pdf trovato, o null
	 */
		public File findPdfFile() {
		File path = new File(context.getFilesDir().getAbsolutePath());
		return findSingleFileBySuffix(".pdf", path);
	}

	/**
	 * Restituisce tutti i file .pdf della saldatura attuale.
	 *
	 * @return file pdf della welding dir
	 */
		public File[] getPdfFiles()
	{
		return findFiles(".pdf", getWeldingPath(), settings.getDateId().substring(1), settings.getTimeId().substring(1));
	}

	/**
	 * Restituisce tutti i file .pdf della dir daily.
	 *
	 * @return file pdf daily
	 */
		public File[] getDailyPdfFiles()
	{
		return findFiles(".pdf", getDailyPath(), settings.getDateId().substring(1), "DAILY");
	}

	/**
	 * Restituisce tutti i file .pdf della dir temp.
	 *
	 * @return file pdf temp
	 */
		public File[] getTempPdfFiles()
	{
		return findFiles(".pdf", getTempPath(), settings.getDateId().substring(1), "temp");
	}
	/**
	 * Restituisce tutti i file .pdf per la dir specifica (per data/id).
	 *
	 * @param date Data/id della saldatura
	 * @return Array file PDF
	 */
		public File[] getPdfFilesFor(String date)
	{
		return findFiles(".pdf", getWeldingDirectory()+"/"+date, settings.getDateId().substring(1), date);
	}

	/**
	 * Restituisce il primo file .txt trovato nella traceApp dir.
	 *
	 * @param id prefisso del nome file
	 * @return file trovato, altrimenti null
	 */
	public File findTxtFile(String id) {
		// The empty nameId makes filePrefix equal to id, but id does not filter the files. The
		// first .txt of an unordered listing is returned.
		File[] files = findFiles(".txt", new File(getTraceAppPath()).getAbsolutePath(), id, "");
		if (files != null && files.length > 0)
			return files[0];
		else
			return null;
	}
	/**
	 * Set by the last findFiles call on a non-empty directory; null before any such call.
	 */
	public String getFilePrefix()
	{
		return filePrefix;
	}
	
	public String getStorageRoot()
	{
		// Returns the same path as getExternalRoot, with logging in the Android 11 branch.
		if (settings.isAndroid11())
		{
			Log.i("pdf", "root " + Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOCUMENTS);

			return Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOCUMENTS;
		}
		else
			return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Copia il file .db per impostare datawedge da assets/dwprofile_MScAn.db a /enterprise/device/settings/datawedge/autoimport/.
	 *
	 * @return Path del file di setup datawedge se successo
	 */
	public String importDatawedgeProfile()
	{
		AssetManager assetManager = context.getAssets();
		InputStream in = null;
		OutputStream out = null;
		String path = null;
		try
		{
			in = assetManager.open("dwprofile_MScAn.db");
			// FileOutputStream does not create parent directories, so the fixed autoimport
			// directory must already exist.
			File destFile = new File("/enterprise/device/settings/datawedge/autoimport/", "dwprofile_MScAn.db");
			out = new FileOutputStream(destFile);
			copyStream(in, out);
			// The path is set only after the copy finishes; any failure leaves it null.
			path = "/enterprise/device/settings/datawedge/autoimport/dwprofile_MScAn.db";
		}
		catch (Exception ignored)
		{
		}
		finally
		{
			closeQuietly(in);
			closeQuietly(out);
		}

		return path;
	}

	/**
	 * Scrive la stringa dataStrBuilder nel file esterno, path composto da "Documents"+folder+"/"+filename.
	 * Se settings.isAndroid11() usa MediaStore, altrimenti scrive sulla external root pubblica.
	 *
	 * @param dataStrBuilder Contenuto da scrivere nel file
	 * @param folder Path sottocartella
	 * @param filename Nome file
	 */
	public void writeDataFile(StringBuilder dataStrBuilder, String folder, String filename)
	{

		try
		{
			if (settings.isAndroid11())
			{
				try
				{
					// folder is appended directly after "Documents", so it must start with a
					// separator: "/x" gives "Documents/x", "x" gives "Documentsx".
					Log.i("development", "filename " + Environment.DIRECTORY_DOCUMENTS + folder + File.separator + filename);
					File alreadyExists = new File(getExternalRoot() + folder + File.separator + filename);
					// Any file already at the same location is removed before the new MediaStore
					// entry is inserted.
					if (alreadyExists.exists())
					{
						Log.i("development", "f esiste? yes");
						alreadyExists.delete();
					}
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
					values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + folder);
					Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
					OutputStream outStream = context.getContentResolver().openOutputStream(uri);
					// getBytes uses the platform default charset, which is UTF-8 on Android.
					outStream.write(dataStrBuilder.toString().getBytes());
					outStream.close();

					Log.i("development", "file creato");
				}
				catch (IOException ex)
				{
					Log.i("development", "file non creato");

				}

			}
			else
			{
				// This branch writes under the storage root plus folder, without "Documents". The
				// folder is not created, and FileWriter replaces any existing content.
				File file = null;

				File rootSdCard = Environment.getExternalStorageDirectory();
				File root = new File(rootSdCard.getPath() + folder);
				Log.i("development", "dir " + root.toString());
				file = new File(root, filename);
				FileWriter writer = new FileWriter(file);
				writer.append(dataStrBuilder);
				writer.flush();
				writer.close();
			}
		}
		catch(Exception e)
		{
			Log.i("development", "catch writeDataTop " + e);
		}

	}

	/**
	 * Se API >= 23 copia il file indicato nella directory cache, altrimenti copia il file
	 * interno fileName nella files dir.
	 *
	 * @param fileName Nome file
	 * @param destinationTempFile File sorgente (usato se API >= 23)
	 */
	public void copyFile(String fileName, File destinationTempFile) {
		File f;
		// From API 23 the source is destinationTempFile and the copy goes to cacheDir under
		// fileName. Errors are swallowed.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
			f = new File(destinationTempFile.getAbsolutePath());
		else
			f = new File(context.getFilesDir(), fileName);
		InputStream is = null;
		OutputStream out = null;
		File destFile;
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				is = new FileInputStream(f);
				destFile = new File(context.getCacheDir(), fileName);
				out = new FileOutputStream(destFile);
			}
			else {
				is = context.openFileInput(f.getName());
				destFile = new File(context.getFilesDir(), fileName);
				out = context.openFileOutput(destFile.getName(), Context.MODE_WORLD_READABLE);
			}
			copyStream(is, out);
		} catch (Exception e) {
		} finally {
			closeQuietly(is);
			closeQuietly(out);
		}
	}

	/**
	 * Copia un file pdf da assets/pdf/fileName a cache (API 24+), oppure a files di internal (older).
	 *
	 * @param fileName Nome file
	 */
	public void copyPdfFromAssets(String fileName) {
		AssetManager assetManager = context.getAssets();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open("pdf/" + fileName);
			File destFile;
			// The threshold here is 24, not the 23 used by copyFile. The asset is read from "pdf/"
			// + fileName.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				destFile = new File(context.getCacheDir(), fileName);
				out = new FileOutputStream(destFile);
			}
			else {
				destFile = new File(context.getFilesDir(), fileName);
				out = context.openFileOutput(destFile.getName(), Context.MODE_WORLD_READABLE);
			}
			copyStream(in, out);
		} catch (Exception e) {
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Assicura che la directory traceApp sia creata/pronta all’uso.
	 */
	public void ensureTraceAppDirectory() {
		createTraceAppDirectory();
	}

	/**
	 * Scrive la stringa in un file interno, lo copia nella directory della saldatura corrente
	 * e, se abilitato, in traceApp.
	 *
	 * @param fileName Nome file di destinazione
	 * @param saveString Contenuto da salvare
	 */
	public void writeFile(String fileName, String saveString)
	{
		File file = new File(context.getFilesDir(), fileName);
		FileOutputStream fos = null;
		try
		{
			// Write errors are swallowed. The backup below still runs and copies whatever file
			// exists.
			fos = new FileOutputStream(file);
			fos.write(saveString.getBytes());
			fos.flush();
		}
		catch (Exception e) {
		}
		finally
		{
			closeQuietly(fos);
		}
		backupProtocol(fileName);
		PrefsStore prefs = PrefsStore.getInstance(context);
		// The trace copy is always named fileNameId + ".txt", whatever fileName is. It runs only
		// when traceAppMode is set and the id is non-empty.
		if (prefs.isTraceAppMode() && !prefs.getFileNameId().equals(""))
			copyTraceFile(fileName, prefs.getFileNameId()+".txt");
	}

	/**
	 * Scrive la stringa in un file interno, lo copia nella directory daily
	 * e, se abilitato, in traceApp.
	 *
	 * @param fileName Nome file di destinazione
	 * @param saveString Contenuto da salvare
	 */
	public void writeDailyFile(String fileName, String saveString)
	{
		File file = new File(context.getFilesDir(), fileName);
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);
			fos.write(saveString.getBytes());
			fos.flush();
		}
		catch (Exception e) {
		}
		finally
		{
			closeQuietly(fos);
		}

		// Same sequence as writeFile, with the daily directory as backup target.
		backupDailyProtocol(fileName);
		PrefsStore prefs = PrefsStore.getInstance(context);
		if (prefs.isTraceAppMode() && !prefs.getFileNameId().equals(""))
			copyTraceFile(fileName, prefs.getFileNameId()+".txt");
	}

	/**
	 * Crea file temporaneo da stringa in app internal, lo copia nella directory temp
	 * e, se abilitato, in traceApp.
	 *
	 * @param fileName Nome file da creare
	 * @param saveString Contenuto
	 */
	public void writeTempFileFromString(String fileName, String saveString)
	{
		File file = new File(context.getFilesDir(), fileName);
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);
			fos.write(saveString.getBytes());
			fos.flush();

		}
		catch (Exception e)
		{
			Log.i("pdf", "catch createFileTempFromString");
		}
		finally
		{
			closeQuietly(fos);
		}

		// Same sequence as writeFile, with the temp directory as backup target.
		backupProtocolTemp(fileName);
		PrefsStore prefs = PrefsStore.getInstance(context);
		if (prefs.isTraceAppMode() && !prefs.getFileNameId().equals(""))
			copyTraceFile(fileName, prefs.getFileNameId()+".txt");

	}

	/**
	 * Salva value nel file key (come writeFile) e tramite PrefsStore.setProtocolTrace.
	 *
	 * @param key Nome file
	 * @param value Valore da salvare
	 */
	public void saveSettingValue(String key, String value)
	{
		writeFile(key, value);
		settings.setProtocolTrace(value);
	}

	/**
	 * Cancella tutti i file dalla directory interna (files dir dell'app).
	 */
	public boolean deleteAllInternalFiles()
	{
		File path = new File(context.getFilesDir().getAbsolutePath());
		File[] files = path.listFiles();
		// Empty subdirectories are deleted too. A non-empty one fails to delete, and the method
		// returns false there, leaving the remaining entries in place.
		for (int i = 0; i < files.length; ++i)
		{
			if (!files[i].delete())
				return false;
		}
		return true;
	}

	/** Clears what a new protocol download replaces. */
	public void prepareDownload()
	{
		deleteAllInternalFiles();
	}

	/** Clears what the protocol that the monitor requests replaces. */
	public void flush()
	{
		deleteAllInternalFiles();
	}
}
