/*
 * Base activity that turns on Bluetooth, binds to BluetoothService and passes the service's
 * status, message and connection-failure broadcasts to overridable callbacks. It also turns device
 * strings into small XML elements, builds the welding message from preferences, error slots and
 * GPS, and hands welding or protocol state to an external app through explicit intents. Work is
 * split across the lifecycle: onCreate builds the receivers and text-to-speech, onStart applies
 * the locale, enables Bluetooth and loads preferences, onResume registers receivers, starts the
 * service and GPS, onPause unregisters, and onDestroy unbinds. Static text fields, fcFlag and
 * bluetoothService are shared by every instance of every subclass.
 */
package eu.ralvoza.mobiscan.ui;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.core.gps.GpsHelper;
import app.common.core.gps.GpsListener;
import app.common.core.logging.ActivityLogger;
import app.prefs.FileManager;
import app.prefs.PrefsStore;
import app.prefs.WeldStatus;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.BluetoothService;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeClassifier;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeData;
import eu.ralvoza.mobiscan.ui.barcodescan.ScanCodeType;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Subclasses must implement onBluetoothStatusChanged and may override onNewMessage and
 * onConnectionFailed. GPS fixes arrive through the GpsListener callback onLocationChanged.
 */
public abstract class BaseBluetoothActivity extends
		AppCompatActivity implements GpsListener {

	/**
	 * Holds the result of the last updateRootFlag call and stays false until that method runs.
	 */
	private boolean rootFlag;
	private GpsHelper gpsHelper = null;
	private Location lastLocation = null;
	public BarcodeClassifier barcodeScanner;
	/**
	 * Static, so the binder's service is visible to every instance, and it keeps its value after
	 * this activity unbinds.
	 */
	public static BluetoothService bluetoothService;
	/**
	 * True from onServiceConnected until onServiceDisconnected; most calls on bluetoothService
	 * check it first.
	 */
	boolean isConnected = false;
	boolean isPaused = false;
	/**
	 * Set by restartActivity and by onResume after setUpGpsTracker. In onResume it decides whether
	 * a new GpsHelper is initialised.
	 */
	protected boolean isRestarting = false;
	private IntentFilter statusFilter;
	private BroadcastReceiver statusReceiver;
	private IntentFilter messageFilter;
	private BroadcastReceiver messageReceiver;
	private IntentFilter connectionFailedFilter;
	private BroadcastReceiver connectionFailedReceiver;
	private PrefsStore preferences;
	/**
	 * Used by buildWeldingMessage only when traceAppMode is on, together with the other static
	 * text fields below.
	 */
	public static String fcText = "";
	public static String latitudeText = "";
	public static String longitudeText = "";
	public static String tdText = "";
	public static String plText = "";
	public static String opText = "";
	/**
	 * Set by parseCncXml from the optional pressure fields five and six; keeps its old value when
	 * a message lacks them.
	 */
	public String pressureValue = "";
	public int errorCount = 0;
	/**
	 * Three error slots. buildWeldingMessage emits slot 0 when errorCount > 0, slot 1 when it is
	 * >= 2 and slot 2 only when it is exactly 3.
	 */
	public String[] errorMessages = new String[] { "", "", "" };
	public static boolean fcFlag = false;
	public boolean isFcFlagSet() {
		return fcFlag;
	}
	public TextToSpeech textToSpeech;
	private Context appContext;

	/**
	 * Overwritten by each of parseCncXml, parseWbXml and parseCt2Xml, so returned elements belong
	 * to the latest parse.
	 */
	private Document document;

	/**
	 * Created lazily in vibrateAndBeep and released and nulled 500 ms later, so each beep builds a
	 * fresh generator.
	 */
	private ToneGenerator toneGenerator;

	/**
	 * Ring buffer for smoothValue. mediaIndex cycles 0 to 4, and mediaFilled turns true after the
	 * fifth value and stays true.
	 */
	private int mediaIndex = 0;
	private int mediaValues[] = new int[5];
	private boolean mediaFilled = false;
	private ActivityLogger logger = new ActivityLogger(this);
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Runs on the main thread after bindService succeeds. It reports the current state at
			// once, so subclasses learn it without waiting for a broadcast.
			bluetoothService = ((BluetoothService.LocalBinder) service)
					.getService();
			isConnected = true;
			onBluetoothStatusChanged(getBluetoothState());
		}

		public void onServiceDisconnected(ComponentName className) {
			isConnected = false;
		}
	};

	/**
	 * Called from the service connection and from the status receiver with the state mapped by
	 * ConnectionState.fromValue.
	 */
	public abstract void onBluetoothStatusChanged(ConnectionState state);

	public void onNewMessage(String msg) {
	}

	public void onConnectionFailed(String msg) {
	}

	/**
	 * Request code 0 matches the startActivityForResult call in enableBluetooth. If the user
	 * refuses, the activity finishes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getLogger().log("onActivityResult " + resultCode);
		switch (requestCode) {
		case 0:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a session
				bindBluetoothService();
			} else {
				getLogger().log("BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		// Runs after every activity result, whatever the request code. When the app_MScAN flag is
		// set and the scan package is missing, a non-cancelable warning is shown.
		if (getResources().getBoolean(R.bool.app_MScAN)) {
			if (!isScanAppInstalled(appContext)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaseBluetoothActivity.this,
						R.style.MyAlertDialogStyle);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							// OK stops the service, resets the current page to 0 in trace mode and
							// removes the whole task.
							public void onClick(DialogInterface arg0, int arg1) {

								bluetoothService.stopSelf();
								if (preferences.isTraceAppMode())
									preferences.setCurrentPage(0);
								finishAndRemoveTask();
							}
						});

				builder.setCancelable(false);

				builder.setTitle("WARNING");

				builder.setMessage("Please, install onScan libraries. Contact Acme for further information");

				AlertDialog alert = builder.create();

				alert.show();
			}
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if needed. The result comes back asynchronously through
	 * serviceConnection, and any exception is only logged.
	 */
	private void bindBluetoothService() {
		try {
			Intent bindIntent = new Intent(this, BluetoothService.class);
			bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			getLogger().logException(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The register* helpers only build the receivers and filters. The actual registerReceiver
		// calls happen in onResume and are undone in onPause.
		registerStatusReceiver();
		registerMessageReceiver();
		registerConnectionFailedReceiver();
		appContext = this;
		requestMissingPermissions();

		textToSpeech = new TextToSpeech(this.getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status != TextToSpeech.ERROR) {
							// The language is set only when initialisation did not report ERROR.
							// Speech calls made before onInit run on an engine that is not ready.
							textToSpeech.setLanguage(Locale.UK);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
		}
		// Unbinds the service and stops GPS after text-to-speech has been shut down.
		releaseGpsAndService();

	}

	@Override
	public synchronized void onPause() {
		super.onPause();

		isPaused = true;

		if (isConnected) {
			// Waits on a worker thread, not the UI thread, until turnOffAutomaticConnection
			// returns false.
			new Thread(new Runnable() {
				public void run() {
					while (bluetoothService.turnOffAutomaticConnection()) {
					}
				}
			}).start();
		}
		// These three calls pair with the registrations in onResume, which always runs before
		// onPause.
		unregisterReceiver(statusReceiver);
		unregisterReceiver(messageReceiver);
		unregisterReceiver(connectionFailedReceiver);

	}

	public synchronized void onResume() {
		super.onResume();

		if (isPaused) {
			isPaused = false;
			// When a restart was requested in preferences, for example after a language change,
			// the flag is cleared first so the new instance does not restart again, then the
			// locale is reapplied.
			if (preferences.isRestartActivity()) {
				preferences.setRestartActivity(false);
				updateLocale();
				restartActivity();
			}
		}
		// If any of these calls throws, including startService when the platform refuses a
		// background start, the service is started as a foreground service instead.
		try {
			registerReceiver(statusReceiver, statusFilter);
			registerReceiver(messageReceiver, messageFilter);
			registerReceiver(connectionFailedReceiver, connectionFailedFilter);
			startService(new Intent(this, BluetoothService.class));
		} catch (Exception e) {
			ContextCompat.startForegroundService(getApplicationContext(), new Intent(
					this, BluetoothService.class));
			Log.i("development", "catch startService " + e);
		}

		// GPS tracking only runs when the app_MScAN resource is true and traceAppMode is off. While
		// isRestarting is set, a new helper is initialised and its init result decides whether
		// setUpGpsTracker runs as well.
		if ((getResources().getBoolean(R.bool.app_MScAN))
				&& !preferences.isTraceAppMode()) {
			if (isRestarting) {
				gpsHelper = new GpsHelper(this, this);
				// For example, after restartActivity sets the flag, a helper is initialised here.
				// If init returns false, the flag becomes false and the next block runs
				// setUpGpsTracker, which replaces that helper again.
				isRestarting = gpsHelper.init(this);
			}

			if (!isRestarting) {
				isRestarting = true;
				setUpGpsTracker();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The locale is applied before anything else so strings loaded later in this lifecycle use
		// the chosen language.
		updateLocale();
		enableBluetooth();
		// Preferences are first assigned here, so methods that read them (onResume,
		// buildWeldingMessage, handleProtocolState) need onStart to have run.
		preferences = PrefsStore.getInstance(this);
		// Recreated on every start and nulled in onStop. getBarcodeResult therefore works only
		// while the activity is started.
		barcodeScanner = new BarcodeClassifier();
	}

	@Override
	protected synchronized void onStop() {
		super.onStop();
		barcodeScanner = null;
	}

	private void registerStatusReceiver() {
		statusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					// Intents without extras are ignored. A missing status key yields the Bundle
					// default of 0, which is mapped like any other value.
					int status = extras
							.getInt("gf.eu.aton.bluetooth.intent.bluetoothStatusDidChange.status");
					ConnectionState state = ConnectionState.fromValue(status);
					onBluetoothStatusChanged(state);
				}
			}
		};
		statusFilter = new IntentFilter();
		statusFilter.addAction("gf.eu.aton.bluetooth.intent.bluetoothStatusDidChange");
	}

	private void registerMessageReceiver() {
		messageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					// Forwards the raw text, possibly null, to onNewMessage on the main thread.
					String msg = extras
							.getString("gf.eu.aton.bluetooth.intent.bluetoothGetNewMsg.msg");
					Log.i("bthelper", "bodyMsg " + msg);
					onNewMessage(msg);
				}
			}
		};
		messageFilter = new IntentFilter();
		messageFilter.addAction("gf.eu.aton.bluetooth.intent.bluetoothGetNewMsg");
	}

	private void registerConnectionFailedReceiver() {
		connectionFailedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					// Forwards the failure text to onConnectionFailed. The base implementation
					// does nothing.
					String msg = extras
							.getString("gf.eu.aton.bluetooth.intent.bluetoothStatusDidConnectionFailed.msg");
					onConnectionFailed(msg);
				}
			}
		};
		connectionFailedFilter = new IntentFilter();
		connectionFailedFilter
				.addAction("gf.eu.aton.bluetooth.intent.bluetoothStatusDidConnectionFailed");
	}

	private void updateLocale() {
		Resources res = getResources();
		// Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();

		PrefsStore pref = PrefsStore.getInstance(this);
		// The code comes from preferences and is changed in place on this activity's Resources.
		// Later getString calls, such as units in parseCncXml, follow it.
		String langCode = pref.getIdLanguage();

		conf.locale = new Locale(langCode);

		res.updateConfiguration(conf, dm);
	}

	private void enableBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		// A disabled adapter triggers the system enable request, answered in onActivityResult with
		// code 0. Otherwise the service is bound at once.
		if (!adapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 0);
		} else {
			bindBluetoothService();
		}
	}

	protected ActivityLogger getLogger() {
		return logger;
	}

	/**
	 * Expects comma-separated fields: 0 = value prefixed by <Wa>, 1 = pressure, 2 = height, 3 =
	 * function code, 4 = tCNC, with 5 and 6 optional. With fewer than five fields, every part
	 * stays the "-----" placeholder.
	 */
	public Element parseCncXml(String str) throws IOException,
			ParserConfigurationException, SAXException {
		Element root;
		StringBuilder xmlString;
		Log.i("development", "getNamedNodeMapCNC");
		String wa = "-----";
		String ht = "-----";
		String pr = "-----";
		String fn = "-----";
		String tcnc = "-----";
		String priP = "-----";

		String[] subStrings = str.split(",");
		if (subStrings.length >= 5) {
			subStrings[0] = subStrings[0].replace("<Wa>", "").trim();

			// Left-pads with zeros to four characters, for example "12" becomes "0012". Longer
			// values are kept as they are.
			while (subStrings[0].length() < 4) {
				subStrings[0] = "0" + subStrings[0];
			}
			wa = "<Wa>" + subStrings[0] + "</Wa>";

			ht = "<Ht>" + subStrings[2].trim() + " "
					+ getString(R.string.UOM1) + "</Ht>";
			pr = "<Pr>" + subStrings[1].trim() + " " + getString(R.string.UOM3)
					+ "</Pr>";

			// Codes 1 to 6 map to P1 to P6; any other value gives a single-space Fn element.
			if (subStrings[3].trim().equals("1"))
				fn = "<Fn>P1</Fn>";
			else if (subStrings[3].trim().equals("2"))
				fn = "<Fn>P2</Fn>";
			else if (subStrings[3].trim().equals("3"))
				fn = "<Fn>P3</Fn>";
			else if (subStrings[3].trim().equals("4"))
				fn = "<Fn>P4</Fn>";
			else if (subStrings[3].trim().equals("5"))
				fn = "<Fn>P5</Fn>";
			else if (subStrings[3].trim().equals("6"))
				fn = "<Fn>P6</Fn>";
			else
				fn = "<Fn> </Fn>";

			tcnc = "<tCNC>" + subStrings[4].trim() + "</tCNC>";

			// Worked cases for fields 5 and 6: "40","0" gives "40 " plus the unit and
			// pressureValue "40"; "0","0" gives a blank; "40","55" gives both values joined by " /
			// ", and pressureValue stays "40".
			if (subStrings.length >= 7) {
				if ((subStrings[6].trim().equals("0"))
						&& (!subStrings[5].trim().equals("0"))) {
					priP = subStrings[5] + " " + getString(R.string.UOM3);
					pressureValue = subStrings[5];
				} else if ((subStrings[5].trim().equals("0"))
						&& (!subStrings[6].trim().equals("0"))) {
					priP = subStrings[6] + " " + getString(R.string.UOM3);
					pressureValue = subStrings[6];
				} else if ((subStrings[5].trim().equals("0"))
						|| (subStrings[6].trim().equals("0")))
					priP = "<Pr_L> </Pr_L>";
				else {
					priP = subStrings[5] + " " + getString(R.string.UOM3)
							+ " / " + subStrings[6] + " "
							+ getString(R.string.UOM3);
					pressureValue = subStrings[5];
				}
			} else
				priP = "<Pr_L> </Pr_L>";
			priP = "<Pr_L>" + priP + "</Pr_L>";
		}

		xmlString = new StringBuilder();
		xmlString.append(wa);
		xmlString.append(ht);
		xmlString.append(pr);
		xmlString.append(fn);
		xmlString.append(tcnc);
		xmlString.append(priP);

		Log.i("saldatura", "post process ->|" + xmlString.toString() + "|<-");

		// Wraps the parts in a Data root, parses them and returns that root element. Malformed
		// parts make the parser throw SAXException.
		document = parseXml("<Data>" + xmlString.toString() + "</Data>");
		document.getDocumentElement().normalize();
		root = (Element) document.getChildNodes().item(0);

		return root;
	}

	// Running average over the last five values, once five have been collected.
	private int smoothValue(int value) {
		int temp = value;
		try {
			// Before five values have been stored, the input comes back unchanged. After that,
			// each call overwrites the oldest slot and returns the integer mean, for example 10,
			// 20, 30, 40, 50 gives 30.
			mediaValues[mediaIndex] = value;
			mediaIndex++;

			Log.i("mediacomp", "--> " + mediaIndex);
			if (mediaIndex == 5) {
				mediaIndex = 0;
				mediaFilled = true;
			}
			Log.i("mediacomp", "bool " + mediaFilled);
			if (mediaFilled) {
				Log.i("mediacomp", "entro x media");
				temp = (mediaValues[0] + mediaValues[1] + mediaValues[2]
						+ mediaValues[3] + mediaValues[4]) / 5;
			}

		} catch (Exception e) {

			temp = value;
			Log.i("development", " catch mediaCompensazione " + e.toString());
		}
		return temp;
	}

	public Element parseWbXml(String str) throws IOException,
			ParserConfigurationException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Element root;
		StringBuilder xmlString;
		String wb, pressure, length;
		String cnc;
		String cncPressure;
		String cncHeight;
		// Any "---" in the input gives "-" for both pressure and height. Otherwise fields 0 to 2
		// must be integers, or Integer.parseInt throws NumberFormatException.
		if (str.contains("---")) {
			pressure = "-";
			length = "-";

		} else {

			String[] subStrings = str.split(",");

			wb = subStrings[0].replace("<WB>", "").trim();
			cnc = subStrings[1].trim();
			cncPressure = computePressure(wb);
			cncHeight = computeHeight(cnc, subStrings[2].trim());
			pressure = cncPressure;
			length = cncHeight;

		}
		cncPressure = "<Pr>" + pressure.trim() + " "
				+ getString(R.string.UOM3) + "</Pr>";

		cncHeight = "<Ht>" + length.trim() + " " + getString(R.string.UOM1)
				+ "</Ht>";

		xmlString = new StringBuilder();
		// The Wb value is always the fixed "0001", whatever the input holds.
		xmlString.append("<Wb>0001</Wb>");
		xmlString.append(cncPressure);
		xmlString.append(cncHeight);

		document = builder.parse(new InputSource(new StringReader(
				"<Data>" + xmlString.toString() + "</Data>")));
		document.getDocumentElement().normalize();
		root = (Element) document.getChildNodes().item(0);
		return root;
	}

	private String computePressure(String wb) {
		double temp;
		double pressure;
		String pr;

		// A linear map clamped at zero and truncated to int: 1000 gives 75 - 50.569 = 24.431, so
		// "24"; 600 gives a negative result, so "0".
		temp = Integer.parseInt(wb) * 0.075 - 50.569;
		if (temp < 0)
			temp = 0;
		pressure = temp;
		pr = String.valueOf((int) pressure);
		return pr;
	}

	private String computeHeight(String cnc, String cnc2) {
		double height;
		String ht;
		// Each call also pushes cnc2 into the smoothValue ring buffer. With cnc 5000 and a
		// smoothed 1000: 449.5 - 22.134 - (-249.4 + 361.29) = 315.476, so "315". Casting truncates
		// toward zero, and negative results can occur.
		height = Integer.parseInt(cnc) * 0.0899
				- 22.134
				- ((smoothValue(Integer.parseInt(cnc2)) * -0.2494 + 361.29));
		ht = String.valueOf((int) height);
		return ht;
	}

	public String getElementText(Element el, String tag) {
		// Reads the text of the first element with the tag. If the tag is missing or the element
		// has no child, item(0) returns null and this throws NullPointerException.
		return el.getElementsByTagName(tag).item(0).getChildNodes().item(0)
				.getNodeValue();
	}

	public Element parseCt2Xml(String str) throws IOException,
			ParserConfigurationException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Element root;

		str = str.trim();
		// Drops everything after the first closing CT2 tag. Without that tag, index is -1 and only
		// the first five characters survive, or substring throws on a shorter string.
		int index = str.indexOf("</CT2>");
		str = str.substring(0, index + "</CT2>".length());

		document = builder
				.parse(new InputSource(new StringReader("<Data>" + str
						+ "</Data>")));
		document.getDocumentElement().normalize();
		root = (Element) document.getChildNodes().item(0);

		return root;
	}

	public boolean containsCncDelimiter(String str) {
		// This and the checks below match the delimiter resource anywhere in the string, not only
		// at its start.
		return str.indexOf(getResources().getString(R.string.LEFT_DELIMITER_CNC)) != -1;
	}

	public boolean containsDailyCncDelimiter(String str) {
		return str.indexOf(getResources().getString(
				R.string.LEFT_DELIMITER_DAILY_CNC)) != -1;
	}

	public boolean containsDownloadDelimiter(String str) {
		return str.indexOf(getResources().getString(
				R.string.LEFT_DELIMITER_DOWNLOAD_PROTOCOL_DL)) != -1;
	}

	public boolean containsLeftDelimiter(String str) {
		return str.indexOf(getResources().getString(R.string.LEFT_DELIMITER)) != -1;
	}

	public boolean containsDailyDelimiter(String str) {
		return str.indexOf(getResources().getString(
				R.string.LEFT_DELIMITER_DAILY)) != -1;
	}

	public boolean containsUsaDelimiter(String str) {
		return str.indexOf(getResources().getString(R.string.LEFT_DELIMITER_USA)) != -1;
	}

	public Document parseXml(String str) throws IOException,
			ParserConfigurationException, SAXException {
		// A new default factory is made on every call; parseCncXml uses this helper.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document;

		document = builder.parse(new InputSource(new StringReader(str)));

		return document;
	}

	private void requestMissingPermissions() {
		// Every request uses code 12. If both groups are missing, a combined request goes out, and
		// the two checks below still fire because the grants are still pending at that moment.
		if (isStoragePermissionDenied() && isLocationPermissionDenied()) {
			ActivityCompat.requestPermissions(this, new String[] {
					permission.WRITE_EXTERNAL_STORAGE,
					permission.ACCESS_FINE_LOCATION,
					permission.ACCESS_COARSE_LOCATION },
					12);
		}
		if (isStoragePermissionDenied()) {
			ActivityCompat.requestPermissions(this,
					new String[] { permission.WRITE_EXTERNAL_STORAGE },
					12);
		}

		if (isLocationPermissionDenied()) {
			ActivityCompat.requestPermissions(this, new String[] {
					permission.ACCESS_FINE_LOCATION,
					permission.ACCESS_COARSE_LOCATION },
					12);
		}
	}

	public void showPermissionDialog(String message) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.MyAlertDialogStyle);
		// OK opens this app's system settings page so the user can grant permissions by hand.
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				i.setData(uri);
				startActivity(i);
			}
		});

		builder.setMessage(message);

		AlertDialog alert = builder.create();

		alert.show();
	}

	private boolean isStoragePermissionDenied() {
		return isPermissionDenied(permission.WRITE_EXTERNAL_STORAGE);
	}

	private boolean isLocationPermissionDenied() {
		// Location counts as denied only when both fine and coarse access are denied.
		return isPermissionDenied(permission.ACCESS_FINE_LOCATION)
				&& isPermissionDenied(permission.ACCESS_COARSE_LOCATION);
	}

	private boolean isPermissionDenied(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
	}

	private void setUpGpsTracker() {
		Log.i("GetGps", "setUpGPSTracker ");

		Log.i("GetGps", (gpsHelper == null) ? "gpsHelper è null"
				: "gpsHelper è già inizializzato ");

		// Always replaces gpsHelper, and starts it only if GPS is available and the new helper is
		// not already active.
		gpsHelper = new GpsHelper(this, this);
		if (gpsHelper.isAvailable() && !gpsHelper.isActive()) {
			gpsHelper.start(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			Log.i("GetGps", "locationDidChange " + location);
			// getLocation runs first, creating a helper if none exists, and then the new fix
			// replaces lastLocation. Null fixes are ignored.
			getLocation();
			lastLocation = location;
		}
	}

	private boolean isScanAppInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			// getPackageInfo throws NameNotFoundException for a missing package, and the catch
			// then resets the preset true.
			app_installed = true;
			pm.getPackageInfo("eu.ralvoza.readServiceApp", 0);

			Log.i("development", "installato");

		} catch (PackageManager.NameNotFoundException e) {

			Log.i("development", "NON installato");

			app_installed = false;
		}
		return app_installed;
	}

	private void restartActivity() {
		// Finishes this instance and starts a new one with the same Intent, so onCreate and
		// onStart run again with the updated locale.
		Intent intent = getIntent();
		finish();
		isRestarting = true;
		startActivity(intent);
	}

	public boolean isErrorLimitReached() {
		// Three matches the number of errorMessages slots.
		return errorCount >= 3;
	}

	public void vibrateAndBeep() {
        try {

			Vibrator vb;
            // Vibrates for 500 ms and beeps for 500 ms at full volume on the music stream. Any
            // exception is only logged.
            vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (toneGenerator == null)
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            vb.vibrate(500);
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 500);

			Handler handler = new Handler(Looper.getMainLooper());
			// The release is posted to the main looper after the tone length. It nulls the field
			// so the next call builds a new generator.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (toneGenerator != null) {
						Log.d("BluetoothActivity", "ToneGenerator released");
						toneGenerator.release();
						toneGenerator = null;
					}
				}
			}, 500);

        } catch (Exception e) {
            Log.d("BluetoothActivity", "Exception while playing sound:" + e);
        }

	}

	/**
	 * Tag order is op, jc, fc, tc, e1, e2, cl, al, td, pl, then the GPS string. With traceAppMode set,
	 * the operator, td, pl and coordinates come from the public text fields; otherwise they come
	 * from preferences and the current location.
	 */
	public String buildWeldingMessage(CharSequence idUnitario) {

		String stringone;
		StringBuilder xmlString = new StringBuilder();

		String op = null;
		xmlString.append("<op>");

		if (preferences.isTraceAppMode()) {
			op = opText;
		} else {
			op = preferences.getBarcodeOperator();
		}
		xmlString.append(op);
		xmlString.append("</op>");
		xmlString.append("<jc>");
		xmlString.append(preferences.getIdJob());
		xmlString.append("</jc>");
		// With fcFlag set, slot 0 goes into fc and tc stays empty. Otherwise fc gets fcText only
		// for a non-empty idUnitario, and tc gets slot 0 once any error was counted.
		boolean errorFlag = fcFlag;
		xmlString.append("<fc>");
		if (errorFlag) {
			xmlString.append(errorMessages[0]);
			xmlString.append("</fc>");
			xmlString.append("<tc>");

		} else {
			
			if (idUnitario.length() > 0) {
				xmlString.append(fcText);
			}
			xmlString.append("</fc>");
			xmlString.append("<tc>");
			if (errorCount > 0) {
				xmlString.append(errorMessages[0]);
			}
		}
		xmlString.append("</tc>");
		// For example, errorCount 2 without fcFlag gives tc = slot 0, e1 = slot 1 and an empty e2.
		int count = errorCount;
		xmlString.append("<e1>");
		if (count >= 2) {
			xmlString.append(errorMessages[1]);
		}
		xmlString.append("</e1>");
		count = errorCount;
		xmlString.append("<e2>");
		if (count == 3) {
			xmlString.append(errorMessages[2]);
		}
		xmlString.append("</e2>");
		xmlString.append("<cl>");
		if (preferences.isPipe()) {
			xmlString.append("1");

		} else {
			xmlString.append("0");
		}
		xmlString.append("</cl>");
		xmlString.append("<al>");
		if (preferences.isAligner()) {
			xmlString.append("1");
		} else {
			xmlString.append("0");
		}
		xmlString.append("</al>");
		boolean isTraceAppMode = preferences.isTraceAppMode();
		xmlString.append("<td>");
		if (isTraceAppMode) {
			xmlString.append(tdText);
			xmlString.append("</td>");
			xmlString.append("<pl>");
			xmlString.append(plText);
			xmlString.append("</pl>");
			stringone = String.format(
					getResources().getString(R.string.GPS_DMS), latitudeText,
					longitudeText);
			xmlString.append(stringone);

		} else {
			xmlString.append("</td>");
			xmlString.append("<pl>");
			xmlString.append("</pl>");
			// Without a fix the GPS part is left out entirely. Coordinates are in degrees and
			// minutes, for example latitude -45.5 becomes "45:30", then "45°30" followed by "S".
			// Zero latitude gets S and zero longitude gets W.
			Location loc = getLocation();
			if (loc != null) {
				String latTemp = Location.convert(Math.abs(loc.getLatitude()),
						Location.FORMAT_MINUTES).replace(":", "\u00B0");

				if (loc.getLatitude() > 0) {
					latTemp += "N";

				} else {
					latTemp += "S";
				}
				String longTemp = Location.convert(Math.abs(loc.getLongitude()),
						Location.FORMAT_MINUTES).replace(":", "\u00B0");
				if (loc.getLongitude() > 0) {
					longTemp += "E";
				} else {
					longTemp += "W";
				}
				stringone = String.format(
						getResources().getString(R.string.GPS_DMS), latTemp,
						longTemp);
				xmlString.append(stringone);
			}
		}
		stringone = xmlString.toString();
		Log.i("development", "prepareWelding mando stringone " + stringone);
		return stringone;

	}
	/**
	 * Fixed command strings. Like sendBluetoothMessage, they are dropped silently while the
	 * service is not bound.
	 */
	public void sendMessageA001() {
		sendBluetoothMessage("<A001>");
	}

	public void sendMessageA00X() {
		sendBluetoothMessage("<A00X>");
	}

	public void sendBluetoothMessage(String msg) {
		if (isConnected) {
			Log.i("bthelper", "sendBluetoothMessage -->" + msg + "<--");
			Log.i("bthelper", "message length " + msg.length());
			// Uses the sendMessage path. sendRawBluetoothMessage below uses sendMessageChecked.
			bluetoothService.sendMessage(msg);
		}
	}

	public void sendRawBluetoothMessage(String msg) {
		if (isConnected) {
			bluetoothService.sendMessageChecked(msg);
		}
	}

	public String getJcText() {
		// Returns the opening tag and job id only, with no closing tag, and likewise for
		// getOpText.
		return "<jc>" + preferences.getIdJob();
	}

	public String getOpText() {
		return "<op>" + preferences.getBarcodeOperator();
	}

	public String getPressureValue() {
		return pressureValue;
	}

	/**
	 * Flags F and G are always cleared. With traceAppMode set and the protocol's trace copy stored, this
	 * sends the protocol state and closes the activity; with traceAppMode and no protocol the result is
	 * false, so the caller sends the welding state.
	 */
	public synchronized Boolean handleProtocolState(FileManager fileManager) {
		// Cleared first in every branch, before trace mode is checked.
		preferences.setFlagF(false);
		preferences.setFlagG(false);

		if (preferences.isTraceAppMode()) {
			if (!hasProtocolFile(fileManager)) return false;

			// The intent is started before this activity is finished.
			sendProtocolStateToTraceApp();
			closeActivity();
			return true;
		} else {
			return true;
		}
	}

	public void closeActivity() {
		// finishAndRemoveTask needs API 21. Older versions only finish, and the task stays in
		// recents.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			finishAndRemoveTask();
		} else {
			finish();
		}
	}

	public boolean isRootUser() {
		return rootFlag;
	}

	public void updateRootFlag() {
		// Checks the trimmed operator id for the ISROOT prefix. Preferences must already be
		// loaded.
		rootFlag = preferences.getIdOperator().trim().startsWith("ISROOT");
	}

	private boolean hasProtocolFile(FileManager fileManager) {
		// False when the manager returns null or the file is not on disk.
		File file = fileManager.findTxtFile(preferences.getFileNameId());
		return file != null && file.exists();
	}

	/**
	 * Sends the welding or welding-CNC state to an external app through an explicit component,
	 * with the raw protocol trace and file id as extras, then clears flag E and closes.
	 * startActivity throws ActivityNotFoundException if that app is absent.
	 */
	public synchronized void sendStateToTraceApp() {
		Intent i;
		String state;
		Log.i("traceapp_", "sendStateInFusionToTraceApp");
		i = new Intent();
		i.setComponent(new ComponentName("com.gfps.traceapp",
				"com.gfps.traceapp.EntryMscanActivity"));

		// Only the machine type "MSA" selects the plain state; any other type selects the CNC
		// variant.
		if (preferences.getMachineType().equals("MSA")) {
			Log.i("traceapp_", "sendStateInFusionToTraceApp WELDING");
			state = WeldStatus.STATUS_WELDING.toString();
		} else {
			Log.i("traceapp_", "sendStateInFusionToTraceApp WELDINGCNC");
			state = WeldStatus.STATUS_WELDING_CNC.toString();
		}

		i.putExtra("Status", state);
		Log.i("traceapp_",
				"unitary ID " + preferences.getFileNameId().toString());

		i.putExtra(Intent.EXTRA_TEXT, preferences.getProtocolTrace());
		i.putExtra("titleID", preferences.getFileNameId());

		startActivity(i);

		preferences.setFlagE(false);
		closeActivity();
	}

	private synchronized void sendProtocolStateToTraceApp() {
		Log.i("traceapp_", "goToTraceAppStateProtocolToSend");
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.gfps.traceapp",
				"com.gfps.traceapp.EntryMscanActivity"));

		String state;
		if (preferences.getMachineType().equals("MSA")) {
			Log.i("traceapp_", "goToTraceAppStateProtocolToSend PROTOCOL");
			state = WeldStatus.STATUS_PROTOCOL.toString();
		} else {
			Log.i("traceapp_", "goToTraceAppStateProtocolToSend PROTOCOLCNC");
			state = WeldStatus.STATUS_PROTOCOL_CNC.toString();
		}

		intent.putExtra("Status", state);
		String trace = null;

		try {
			// Unlike sendStateToTraceApp, the trace is URL-encoded, for example spaces become "+".
			// If encoding fails, the extra is null.
			trace = URLEncoder.encode(preferences.getProtocolTrace(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Log.i("traceapp_", "pref.getTraceText() " + trace);
		Log.i("traceapp_", "unitary ID " + preferences.getFileNameId().toString());

		intent.putExtra(Intent.EXTRA_TEXT, trace);
		intent.putExtra("titleID", preferences.getFileNameId());
		startActivity(intent);
	}

	public String getBluetoothInfo() {
		// Null while the service is not bound, and the isBtInterfaceType checks then return false.
		return isConnected ? bluetoothService.getDeviceName() : null;
	}

	public ConnectionState getBluetoothState() {
		return isConnected ? bluetoothService.getState()
				: ConnectionState.STATE_NONE;
	}

	public String getBarcodeResult(ScanCodeType type, BarcodeData barcodeData) {
		// Throws if called after onStop, since barcodeScanner is then null.
		return barcodeScanner.extractCode(type, barcodeData);
	}

	public void sendC003Message() {
		Log.i("Connection", "invio alla macchina: <C003>");
		sendBluetoothMessage("<C003>");
	}

	/**
	 * Uses the checked send path, unlike the other fixed commands.
	 */
	public void sendEndAck() {
		String message = "<A999>";
		Log.i("Connection", "Sent: " + message);

		sendRawBluetoothMessage(message);
	}

	public void setErrorState(boolean flagError, String text1) {
		// fcText is computed from the previous fcFlag: setErrorState(true, "X") from a clear state
		// stores "X", and a second call clears fcText because the flag is already set.
		fcText = fcFlag ? "" : text1;
		fcFlag = flagError;
	}

	/**
	 * Resets the error slots and count but leaves fcFlag and fcText as they are.
	 */
	public void clearMessages() {
		errorMessages[0] = "";
		errorMessages[1] = "";
		errorMessages[2] = "";
		errorCount = 0;
	}

	public Location getLocation() {
		Log.i("GetGps", "entro in getLocation ");
		if (gpsHelper == null) {
			Log.i("GetGps", "avvio GPSHelper");
			gpsHelper = new GpsHelper(this, this);
		}

		// A cached fix wins. Otherwise the helper's location is used only when it is active, so
		// null is possible.
		if (lastLocation == null) {
			if (gpsHelper.isActive()) {
				lastLocation = gpsHelper.location;
			}
		}

		return lastLocation;
	}

	/**
	 * These checks match the device name against prefix resources. prefix6 appears in both type B
	 * and type C, so one device can count as both.
	 */
	public boolean isBtInterfaceTypeD() {
		String temp = getBluetoothInfo();
		return (temp != null && (temp
				.startsWith(getString(R.string.bt_interface_prefix8))
				|| temp.startsWith(getString(R.string.bt_interface_prefix9)) || temp
					.startsWith(getString(R.string.bt_interface_prefix10))));

	}

	public boolean isBtInterfaceTypeA() {
		String temp = getBluetoothInfo();
		return (temp != null && (temp
				.startsWith(getString(R.string.bt_interface_prefix2)) || temp
				.startsWith(getString(R.string.bt_interface_prefix7))));

	}

	public boolean isBtInterfaceTypeB() {
		String temp = getBluetoothInfo();
		Log.i("development", "getBTInfo " + temp);
		return (temp != null && (temp.startsWith(getString(R.string.bt_interface_prefix6))));

	}

	public boolean isBtInterfaceTypeC() {
		String temp = getBluetoothInfo();
		return (temp != null && (temp.startsWith(getString(R.string.bt_interface_prefix)) || temp
				.startsWith(getString(R.string.bt_interface_prefix6))));

	}

	public boolean isErrorCountZero() {
		return errorCount == 0;
	}
	public void releaseGpsAndService() {
		try {
			// Unbinds only while connected, then stops and drops the GPS helper. Exceptions are
			// logged so onDestroy still completes.
			if (isConnected)
				unbindService(serviceConnection);
			if (gpsHelper != null) {
				gpsHelper.stop(this);
				gpsHelper = null;
			}
		} catch (Exception e) {

			getLogger().logException(e);
		}
	}

}
