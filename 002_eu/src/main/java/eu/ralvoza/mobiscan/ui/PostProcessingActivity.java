/*
 * Runs the post-processing screen for a handheld linked over Bluetooth to a welding machine:
 * onStart picks a layout for an MSA, CNC or TOP machine, or for a trace-app launch marked by a
 * "Status" extra. Downloads send a request code, show a ProgressDialogFragment and run
 * CountDownTimers whose ticks drive the progress and whose end re-enables the buttons.
 * onNewMessage cuts each answer's payload out between delimiters and either saves it as a .bin
 * file or passes it to a background PDF task. Fusion monitor messages keep the fusion buttons
 * disabled through popupTimer. onStop nulls the views and fileManager and onStart restores them,
 * so callbacks check for null.
 */
package eu.ralvoza.mobiscan.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.barcode.BarcodeProcessor;
import app.scan.view.ScanXmlParser;
import app.sdr.WeldingDataFinder;
import app.fitting.label.SingleProtocolPdfTask;
import app.fitting.label.PdfFillTask;
import app.prefs.PrefsStore;
import app.prefs.FileManager;
import app.prefs.TagParser;
import app.prefs.WeldStatus;
import app.prefs.RuntimeEnvironment;

import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.BluetoothHelper;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.barcodescan.AnyOrientationCaptureActivity;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeData;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeFieldFormatter;
import eu.ralvoza.mobiscan.ui.barcodescan.ScanCodeType;
import eu.ralvoza.mobiscan.ui.barcodescan.TtDialogFragment;
import eu.ralvoza.mobiscan.ui.viewpager.ProgressDialogFragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PostProcessingActivity extends BaseBluetoothActivity implements NavigationView.OnNavigationItemSelectedListener {
	
	/**
	 * Default shared preferences: they hold the saved daily flag under "check_download" and, after
	 * a daily download message, the machine serial under "machineSN".
	 */
	private SharedPreferences defaultPrefs;
	/**
	 * Set to this activity in onCreate; used as the context for toasts and for WeldingDataFinder.
	 */
	private Context appContext;
	/**
	 * Popup for the current download. Each download start creates a new one, and onResume shows
	 * the same instance again for a resumed download.
	 */
	private ProgressDialogFragment progressFragment;
	private NavigationView navigationView;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private ImageButton weldingButton;
	private ImageButton sendMsaButton;
	private ImageButton optionalButton;
	private ImageButton downloadButton;
	private ImageButton showProtocolButton;
	private ImageButton sendProtocolButton;
	private ImageButton sendTraceAppButton;
	private ImageButton startFusionButton;
	private ImageButton fusionMonitorButton;
	private TextView downloadDescription;
	private TextView downloadMscanDescription;
	private TextView showProtocolText;
	private TextView readDescription;
	private TextView sendDescription;
	private TextView sendMscanDescription;
	private TextView traceAppDisabledText;
	private TextView sendMsaDescription;
	private TextView weldingDescription;
	private TextView downloadTitle;
	private TextView openPdfText;
	private TextView sendProtocolTitle;
	private TextView sendMsaTitle;
	private TextView machineLabel;
	/**
	 * True from the start of a download until its timer ends, setDownloadButtonsEnabled runs, or
	 * updateButtonsEnabled finds a valid protocol. While it is set, startDownload and
	 * startTopDownload ignore new requests, and closeDownloadPopup and onResume act on the popup
	 * and the timer.
	 */
	private boolean downloading = false;
	private PrefsStore prefsStore;
	private FileManager fileManager;
	/**
	 * Countdown of the download in progress. The normal download sets it at once, daily and TOP
	 * downloads one second after the request. closeDownloadPopup cancels it and onResume starts it
	 * again.
	 */
	private CountDownTimer downloadTimer;
	/**
	 * Chooses the daily paths (A00X request, daily directory, daily PDF) over the last-protocol
	 * ones. It is loaded in onCreate and written back by saveDailyFlag, and trace-app mode forces
	 * it false.
	 */
	private boolean dailyMode;
	/**
	 * Countdown started by a fusion monitor message with a non-zero time. While it is non-null,
	 * later monitor messages do not start another. It goes back to null when it finishes or when
	 * cancelPopupTimer drops it.
	 */
	private CountDownTimer popupTimer;
	/**
	 * Set by cancelPopupTimer; the countdown's onTick and onFinish set it back to false.
	 */
	private boolean timerCancelled = false;
	/**
	 * Percentage shown during a TOP download: capped at 99 while the timer ticks and set to 100 in
	 * onFinish. It is static, so it keeps its value across instances of this activity.
	 */
	public static int downloadPercent;
	/**
	 * Dismissed when an <A00F> message arrives, but only if it is currently added to a fragment
	 * manager.
	 */
	TtDialogFragment downloadDialog = new TtDialogFragment();
	/**
	 * Three-second countdown started after a daily download stalls; its end re-enables the
	 * download buttons. setDownloadButtonsEnabled cancels it first, so any later call cancels one
	 * still pending.
	 */
	private CountDownTimer warningTimer;
	/**
	 * Makes the first tick of a daily download report 0 progress; that tick clears it.
	 */
	private boolean reset;
	/**
	 * Progress value of each daily-download tick, one entry per second, used to spot a stalled
	 * transfer.
	 */
	private ArrayList<Integer> progressHistory;
	/**
	 * Position of the next entry in progressHistory.
	 */
	private int index;

	/**
	 * Last reported connection state. It is static so it outlives a recreated activity, and it
	 * stays STATE_NULL until the first report. It decides whether the download-before-welding
	 * dialog may start a download, and onStart replays it in trace-app mode.
	 */
	private static ConnectionState bluetoothState = ConnectionState.STATE_NULL;
	/**
	 * TOP download step counter: it starts at 4 and grows by 4 each tick. Divided by the rounded
	 * packet count, it gives percentDone.
	 */
	private double percentStep;
	private double percentDone;
	/**
	 * Daily download progress in percent, rounded down to a multiple of 5 and capped at 99.
	 */
	private int progress;


	/**
	 * Joins the root path, a slash, the file prefix and the given extension, so ".TOP" gives "/" +
	 * prefix + ".TOP" after the root. sendMultiProtocols uses it for each zip it builds.
	 */
	private String buildProtocolPath(String extension) {
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append(fileManager.getRootPath())
				.append("/")
				.append(fileManager.getFilePrefix())
				.append(extension);
		return pathBuilder.toString();
	}

	/**
	 * Only for machine type "TOP". It joins the saved machine model, "labelSN" and "labelWN" from
	 * the default preferences, each followed by an underscore: values M, S and W give "M_S_W_",
	 * and unset values give "___". Any other type gives an empty prefix. The result goes to
	 * SingleProtocolPdfTask.
	 */
	private String buildMachinePrefix() {
		if (prefsStore.getMachineType().equals("TOP")) {
			SharedPreferences settingsPrefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			String labelSN = settingsPrefs.getString("labelSN", "");
			String labelWN = settingsPrefs.getString("labelWN", "");
			String machineModel = settingsPrefs.getString("machineModelValue", "");
			return machineModel + "_" + labelSN + "_" + labelWN + "_";
		}
		return "";
	}

	private void restoreChangeOverSettings() {
		// The static change-over fields are emptied first, so the reads below fall back to an
		// empty string and not to values left by an earlier run.
		FusionCoolingMonitorActivityTop.pressChangeOver = "";
		FusionCoolingMonitorActivityTop.tempChangeOver = "";
		FusionCoolingMonitorActivityTop.timeChangeOver = "";
		SharedPreferences settingsPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		FusionCoolingMonitorActivityTop.pressChangeOver = settingsPrefs
				.getString("pressChangeOver", FusionCoolingMonitorActivityTop.pressChangeOver);
		FusionCoolingMonitorActivityTop.tempChangeOver = settingsPrefs
				.getString("tempChangeOver", FusionCoolingMonitorActivityTop.tempChangeOver);
		FusionCoolingMonitorActivityTop.timeChangeOver = settingsPrefs
				.getString("timeChangeOver", FusionCoolingMonitorActivityTop.timeChangeOver);
		// Stored as the press, temp and time values in that order, joined by ";". Three unset
		// values give ";;".
		prefsStore.setTopChangeOver(
				FusionCoolingMonitorActivityTop.pressChangeOver + ";" + FusionCoolingMonitorActivityTop.tempChangeOver + ";"
						+ FusionCoolingMonitorActivityTop.timeChangeOver);
		Log.i("development", "recupero " + FusionCoolingMonitorActivityTop.pressChangeOver + " " + FusionCoolingMonitorActivityTop.tempChangeOver
				+ " " + FusionCoolingMonitorActivityTop.timeChangeOver);
	}

	private void openTraceAppError() {
		// Explicit component intent to the trace app's entry activity. It carries STATUS_ERROR in
		// the "Status" extra, the same extra this screen reads when the trace app starts it.
		Intent traceIntent = new Intent();
		traceIntent.setComponent(new ComponentName("com.gfps.traceapp", "com.gfps.traceapp.EntryMscanActivity"));
		traceIntent.putExtra("Status", WeldStatus.STATUS_ERROR.toString());
		startActivity(traceIntent);
	}

	/**
	 * Looks up every widget on the post_processing layout. onStart calls it each time because
	 * onStop nulls these fields. optionalButton is not looked up here, so it stays null and
	 * setFusionButtonsEnabled skips it.
	 */
	private void bindViews() {
		navigationView = findViewById(R.id.nav_view_pp);
		machineLabel = findViewById(R.id.appication_machine);
		weldingButton = findViewById(R.id.buttonWelding);
		sendMsaButton = findViewById(R.id.buttonSendToMSA);
		sendMsaTitle = findViewById(R.id.text_Welding_SendToMSA);
		sendMsaDescription = findViewById(R.id.description_Welding_SendToMSA);
		weldingDescription = findViewById(R.id.mscan_weld_description);
		traceAppDisabledText = findViewById(R.id.text_TraceAppDisabled_StartFusion);
		downloadTitle = findViewById(R.id.textDownloadProtocol);
		downloadDescription = findViewById(R.id.description_download_protocol);
		downloadMscanDescription = findViewById(R.id.mscan_download_description);
		downloadButton = findViewById(R.id.buttonDownloadProtocol);
		startFusionButton = findViewById(R.id.buttonStartFusion);
		showProtocolButton = findViewById(R.id.buttonShowProtocol);
		sendProtocolButton = findViewById(R.id.buttonSendProtocol);
		fusionMonitorButton = findViewById(R.id.buttonFusionMonitorDisabled);
		openPdfText = findViewById(R.id.text_ShowProtocol_SendProtocolsTraceApp);
		showProtocolText = findViewById(R.id.text_show_protocol);
		readDescription = findViewById(R.id.mscan_read_description);
		sendTraceAppButton = findViewById(R.id.buttonSendProtocolTraceApp);
		sendDescription = findViewById(R.id.text_send_description);
		sendProtocolTitle = findViewById(R.id.textSendProtocol);
		sendMscanDescription = findViewById(R.id.mscan_send_description);
	}

	private void startActivityOrWarn(Intent intent) {
		// Any exception from startActivity, such as no app that can handle the intent, is logged
		// and reported with a toast instead of propagating.
		try {
			startActivity(intent);
		} catch (Exception e) {
			getLogger().logInfo("showPDF" + e.getMessage());
			Toast.makeText(this, R.string.no_apps_available, Toast.LENGTH_LONG).show();
		}
	}

	private void onWeldingButtonClicked() {
		// In daily mode the user is first told that welding leaves daily mode; otherwise the
		// barcode reader opens directly. onNewMessage also calls this after an <A00F> message.
		if (dailyMode) showDailyWeldingDialog();
		else startBarcodeScanner();
	}

	private void showDailyWeldingDialog() {
		// The dialog can't be cancelled and has a single button. The only way out clears
		// dailyMode, saves the change to "check_download" and opens the barcode reader.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setCancelable(false);
		builder.setNeutralButton(R.string.positiveMessage,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dailyMode = false;
						saveDailyFlag(dailyMode);
						startBarcodeScanner();
					}
				});
		builder.setMessage(R.string.welding_daily);
		builder.create().show();
	}

	private boolean isScanAppInstalled(Context context) {
		// getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
		// return means it is installed.
		PackageManager packageManager = context.getPackageManager();
		String packageName = "eu.ralvoza.readServiceApp";
		try {
			packageManager.getPackageInfo(packageName, 0);
			Log.i("development", "installato");
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("development", "NON installato");}
		return false;
	}

	private void showDownloadBeforeWeldingDialog(final View view) {
		// Shown by the TOP layout when no latest welding data is found. "Download" starts
		// downloadProtocol only when the static bluetoothState is STATE_CONNECTED and otherwise
		// shows a toast. The other button opens the Smartable screen without downloading.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setMessage("Before starting a new welding, remember to download the last fusion record");
		builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
			if (bluetoothState == ConnectionState.STATE_CONNECTED) PostProcessingActivity.this.downloadProtocol(view);
			else {
				Toast.makeText(PostProcessingActivity.this, "Connect with the TOP machine before to start the download", Toast.LENGTH_LONG).show();
			}
		}});
		builder.setNegativeButton("Proceed without downloading", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
			PostProcessingActivity.this.openSmartable();
		}});
		builder.create().show();
	}

	private void showSendProtocolDialog(final View view) {
		// Offers two ways to send. The negative button shares the last protocol through
		// sendProtocol; the positive one zips and shares every stored protocol directory through
		// sendMultiProtocols.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setNegativeButton(R.string.send_last_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) { PostProcessingActivity.this.sendProtocol(view); }
		});
		builder.setPositiveButton(R.string.daily_button, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
			PostProcessingActivity.this.sendMultiProtocols(view);
		}});
		builder.setMessage(R.string.post_processing_send_last);
		builder.create().show();
	}

	private void openSmartable() {
		// The standalone flag is false when the screen is opened from the welding flow; the
		// navigation drawer opens the same screen with true.
		Intent intent = new Intent(getApplicationContext(), SmartableActivityTOP.class);
		intent.putExtra("FLAG_SMARTABLE_STANDALONE", false);
		startActivity(intent);
	}

	private void startBarcodeReader() {
		// Starts a scan through the ZXing IntentIntegrator, with a capture activity that follows
		// the device orientation and no beep. The result comes back in onActivityResult under
		// IntentIntegrator.REQUEST_CODE.
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
		integrator.setPrompt(getString(R.string.barcode_reader));
		integrator.setBeepEnabled(false);
		integrator.setOrientationLocked(false);
		integrator.initiateScan();
	}

	private void showReadProtocolDialog(final View view) {
		// Lets the user choose between opening the protocol PDF through showProtocol (negative
		// button) and viewing the fusion pictures in CheckFusionPicturesActivity (positive
		// button).
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setNegativeButton(R.string.read_pdf,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PostProcessingActivity.this.showProtocol(view);
					}
				});
		builder.setPositiveButton(R.string.watch_photo,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(PostProcessingActivity.this.getApplicationContext(), CheckFusionPicturesActivity.class);
				PostProcessingActivity.this.startActivity(intent);
			}
		});
		builder.setMessage(R.string.read_watch_message);
		builder.create().show();
	}

	/**
	 * Wires the CNC buttons. Both branches send downloads to downloadProtocol and differ in icon,
	 * text and the show and send actions. Normal mode asks through dialogs; daily mode opens the
	 * daily PDF directly and sends through SelectProtocolsActivity.
	 */
	private void setupCncLayout() {
		this.weldingButton.setVisibility(View.VISIBLE);
		this.weldingButton.setEnabled(true);
		this.weldingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { onWeldingButtonClicked(); }
		});
		if (!this.dailyMode) {
			this.downloadButton.setVisibility(View.VISIBLE);
			this.downloadButton.setImageResource(R.drawable.download_protocol_button_states);
			this.downloadButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PostProcessingActivity.this.downloadProtocol(v);
				}
			});
			this.downloadDescription.setText(R.string.post_processing_download_description);
			this.showProtocolButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PostProcessingActivity.this.showReadProtocolDialog(v);
				}
			});
			this.sendProtocolButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showSendProtocolDialog(v);
				}
			});
		} else {
			this.downloadButton.setVisibility(View.VISIBLE);
			this.downloadButton.setImageResource(R.drawable.download_daily_protocol_button_states);
			this.downloadButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PostProcessingActivity.this.downloadProtocol(v);
				}
			});
			this.downloadDescription.setText(R.string.post_processing_download_daily_description);
			this.showProtocolButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PostProcessingActivity.this.showProtocol(v);
				}
			});
			this.sendProtocolButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					 // The stored CNC multiple-protocols string must be longer than one character.
					 // An empty or one-character value counts as no protocol and only shows a
					 // toast.
					 if(prefsStore.getMultipleProtocolsCnc().length() > 1) {
						 Log.i("development", "2-pref "+ prefsStore.getMultipleProtocols().length());
						 Intent intent = new Intent(getApplicationContext(), SelectProtocolsActivity.class);
						 startActivity(intent); }
					else { 
						Toast.makeText(appContext, R.string.alert_missing_protocol, Toast.LENGTH_LONG).show(); }
				}
			});
		}
	}

	/**
	 * Builds the same layout as setupCncLayout for an MSA machine, with two differences: normal
	 * mode hides the trace-app-disabled text, and daily mode checks the A00X multiple-protocols
	 * string.
	 */
	private void setupMsaLayout() {
		this.weldingButton.setVisibility(View.VISIBLE);
		this.weldingButton.setEnabled(true);
		this.weldingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("development", "premo welding");
				PostProcessingActivity.this.onWeldingButtonClicked();
			}
		});
		if (!this.dailyMode) {
			this.traceAppDisabledText.setVisibility(View.GONE);
			this.downloadButton.setVisibility(View.VISIBLE);
			this.downloadButton.setImageResource(R.drawable.download_protocol_button_states);
			this.downloadButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PostProcessingActivity.this.downloadProtocol(v);
				}
			});
			this.downloadDescription.setText(R.string.post_processing_download_description);
			this.showProtocolButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PostProcessingActivity.this.showReadProtocolDialog(v);
				}
			});
			this.sendProtocolButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showSendProtocolDialog(v);
				}
			});
		} else {
			this.weldingButton.setVisibility(View.VISIBLE);
			this.weldingButton.setEnabled(true);
			this.downloadButton.setVisibility(View.VISIBLE);
			this.downloadButton.setImageResource(R.drawable.download_daily_protocol_button_states);
			this.downloadButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PostProcessingActivity.this.downloadProtocol(v);
				}
			});
			this.downloadDescription.setText(R.string.set_A002);
			this.showProtocolButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PostProcessingActivity.this.showProtocol(v);
				}
			});
			this.sendProtocolButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Same rule as for CNC: more than one character of stored A00X data is needed
					// to open the selection screen.
					if (prefsStore.getMultipleProtocols().length() > 1) {
						Log.i("development", "getDailyProtocolsForMultipleChoice lunghezza " + prefsStore.getMultipleProtocols().length());
						Log.i("development", "getDailyProtocolsForMultipleChoice " + prefsStore.getMultipleProtocols());
						Intent intent = new Intent(getApplicationContext(), SelectProtocolsActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(appContext, getString(R.string.alert_missing_protocol), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	/**
	 * TOP has no daily branch, so dailyMode is not read here. On each click the welding button
	 * asks WeldingDataFinder whether the latest welding exists. If it doesn't, the user is
	 * reminded to download first; otherwise the Smartable screen opens. Downloads go through
	 * downloadProtocolTOP.
	 */
	private void setupTopLayout() {
		this.weldingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Boolean hasLatestWelding = new WeldingDataFinder().hasLatestWelding(PostProcessingActivity.this.fileManager, appContext, false);
				if (!hasLatestWelding) {
					PostProcessingActivity.this.showDownloadBeforeWeldingDialog(v);
				} else {
					PostProcessingActivity.this.openSmartable();
				}
			}
		});
		this.downloadButton.setVisibility(View.VISIBLE);
		this.downloadButton.setImageResource(R.drawable.download_protocol_button_states);
		this.downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PostProcessingActivity.this.downloadProtocolTOP(v);
			}
		});
		this.downloadDescription.setText(R.string.post_processing_download_description);
		this.showProtocolButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PostProcessingActivity.this.showReadProtocolDialog(v);
			}
		});
		this.sendProtocolButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showSendProtocolDialog(v);
			}
		});
	}

	/**
	 * Builds the layout for a launch from the trace app. The status extra chooses between two
	 * layouts. In the CNC layout the send button sends operator and job code, and the second
	 * button row is hidden. In the MSA layout the buttons send the stop and start codes. Both then
	 * relabel the download slot as start-fusion, hide the show and send protocol buttons, and show
	 * the fusion monitor and trace-app buttons.
	 */
	private void setupTraceAppLayout() {
		Log.i("traceapp_", "setActivityToTraceApp");
		if (getResources().getBoolean(R.bool.app_MScAN)) setupMscanLayout();
		String status = getIntent().getStringExtra("Status");
		this.openPdfText.setText(R.string.post_processing_fusion_monitor);
		if (status.equals(WeldStatus.STATUS_WELDING_CNC.toString()) || status.equals(WeldStatus.STATUS_PROTOCOL_CNC.toString())) {
			// Both CNC statuses also store "CNC" as the machine type, so later reads of the
			// machine type see CNC.
			this.prefsStore.setMachineType("CNC");
			this.weldingDescription.setText(R.string.post_processing_welding_tt_description_CNC);
			this.weldingButton.setVisibility(View.GONE);
			this.sendMsaButton.setVisibility(View.VISIBLE);
			this.sendMsaButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PostProcessingActivity.this.sendCncOperatorAndJob();
				}
			});
			this.sendTraceAppButton.setVisibility(View.VISIBLE);
			this.sendTraceAppButton.setImageResource(R.drawable.trace_app_e);
			// Enabled only when the trace app asked for the protocol, not for a welding.
			this.sendTraceAppButton.setEnabled(prefsStore.isTraceAppModeProtocol());
			this.sendMsaTitle.setText(R.string.post_processing_send_last);
			this.sendMsaDescription.setText(R.string.post_processing_welding_tt_description_CNC);
			this.downloadButton.setVisibility(View.GONE);
			this.startFusionButton.setVisibility(View.VISIBLE);
			this.startFusionButton.setImageResource(R.drawable.start_fusion_d);
			LinearLayout secondRow = findViewById(R.id.llSecondRow);
			LinearLayout secondRowSeparator = findViewById(R.id.llSecondRowSeparator);
			secondRow.setVisibility(View.GONE);
			secondRowSeparator.setVisibility(View.GONE);
		} else {
			prefsStore.setMachineType("MSA");
			this.weldingButton.setVisibility(View.GONE);
			this.sendMsaButton.setVisibility(View.VISIBLE);
			this.sendMsaButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PostProcessingActivity.this.sendStopCode();
				}
			});
			this.sendMsaTitle.setText(R.string.post_processing_send_last);
			this.sendMsaDescription.setText(R.string.post_processing_welding_tt_description);
			this.downloadButton.setVisibility(View.GONE);
			this.startFusionButton.setVisibility(View.VISIBLE);
			this.startFusionButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PostProcessingActivity.this.sendStartCode();
				}
			});
		}
		this.downloadTitle.setText(R.string.post_processing_start_fusion);
		this.downloadDescription.setText(R.string.post_processing_send_MSA);
		this.showProtocolButton.setVisibility(View.GONE);
		this.fusionMonitorButton.setVisibility(View.VISIBLE);
		this.fusionMonitorButton.setImageResource(R.drawable.fusion_monitor_d);
		this.showProtocolText.setText(R.string.post_processing_fusion_monitor_description);
		this.sendProtocolButton.setVisibility(View.GONE);
		this.sendTraceAppButton.setVisibility(View.VISIBLE);
		this.sendTraceAppButton.setOnClickListener(new View.OnClickListener() {
			// Each tap shows a new dialog that can't be cancelled and starts the same download as
			// the normal download button.
			public void onClick(View v) {
				DialogFragment traceAppDownloadDialog = new TtDialogFragment();
				traceAppDownloadDialog.show(PostProcessingActivity.this.getSupportFragmentManager(), "download_dialog_tt");
				traceAppDownloadDialog.setCancelable(false);
				PostProcessingActivity.this.startDownload();
			}
		});
		this.sendProtocolTitle.setText(R.string.post_processing_track_trace);
		this.sendDescription.setText(R.string.post_processing_track_trace_description);
	}
	/**
	 * Persists the daily flag under "check_download". apply writes asynchronously, and onCreate
	 * reads the key when the intent has no explicit option.
	 */
	private void saveDailyFlag(boolean daily) {
		SharedPreferences.Editor editor = defaultPrefs.edit();
		editor.putBoolean("check_download", daily);
		editor.apply();
	}

	/**
	 * Routes menu taps to onNavigationItemSelected and makes the close button in the drawer header
	 * close the drawers.
	 */
	private void setupNavigation() {
		this.navigationView.setNavigationItemSelectedListener(this);
		((ImageButton) this.navigationView.getHeaderView(0).findViewById(R.id.nav_header_close))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PostProcessingActivity.this.drawerLayout.closeDrawers();
					}
				});
	}

	/**
	 * Default titles and descriptions outside trace-app mode; setupTraceAppLayout writes its own
	 * texts into several of the same views.
	 */
	private void setupDefaultTexts() {
		this.sendMsaDescription.setText(R.string.post_processing_welding_description);
		this.sendMsaTitle.setText(R.string.post_processing_welding);
		this.downloadTitle.setText(R.string.post_processing_download);
		this.openPdfText.setText(R.string.post_processing_open_pdf);
		this.showProtocolText.setText(R.string.post_processing_show_description);
		this.sendProtocolTitle.setText(R.string.post_processing_send_last);
		this.sendDescription.setText(R.string.post_processing_send_description);
	}

	/**
	 * Used when the trace app asks only for the protocol, so sending to the machine and starting a
	 * fusion are blocked.
	 */
	private void disableSendButtons() {
		this.sendMsaButton.setEnabled(false);
		this.startFusionButton.setEnabled(false);
	}

	/**
	 * Acts only when the app_MScAN flag is set and a shell can run. It imports the profile through
	 * importDatawedgeProfile and makes the returned file readable and writable by all with chmod
	 * 666. An IOException is only logged. Only the MSA layout setup calls it.
	 */
	private void makeDataFilesReadable() {
		if (!getResources().getBoolean(R.bool.app_MScAN)) return;
		if (RuntimeEnvironment.canRunShell()) {
			try {
				String dwProfile = this.fileManager.importDatawedgeProfile();
				Runtime.getRuntime().exec(new String[]{"chmod", "666", dwProfile});
			} catch (IOException e) {
				getLogger().logInfo("problems on importing dw profile " + e.getMessage());
			}
		}
	}

	/**
	 * The file is copied first and then looked up in the cache directory under the same name; if
	 * it is not there, nothing opens. The cached copy is shared as a content URI through the app's
	 * FileProvider authority, with read permission granted to the viewer.
	 */
	private void openPdfWithProvider(String fileName, File fileInput) {
		this.fileManager.copyFile(fileName, fileInput);
		Log.i("pdf", "fileName " + fileName + "/ fileInput " + fileInput);
		File pdfFile = new File(getCacheDir(), fileName);
		if (pdfFile.exists()) {
			Uri pdfFileUri = FileProvider.getUriForFile(this, "eu.ralvoza.mobiscan.provider", pdfFile);
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(pdfFileUri);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityOrWarn(intent);
		}
	}

	/**
	 * Information dialog only; its button has no action.
	 */
	private void showControlDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setPositiveButton(R.string.positiveMessage,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.setMessage(R.string.controlDataXml);
		builder.create().show();
	}

	/**
	 * Used below Android M. It builds a plain file URI from the app files directory and the file
	 * name alone, typed as PDF. The current page is reset to 0 before the viewer starts, and a
	 * failure is logged and shown as a toast.
	 */
	private void openPdfFromFiles(String fileName) {
		File pdfFile = new File(getApplicationContext().getFilesDir().getAbsolutePath(), fileName);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
		try {
			prefsStore.setCurrentPage(0);
			startActivity(intent);
		} catch (Exception e) {
			getLogger().logException(e);
			Toast.makeText(getApplicationContext(), R.string.no_apps_available, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns true only if a popup countdown existed and was cancelled here. It is dropped, so the
	 * next fusion message starts a new one.
	 */
	private boolean cancelPopupTimer() {
		if (this.popupTimer != null) {
			this.timerCancelled = true;
			this.popupTimer.cancel();
			this.popupTimer = null;
			return true;
		}
		return false;
	}

	/**
	 * Handles the request in the "Status" extra after onStart has set trace-app mode. It locks the
	 * drawer closed and labels the toolbar. A protocol status turns on protocol mode and blocks
	 * sending. A welding status parses the EXTRA_TEXT data and returns on success. The CNC
	 * statuses are checked in a separate chain below, which an MSA status never matches.
	 */
	private void startupFromTraceApp() {
		Log.i("traceapp_", "startupFromTraceApp");
		this.drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.gf_white));
		if (getResources().getBoolean(R.bool.app_MScAN) && this.prefsStore.isTraceAppMode()) {
			this.machineLabel.setText("MScAn-Track&Trace");
		} else if(this.prefsStore.isTraceAppMode()){
			this.machineLabel.setText("WeldinAir-Track&Trace");
		}
		this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		String statusIntent = getIntent().getStringExtra("Status");
		// STATUS_PROTOCOL: the trace app wants the last protocol, so the screen stays in protocol
		// mode and the send and start buttons are disabled.
		if (statusIntent.equals(WeldStatus.STATUS_PROTOCOL.toString())) {
			Log.i("traceapp_", "MSA protocol");
			this.prefsStore.setTraceAppModeProtocol(true);
			disableSendButtons();
		} else if (statusIntent.equals(WeldStatus.STATUS_WELDING.toString())) {
			Log.i("traceapp_", "MSA welding");
			// The extra text is URL-decoded before parsing, and a successful parse returns at
			// once. A missing or empty text, a parse failure or an empty QR code falls through to
			// handleTraceAppError, which reports an error to the trace app and calls
			// closeActivity.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("android.intent.extra.TEXT"))) {
				String extraIntentStr = getIntent().getStringExtra("android.intent.extra.TEXT");
				Log.i("traceapp_", "leggo " + extraIntentStr);
				try {
					// URL-decoding turns %-escapes into characters and "+" into spaces, so
					// "a%3Cb%3E+c" becomes "a<b> c".
					extraIntentStr = URLDecoder.decode(extraIntentStr, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.i("traceapp", "afterDecode " + extraIntentStr);
				if(!extraIntentStr.equals("")) {
				try {
					// The titleID extra is saved as the file name ID before parsing, because
					// TagParser is given getFileNameId.
					this.prefsStore.setFileNameId(getIntent().getStringExtra("titleID"));
					Log.i("traceapp_", "2) getUnitaryID " + this.prefsStore.getFileNameId());
						executeTraceAppWelding(extraIntentStr);
						// A welding request leaves protocol mode off, so the send and start
						// buttons can be enabled once a connection exists.
						this.prefsStore.setTraceAppModeProtocol(false);
						return;
					} catch(Exception e1) {
						Log.i("traceapp_", "catch executeTraceAppWelding " + e1);
					}
				}
				else{
					Log.i("traceapp_", "MSA nulla da leggere");
				}
			}
			else{
				Log.i("traceapp_", "non ci sono EXTRA");
			}
			handleTraceAppError();
		}
		if (statusIntent.equals(WeldStatus.STATUS_PROTOCOL_CNC.toString())) {
			// CNC protocol: stores the titleID as the file name ID, then behaves like the MSA
			// protocol case.
			this.prefsStore.setFileNameId(getIntent().getStringExtra("titleID"));
			Log.i("traceapp_", "WELDING CNC");
			Log.i("traceapp_", "unitary ID " + this.prefsStore.getFileNameId());
			this.prefsStore.setTraceAppModeProtocol(true);
			disableSendButtons();
		} else if (statusIntent.equals(WeldStatus.STATUS_WELDING_CNC.toString())) {
			Log.i("traceapp_", "Welding CNC");
			prefsStore.setMachineType("CNC");
			// Unlike the MSA welding case, the CNC text is not URL-decoded, and
			// executeTraceAppWeldingCnc has no QR code check. A missing or empty text leads to the
			// error report.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("android.intent.extra.TEXT"))) {
				String extraIntentStr = getIntent().getStringExtra("android.intent.extra.TEXT");
				Log.i("traceapp_", "leggo " + extraIntentStr);
				if(!extraIntentStr.equals("")) {
					try {
						this.prefsStore.setFileNameId(getIntent().getStringExtra("titleID"));
						Log.i("traceapp_", "2) getUnitaryID " + this.prefsStore.getFileNameId());
						executeTraceAppWeldingCnc(extraIntentStr);
						this.prefsStore.setTraceAppModeProtocol(false);
						return;
					} catch(Exception e1) {
						Log.i("traceapp_", "catch executeTraceAppWelding " + e1);
					}
				}
				else{
					Log.i("traceapp_", "CNC nulla da leggere");
				}
			}
			else {
				Log.i("traceapp_", "CNC nulla da leggere");
			}
			handleTraceAppError();
		}
	}

	/**
	 * When the camera permission is missing it is requested with request code 100. The scanner
	 * starts here only when the permission is already granted.
	 */
	private void checkCameraPermission() {
		if (checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[]{"android.permission.CAMERA"}, 100);
		 else startBarcodeReader();
	}

	/**
	 * The dialog can't be cancelled. Its only button stops the Bluetooth service, resets the
	 * current page in trace-app mode and ends the task. The message names the device's
	 * manufacturer and model from Build.
	 */
	private void showUnsupportedDeviceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				bluetoothService.stopSelf();
				if (PostProcessingActivity.this.prefsStore.isTraceAppMode()) {PostProcessingActivity.this.prefsStore.setCurrentPage(0);
				}
				Log.i("development", "checkModelForMscan");
				PostProcessingActivity.this.finishAndRemoveTask();
			}
		});
		builder.setCancelable(false);
		builder.setTitle("WARNING");
		builder.setMessage("MScAn is supported only on TC25. Current device is " + Build.MANUFACTURER + " " + Build.MODEL);
		builder.create().show();
	}


	/**
	 * Stops only a daily download in progress, through setDownloadButtonsEnabled(false), which
	 * disables the download and trace-app buttons and clears downloading.
	 */
	private void cancelDownloadIfPending() {
		if (this.downloading) {if (this.dailyMode) this.setDownloadButtonsEnabled(Boolean.FALSE);
		}
	}

	/**
	 * This acts only while downloading. A daily or TOP download sets downloadTimer only a second
	 * after its request.
	 */
	private void closeDownloadPopup() {
		if (this.downloading) {
			Log.i("timer", "entro in closePopup");
			this.progressFragment.dismiss();
			if (this.downloadTimer != null) this.downloadTimer.cancel();
		}
	}

	// A paired device named "S156K..." marks a USA machine
	private String detectMachineType(String defaultType) {
		// Trimmed names are checked in bond-set order and the first match wins. With no bonded
		// devices, or no match, the given type is returned unchanged.
		Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		if (pairedDevices.size() > 0) {
			String model = "USA";
		for (BluetoothDevice device : pairedDevices) {
			if (device.getName().trim().startsWith("S156K"))return model;
		}
		}
		return defaultType;
	}

	/**
	 * The date and time IDs come from one Date, so they always agree: six digits each, in yyMMdd
	 * and HHmmss form. fileManager is then asked to create the dated welding directory for them.
	 */
	private void stampCurrentDateTime() {
		Date now = new Date();
		this.prefsStore.setIdDate(new SimpleDateFormat("yyMMdd").format(now));
		this.prefsStore.setIdTime(new SimpleDateFormat("HHmmss").format(now));
		this.fileManager.createDatedWeldingDirectory();
	}

	/**
	 * Writes every listed file into one zip at zipFilePath. Each entry is named by the text after
	 * the last slash, so directories are flattened. Data is copied in 1024-byte blocks. Any
	 * exception is logged and the method returns normally.
	 */
	private void zipFiles(String[] files, String zipFilePath) {
		try {
			int BUFFERSIZE = 1024;
			byte[] data = new byte[BUFFERSIZE];
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFilePath)));
			for (int i = 0; i < files.length; i++) {
				FileInputStream fi = new FileInputStream(files[i]);
				BufferedInputStream origin = new BufferedInputStream(fi, BUFFERSIZE);
				ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;
				while ((count = origin.read(data, 0, BUFFERSIZE)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
			out.flush();
			out .close();
		} catch (Exception e) {
			Log.i("pdf", "catch createZipFile");
			e.printStackTrace();
		}
	}

	/**
	 * Stores the code value in the next slot of errorMessages and advances errorCount.
	 * executeTraceAppWelding calls clearMessages before it adds codes.
	 */
	private void addBarcodeData(BarcodeData result, ScanCodeType type) {
		errorMessages[errorCount] = result.getValue();
		errorCount++;
	}

	/**
	 * Handles a <Wn> fusion monitor message outside trace-app mode. The fusion buttons are
	 * disabled first, then the TIME_VALUE element gives the remaining seconds. Zero re-enables the
	 * buttons and drops any countdown; a non-zero time starts a countdown unless one already runs.
	 * A parse or number error is only logged, and the buttons stay disabled until a later message.
	 */
	private void handleWnMessage(String inputMsg) {
		try {
			setFusionButtonsEnabled(Boolean.FALSE);
			String currentTagValue = getElementText(parseCt2Xml(inputMsg),
						this.getResources().getString(R.string.TIME_VALUE)).trim();
					int seconds = Integer.parseInt(currentTagValue);
					if (seconds == 0) {
						setFusionButtonsEnabled(Boolean.TRUE);
						cancelPopupTimer();
						return;
					} else if (this.popupTimer != null) return;
					// The countdown lasts the reported time plus one second and ticks every
					// second, so a value of 30 gives 31000 ms. seconds * 1000 is int arithmetic and
					// must fit in an int. While a countdown exists, later messages return above
					// and do not restart it.
					popupTimer = new CountDownTimer((seconds * 1000) + 1000, 1000) {
						public void onTick(long millisUntilFinished) {
							// Ticks only clear timerCancelled; the buttons change in onFinish.
							if (PostProcessingActivity.this.timerCancelled) timerCancelled = false;
						}

						public void onFinish() {
							if (PostProcessingActivity.this.timerCancelled) timerCancelled = false;
							setFusionButtonsEnabled(Boolean.TRUE);
							popupTimer = null;
						}
					};
					popupTimer.start();
		} catch (Exception e) {
			Log.e("PostProcessingActivity", "getBluetoothMessage: FUSION");
		}
	}

	/**
	 * Needs storage permission; otherwise a dialog points to the authorization settings. New date
	 * and time IDs are stamped before the reader opens, so each welding starts with its own IDs.
	 * The reader class follows the app_MScAN flag.
	 */
	private void startBarcodeScanner() {
		if (this.hasStoragePermission()) {
			this.prefsStore.setCurrentPage(0);
			this.stampCurrentDateTime();
			Intent intent = !this.getResources().getBoolean(R.bool.app_MScAN) ? new Intent(this.getApplicationContext(), BarcodeReaderActivityWeldinair.class) : new Intent(this.getApplicationContext(), BarcodeReaderActivityMscan.class);
			this.startActivity(intent);
		} else {
			showPermissionDialog("Go to AUTHORIZATION and enable MEMORY");
		}
	}

	/**
	 * CNC counterpart of handleWnMessage for <Wa> messages. The time comes from the TIME_CNC
	 * element, and besides a zero time, a <B003> tag in the same message also ends the wait.
	 */
	private void handleCncMonitorMessage(String msg) {
		Log.i("development", "Controllo stato icone:" + msg);
		try {
			setFusionButtonsEnabled(Boolean.FALSE);
			String currentTagValue = getElementText(parseCncXml(msg),
					this.getResources().getString(R.string.TIME_CNC)).trim();
			int seconds = Integer.parseInt(currentTagValue);
			if (seconds == 0) {
				setFusionButtonsEnabled(Boolean.TRUE);
				cancelPopupTimer();
				return;
				}
			 else if (msg.indexOf("<B003>") != -1) {
				Log.i("development", "Riabilito icona Welding per CNC");
				setFusionButtonsEnabled(Boolean.TRUE);
				cancelPopupTimer();
				return;
			} else {
				if (this.popupTimer != null) {return;}
				// Same duration rule as handleWnMessage: a time of 12 gives 13000 ms. The cast to
				// long happens after the int arithmetic.
				this.popupTimer = new CountDownTimer((long) (((seconds * 1000) + 1000)), 1000) {

					public void onTick(long millisUntilFinished) {
						if (PostProcessingActivity.this.timerCancelled) timerCancelled = false;}

					public void onFinish() {
						if (PostProcessingActivity.this.timerCancelled) timerCancelled = false;
						setFusionButtonsEnabled(Boolean.TRUE);
						popupTimer = null;
					}
				};
				this.popupTimer.start();
			}
		} catch (Exception e) {
			Log.e("PostProcessingActivity", "getBluetoothMessage: FUSION");
		}

	}

	/**
	 * checkSelfPermission returns 0, which is PERMISSION_GRANTED, when the permission is held.
	 */
	private boolean hasStoragePermission() {
		int perm = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
		return perm == 0;
	}

	/**
	 * Hides the general description texts and shows the Mscan description views; in trace-app mode
	 * these get the trace-app wording. onStart calls it when app_MScAN is set, and
	 * setupTraceAppLayout calls it again in trace-app mode.
	 */
	private void setupMscanLayout() {
		sendMsaDescription.setVisibility(View.GONE);
		downloadDescription.setVisibility(View.GONE);
		showProtocolText.setVisibility(View.GONE);
		sendDescription.setVisibility(View.GONE);
		weldingDescription.setVisibility(View.VISIBLE);
		downloadMscanDescription.setVisibility(View.VISIBLE);
		readDescription.setVisibility(View.VISIBLE);
		sendMscanDescription.setVisibility(View.VISIBLE);
		if (prefsStore.isTraceAppMode()) {
		weldingDescription.setText(R.string.post_processing_welding_tt_description);
		downloadMscanDescription.setText(R.string.post_processing_send_MSA);
		readDescription.setText(R.string.post_processing_fusion_monitor_description);
		sendMscanDescription.setText(R.string.post_processing_track_trace_description);
		}
	}
	/**
	 * Clears the root directory first. In normal mode it then looks for the welding directory
	 * named like the time ID without its first character, so "/123456" matches "123456", and
	 * returns true when that directory holds a PDF. Daily mode only needs any daily PDF. An
	 * exception is logged and gives false.
	 */
	public Boolean hasValidProtocol() {
	try {
		this.fileManager.clearRootDirectory();
		if (!this.dailyMode) {
			for (File idTime : this.fileManager.getWeldingDirectoryFiles()) {
				if (this.prefsStore.getTimeId().substring(1).equals(idTime.getName())
						&& this.fileManager.getPdfFilesFor(idTime.getName()).length > 0) {
					return Boolean.TRUE;
				}
			}
		} else if (this.fileManager.getDailyPdfFiles().length > 0) {
			return Boolean.TRUE;
		}
	}
	 catch (Exception e) {
		this.getLogger().logException(e);
	}
	return Boolean.FALSE;
}

	/**
	 * Starts a normal or daily download when storage permission is held and no download runs. It
	 * disables every action button, sends A001 for the last protocol or A00X for the daily set,
	 * and shows the progress popup. Normal downloads run a fixed 20-second timer; daily downloads
	 * size their timer from the protocol count one second later.
	 */
	private void startDownload() {
	if (this.hasStoragePermission()) {
		if (!this.downloading) {
			this.downloading = true;
			this.fileManager.prepareDownload();
			if (!this.dailyMode) {
				this.downloadButton.setImageResource(R.drawable.download_protocol_button_loading);
			} else {
				this.downloadButton.setImageResource(R.drawable.download_daily_button_protocol_loading);
			}
			this.downloadButton.setEnabled(false);
			this.downloadButton.setEnabled(false);
			this.showProtocolButton.setEnabled(false);
			this.sendProtocolButton.setEnabled(false);
			this.sendTraceAppButton.setEnabled(false);
			this.startFusionButton.setEnabled(false);
			this.sendMsaButton.setEnabled(false);
			if(!this.dailyMode) {
				Log.i("development", "invio A001");
				sendMessageA001();
			}
			else{
				Log.i("development", "invio A00X");
				sendMessageA00X();
			}
			if (!this.dailyMode) {
				this.progressFragment = new ProgressDialogFragment();
				this.progressFragment.show(getSupportFragmentManager(), "download_dialog");
				this.progressFragment.setCancelable(false);
				// 20000 ms in 2000 ms steps gives about ten ticks, each moving the popup forward.
				// Once under 4 s remain with no PDF found, the popup closes and the button shows
				// the warning icon. The timer still runs to its end.
				downloadTimer = new CountDownTimer(20000, 2000) {

					public void onTick(long millisUntilFinished) {
						PostProcessingActivity.this.progressFragment.advanceProgress();
						if (millisUntilFinished < 4000 && PostProcessingActivity.this.fileManager != null && PostProcessingActivity.this.fileManager.findPdfFile() == null && PostProcessingActivity.this.downloadButton != null) {
							if (!PostProcessingActivity.this.dailyMode) {
								PostProcessingActivity.this.progressFragment.dismiss();
								PostProcessingActivity.this.downloadButton.setImageResource(R.drawable.download_protocol_button_warning);
							} else {
								PostProcessingActivity.this.progressFragment.dismiss();
								PostProcessingActivity.this.downloadButton.setImageResource(R.drawable.download_daily_protocol_button_warning);
							}
						}
					}

					// At the end flagH is cleared, and the state goes to the trace app when
					// handleProtocolState returns false. Either way the buttons are re-enabled and
					// downloading is cleared.
					public void onFinish() {
						try {
							PostProcessingActivity.this.prefsStore.setFlagH(false);
							if (!PostProcessingActivity.this.handleProtocolState(PostProcessingActivity.this.fileManager)) {
								PostProcessingActivity.this.sendStateToTraceApp();
							}
						} catch (NullPointerException e) {
							PostProcessingActivity.this.getLogger().logException(e);
						}
						PostProcessingActivity.this.setDownloadButtonsEnabled(Boolean.TRUE);
						PostProcessingActivity.this.downloading = false;
					}
				};
				downloadTimer.start();
			} else {
				Log.i("timer", "download daily");
				final SharedPreferences charsPrefs = this.getSharedPreferences("shared_chars", Context.MODE_PRIVATE);
				// Sets "calcProtocolsCNC" in the "calc_protocols_cnc" preferences before the
				// answer arrives.
				SharedPreferences.Editor editor = this.getSharedPreferences("calc_protocols_cnc", Context.MODE_PRIVATE).edit();
				editor.putBoolean("calcProtocolsCNC", true);
				editor.apply();
				// reset makes the first tick report 0. progressHistory and index start a fresh progress
				// history for the stall check below.
				this.reset = true;
				progressHistory = new ArrayList<Integer>();
				index = 0;
				progressFragment = new ProgressDialogFragment();
				progressFragment.show(getSupportFragmentManager(), "download_dialog");
				progressFragment.setCancelable(false);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						// an answer within the second has ended the download and closed the popup
						if (!downloading) return;
						int _numberOfProtocols = charsPrefs.getInt("sharedNumberOfProtocols", 0);
						Log.i("timer", "_numberOfProtocols " + _numberOfProtocols);
						int _get_numberOfProtocols = charsPrefs.getInt("sharedNumberOfProtocols", 0);
						int _numberOfProtocols_ = _numberOfProtocols;
						if(getResources().getBoolean(R.bool.app_MScAN) && _numberOfProtocols_ == 0) _numberOfProtocols_ = 50;
						// The timer lasts 15 s plus 9 s per protocol, so 3 protocols give 15000 +
						// 27000 = 42000 ms. When the app_MScAN flag is set and the count is 0, 50
						// protocols are assumed, giving 465000 ms.
						int _timerForDownload = 15000 + (_numberOfProtocols_ * 9000);
						Log.i("timer", "timerForDownload " + _timerForDownload);
						downloadTimer = new CountDownTimer(_timerForDownload, 1000) {
							public void onTick(long millisUntilFinished) {
								int _saveTotalInitialByte = charsPrefs.getInt("sharedInitialByte", 0);
								int _getProgressChar = charsPrefs.getInt("sharedChars", 0);
								Log.i("timer", "_saveTotalInitialByte " + _saveTotalInitialByte + "_getProgressChar " + _getProgressChar);
								// Share of bytes received: 300 of 1200 gives 25. With an initial
								// byte count of 0, the double division yields NaN or infinity. The
								// cast turns these into 0 or Integer.MAX_VALUE, which become 0 or
								// 99 after the cap.
								progress = (int) (((double) _getProgressChar / (double) _saveTotalInitialByte) * 100);
								// progress/5 is integer division, so the value is rounded down to
								// a multiple of 5: 37 becomes 35.
								progress=Math.round((progress/5))*5;
								if (progress > 99) progress = 99;
								if (reset) {progress=0; reset=false;}
								// index always equals progressHistory.size() here, so this appends.
								progressHistory.add(index, progress);
								// progress unchanged for 15 ticks means the transfer is stuck
								if(progressHistory.size()>15 && progressHistory.get(index).equals(progressHistory.get(index-15))) {
									Log.i("timer", "timer bloccato da 15 secondi, chiudo tutto");
									// closeDownloadPopup cancels downloadTimer, so the stall
									// handling runs once. The warning timer then re-enables the
									// buttons after 3 s.
									closeDownloadPopup();
									downloadButton.setImageResource(R.drawable.download_daily_protocol_button_warning);
									warningTimer = new CountDownTimer(3000, 1000) {
										public void onTick(long millisUntilFinished) {}
										public void onFinish() {
											setDownloadButtonsEnabled(Boolean.TRUE);
										}
									};
									warningTimer.start();
								}
								index++;
								progressFragment.updateProgress(progress, _get_numberOfProtocols, false);
								// In the last second, a download that produced no PDF shows the
								// warning icon.
								if (millisUntilFinished < 1000) {
									if (fileManager != null && fileManager.findPdfFile() == null && downloadButton != null) {
										progress=0;
										downloadButton.setImageResource(R.drawable.download_daily_protocol_button_warning);
									}
								}
							}

							// closeDownloadPopup runs while downloading is still true, so the
							// popup closes before the state is handled and the buttons are reset.
							public void onFinish() {
								Log.i("timer", "onFinish mCountdown");
								closeDownloadPopup();
								try {
									prefsStore.setFlagH(false);
									if (!PostProcessingActivity.this.handleProtocolState(PostProcessingActivity.this.fileManager)) {
										PostProcessingActivity.this.sendStateToTraceApp();
									}
								} catch (NullPointerException e) {
									PostProcessingActivity.this.getLogger().logException(e);
								}
								PostProcessingActivity.this.setDownloadButtonsEnabled(Boolean.TRUE);
								PostProcessingActivity.this.downloading = false;
							}
						};
						downloadTimer.start();
					}
				}, 1000);
			}
		}
	} else {
		showPermissionDialog("Go to AUTHORIZATION and enable MEMORY");
		return;
	}
}

	private void startTopDownload() {
	// Change-over values are reloaded before each TOP download. Only the first call shows the
	// popup, sends A001 and starts a timer.
	this.restoreChangeOverSettings();
	if (!this.downloading) {
		// Here the popup is shown before the request goes out, unlike in startDownload.
		this.progressFragment = new ProgressDialogFragment();
		this.progressFragment.show(this.getSupportFragmentManager(), "download_dialog");
		this.progressFragment.setCancelable(false);
		this.downloading = true;
		this.fileManager.prepareDownload();
		this.downloadButton.setImageResource(R.drawable.download_protocol_button_loading);
		this.downloadButton.setEnabled(false);
		this.showProtocolButton.setEnabled(false);
		this.sendProtocolButton.setEnabled(false);
		this.sendTraceAppButton.setEnabled(false);
		this.startFusionButton.setEnabled(false);
		this.sendMsaButton.setEnabled(false);
		this.sendMessageA001();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {
				if (!downloading) return;
				// After one second, the byte count reported by BluetoothHelper gives the packet
				// count at 20 bytes per packet. numPacc_ is only logged.
				int totalByte = BluetoothHelper.totalBytes;
				int numPacc = totalByte / 20;
				int numPacc_ = (totalByte-40) / 20;
				int i;
				// round the packet count up to a multiple of 5
				for (i = numPacc; !String.valueOf(i).endsWith("0") && !String.valueOf(i).endsWith("5"); i++)
				{}
				// The timer lasts one second per five packets plus 9 s. 1030 bytes give 51
				// packets, rounded to 55, so 11000 + 9000 = 20000 ms. Zero bytes give 0 packets
				// and 9000 ms.
				int milli = (i / 5) * 1000 + 9000;
				int sec = milli / 1000;
				Log.i("development", "valori per calcolo: totalByte-"+ BluetoothHelper.totalBytes + "/ num Pacc-"+ numPacc_+"/ milli-"+ milli+"/ sec-"+sec);
				percentStep = 4;
				final String[] arr;
				String topValue = PostProcessingActivity.this.prefsStore.getTopValue();
				arr = topValue.split(";");
				final int roundedPackets = i;
				downloadTimer = new CountDownTimer(milli, 1000) {
					public void onTick(long millisUntilFinished) {
						// Progress is percentStep over the rounded packet count. With 55 packets
						// the first tick gives 4/55*100, about 7.27, shown as 7. With 0 packets
						// the double division gives infinity, which the cast and the cap turn into
						// 99.
						PostProcessingActivity.this.percentDone = (percentStep / roundedPackets) * 100;
						downloadPercent = (int) percentDone;
						if (downloadPercent > 99) downloadPercent = 99;
						PostProcessingActivity.this.progressFragment.updateProgress(downloadPercent, 0, true);
						percentStep = percentStep + 4;
						// In the last second with no PDF found, the stored TOP value is cleared,
						// the warning icon is shown and the popup is dismissed.
						if (millisUntilFinished < 1000 && fileManager != null && fileManager.findPdfFile() == null && downloadButton != null) {
							if(prefsStore.getTopValue()!= null && !prefsStore.getTopValue().equals("")) {
								try{
									prefsStore.setTopValue("");
								}
								catch (Exception e){
									Log.i("development", "catch getTOPValueAndWriteArray.clear() "+e.toString());
								}
							}
							Log.i("bthelper", "giallo-1");
							downloadButton.setImageResource(R.drawable.download_protocol_button_warning);
							progressFragment.dismiss();
						}
					}

					// Closes the popup and resets flagH and the buttons. The finally block repeats
					// the reset, so it also happens when something in the try block throws.
					public void onFinish() {
						try {
							Log.i("development", "chiudo ciclo download");
							downloadPercent = 100;
							Log.i("bthelper", "entro in onFinish");
							// The TOP value read when the timer was created is only logged here,
							// one entry per line.
							for (int k = 0; k < arr.length; k++) Log.i("alert", k + ") " + arr[k]);
							PostProcessingActivity.this.progressFragment.dismiss();
							try {
								PostProcessingActivity.this.prefsStore.setFlagH(false);
							} catch (NullPointerException e) {
								PostProcessingActivity.this.getLogger().logException(e);
							}
							PostProcessingActivity.this.setDownloadButtonsEnabled(Boolean.TRUE);
							PostProcessingActivity.this.downloading = false;
						} catch (Exception e) {
							Log.i("bthelper", "catch onFinish PostProcessing " + e.toString());
							downloadButton.setImageResource(R.drawable.download_protocol_button_warning);
							progressFragment.dismiss();
						}
						finally {
							try {
								PostProcessingActivity.this.prefsStore.setFlagH(false);
							} catch (NullPointerException e) {
								PostProcessingActivity.this.getLogger().logException(e);
							}
							PostProcessingActivity.this.setDownloadButtonsEnabled(Boolean.TRUE);
							PostProcessingActivity.this.downloading = false;
						}
					}
				};
			downloadTimer.start();
			}
		},1000);
	}
}

	/**
	 * Parses the trace app's text with TagParser. An empty QR code throws
	 * IllegalArgumentException, which sends startupFromTraceApp to handleTraceAppError. In
	 * trace-app mode the static location, td, pl and operator texts are emptied, and the operator
	 * and job ID are saved. The QR code and up to two more codes are then recorded as barcode data
	 * before the texts are filled from the parsed model. Exceptions inside that block are only
	 * logged.
	 */
	private void executeTraceAppWelding(String inputStr) {
		TagParser tagParser = new TagParser(getApplicationContext() , this.prefsStore.getFileNameId(), this.prefsStore, inputStr );
		if(tagParser.getModel().getQrCode().equals("")) throw new IllegalArgumentException("qr is undefined");
		if(prefsStore.isTraceAppMode()) {
		PostProcessingActivity.latitudeText = "";
		PostProcessingActivity.longitudeText = "";
		PostProcessingActivity.tdText = "";
		PostProcessingActivity.plText = "";
		PostProcessingActivity.opText  = "";
			try {
				prefsStore.setLastOperator(tagParser.getModel().getOperator());
				prefsStore.setIdJob(tagParser.getModel().getJobId());
				clearMessages();
				if (!tagParser.getModel().getQrCode().equals("")) {
					PostProcessingActivity.fcFlag = true;
					BarcodeData barcodeData = new BarcodeData(tagParser.getModel().getQrCode(), "",
							"QRCODE");
					// The QR code is extracted as RINTRACCIABILITA_MANICOTTO_QR before it is added
					// to the message list.
					barcodeScanner.extractCode(ScanCodeType.RINTRACCIABILITA_MANICOTTO_QR, barcodeData);
					PostProcessingActivity.fcText = "";
					addBarcodeData(barcodeData, barcodeScanner.classify(barcodeData));
				}
				else {
					PostProcessingActivity.fcFlag = false;
				}
				if (!tagParser.getModel().getFirstCode().equals("")) {
					BarcodeData barcodeData;
					ScanCodeType scanCodeType;
					// A 26-character code is treated as CODE128 and any other length as QRCODE
					// before it is classified.
					if (tagParser.getModel().getFirstCode().length() == 26) {
						barcodeData = new BarcodeData(tagParser.getModel().getFirstCode(), "",
								"CODE128");
						scanCodeType = barcodeScanner.classify(barcodeData);
					} else {
						barcodeData = new BarcodeData(tagParser.getModel().getFirstCode(), "",
								"QRCODE");
						scanCodeType = barcodeScanner.classify(barcodeData);
					}
					addBarcodeData(barcodeData, scanCodeType);
				}
				if (!tagParser.getModel().getSecondCode().equals("")) {
					BarcodeData barcodeData;
					ScanCodeType scanCodeType;
					if (tagParser.getModel().getSecondCode().length() == 26) {
						barcodeData = new BarcodeData(tagParser.getModel().getSecondCode(), "",
								"CODE128");
						scanCodeType = barcodeScanner.classify(barcodeData);
					} else {
						barcodeData = new BarcodeData(tagParser.getModel().getSecondCode(), "",
								"QRCODE");
						scanCodeType = barcodeScanner.classify(barcodeData);
					}
					addBarcodeData(barcodeData, scanCodeType);
				}
				PostProcessingActivity.latitudeText = tagParser.getModel().getLatitude();
				PostProcessingActivity.longitudeText = tagParser.getModel().getLongitude();
				PostProcessingActivity.tdText = tagParser.getModel().getTd();
				PostProcessingActivity.plText = tagParser.getModel().getPl();
				PostProcessingActivity.opText = tagParser.getModel().getOperator();
			}
			catch (Exception e){
				Log.i("development", "catch traceExec "+e);
			}
		}
	}
	/**
	 * CNC counterpart with no QR code check. In trace-app mode it only saves the operator and job
	 * ID and sets opText; exceptions are logged.
	 */
	private void executeTraceAppWeldingCnc(String inputStr) {
		TagParser tagParser = new TagParser(getApplicationContext() , this.prefsStore.getFileNameId(), this.prefsStore, inputStr );
		if(prefsStore.isTraceAppMode()) {
			try {
				prefsStore.setLastOperator(tagParser.getModel().getOperator());
				prefsStore.setIdJob(tagParser.getModel().getJobId());
				opText = tagParser.getModel().getOperator();
			}
			catch (Exception e){
				Log.i("traceapp_", "catch executeTraceAppWeldingCNC "+e);
			}
		}
	}

	/**
	 * All .bin paths of the current welding, followed by all .jpg paths. sendProtocol zips them
	 * for every machine type except TOP.
	 */
	private String[] getCncFiles() {
		File[] binFiles = this.fileManager.getBinFiles();
		File[] jpgFiles = this.fileManager.getJpgFiles();
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < binFiles.length; i++) {
			File file = binFiles[i];
			paths.add(file.getAbsolutePath());
		}

		for (int j = 0; j < jpgFiles.length; j++) {
			File file = jpgFiles[j];
			paths.add(file.getAbsolutePath());
		}

		return paths.toArray(new String[paths.size()]);
	}

	/**
	 * Absolute paths of the daily .bin files, in the order fileManager returns them.
	 */
	private String[] getDailyFiles() {
		File[] files = this.fileManager.getDailyBinFiles();
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].getAbsolutePath();
		}
		return paths;
	}

	/**
	 * Builds one array of bin, then jpg, then xml paths. With 2, 1 and 1 files, the bins fill
	 * indices 0-1, the jpg index 2 and the xml index 3.
	 */
	private String[] getTopFiles() {
		File[] binFiles = this.fileManager.getBinFiles();
		File[] jpgFiles = this.fileManager.getJpgFiles();
		File[] xmlFiles = this.fileManager.getXmlFiles();
		String[] paths = new String[((binFiles.length + jpgFiles.length) + xmlFiles.length)];
		for (int i = 0; i < binFiles.length; i++) {
			paths[i] = binFiles[i].getAbsolutePath();
		}
		for (int i = 0; i < jpgFiles.length; i++) {
			paths[binFiles.length + i] = jpgFiles[i].getAbsolutePath();
		}
		for (int i = 0; i < xmlFiles.length; i++) {
			paths[(binFiles.length + i) + jpgFiles.length] = xmlFiles[i].getAbsolutePath();
		}
		return paths;
	}

	/**
	 * Same layout as getTopFiles, but for the single welding directory named idTime;
	 * sendMultiProtocols zips each such set.
	 */
	private String[] getProtocolFiles(String idTime) {
		Log.i("development", "getArrayFilesProtocolsToZip");
		File[] binFiles = this.fileManager.getBinFilesFor(idTime);
		File[] jpgFiles = this.fileManager.getJpgFilesFor(idTime);
		File[] xmlFiles = this.fileManager.getXmlFilesFor(idTime);
		String[] paths = new String[((binFiles.length + jpgFiles.length) + xmlFiles.length)];

		for (int i = 0; i < binFiles.length; i++) {
			paths[i] = binFiles[i].getAbsolutePath();
		}
		for (int i = 0; i < jpgFiles.length; i++) {
			paths[binFiles.length + i] = jpgFiles[i].getAbsolutePath();
		}
		for (int i = 0; i < xmlFiles.length; i++) {
			paths[(binFiles.length + i) + jpgFiles.length] = xmlFiles[i].getAbsolutePath();
		}
		return paths;
	}

	/**
	 * Only machine type "TOP" gets ".TOP"; MSA and CNC both get ".MSA".
	 */
	private String buildZipPath() {
		if (!this.prefsStore.getMachineType().equals("TOP")) {
			Log.i("development", "-------------> metto .MSA");
			return this.fileManager.getRootPath() + "/" + this.fileManager.getFilePrefix() + ".MSA";
		} else {
			Log.i("development", "-------------> metto .TOP");
			return this.fileManager.getRootPath() + "/" + this.fileManager.getFilePrefix() + ".TOP";
		}
	}
    
    /**
     * Sends the START_CODE resource followed by a carriage return. It then resets the welding
     * number to "0001" and clears the pipe and aligner flags before the vibration and beep.
     */
    protected void sendStartCode() {
    	Log.i("Connection", "Sent Start: 500515233505212993803938258017");
    	StringBuilder builder = new StringBuilder();
    	String startCode = getResources().getString(R.string.START_CODE);
	builder.append(startCode).append("\r");
	String weldingMsg = builder.toString();
	sendBluetoothMessage(weldingMsg);
	prefsStore.setNrWelding("0001");
	prefsStore.setPipe(false);
	prefsStore.setAligner(false);
	vibrateAndBeep();
    }

   

	/**
	 * Sets the aligner and pipe flags before building the message. It then sends the message with
	 * a carriage return and advances the stored welding number to getNextNrWelding.
	 */
	protected void sendStopCode() {
    	prefsStore.setAligner(true);
    	prefsStore.setPipe(true);
	String message = buildWeldingMessage("") + "\r";
	sendBluetoothMessage(message);
	prefsStore.setNrWelding(prefsStore.getNextNrWelding());
	vibrateAndBeep();
    }
    
    /**
     * Sends the formatted operator with a carriage return, then one second later the formatted job
     * code without one. The confirmation dialog shows at once, before the job code goes out, and
     * its OK button disables the trace-app button.
     */
    protected void sendCncOperatorAndJob() {
	BarcodeFieldFormatter formatter = new BarcodeFieldFormatter();
	String opText = formatter.formatField(getOpText(), true);
	Log.i("barcode", "operator inviato a cnc: |" + opText + "|");
	String operatorMessage = opText + "\r";
	this.sendBluetoothMessage(operatorMessage);

	new Handler().postDelayed(() -> {
		String jcText = formatter.formatField(PostProcessingActivity.this.getJcText(), false);
		Log.i("barcode", "jobcode inviato a cnc:" + jcText + "|");
		PostProcessingActivity.this.sendBluetoothMessage(jcText);
		PostProcessingActivity.this.vibrateAndBeep();
	}, 1000);

	AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
	builder.setMessage(R.string.tt_popup_data_sent);
	builder.setPositiveButton(android.R.string.ok, (dialog, which) -> sendTraceAppButton.setEnabled(false));
	builder.create().show();

}
    

    /**
     * Stores the new state in the static field and updates the buttons. Only STATE_CONNECTED
     * enables them; STATE_NONE also closes the download popup and stops a daily download. An
     * unknown state returns without touching the buttons.
     */
    @Override
	public void onBluetoothStatusChanged(ConnectionState connectionState) {
		bluetoothState = connectionState;
		Boolean enableButtons = false;
		switch (connectionState) {
		case STATE_NONE:
			getLogger().logInfo("bluetoothStatusDidChange: STATE_NONE");
			closeDownloadPopup();
			cancelDownloadIfPending();
			break;
		case STATE_LISTEN:
			getLogger().logInfo("bluetoothStatusDidChange: STATE_LISTEN");
			break;
		case STATE_CONNECTING:
			getLogger().logInfo("bluetoothStatusDidChange: STATE_CONNECTING");
			break;
		case STATE_CONNECTED:
			enableButtons = true;
			getLogger().logInfo("bluetoothStatusDidChange: STATE_CONNECTED");
			Log.i("Connection", "IsTrack&Trace: |" + this.prefsStore.getFileNameId().trim() + "|");
			this.prefsStore.getFileNameId().trim().equals("");
			break;
		default:
			getLogger()
					.logInfo("bluetoothStatusDidChange: Invalid status passed from BluetoothActivity!");
			return;
		}
		updateButtonsEnabled(enableButtons);
	}

	/**
	 * Closes the drawer and opens the chosen screen. Connect hub opens ConnectHubMscan when
	 * app_MScAN is set, and otherwise checks the camera permission and scans. Settings opens
	 * InfoActivity, and the Smartable entry opens that screen in standalone mode. It returns false
	 * in every case, so no item is shown as selected.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		this.drawerLayout.closeDrawer(GravityCompat.START);
		switch (item.getItemId()) {
		case R.id.nav_connecthub:
			if (getResources().getBoolean(R.bool.app_MScAN)) startActivity(new Intent(this, ConnectHubMscan.class));
			else checkCameraPermission();
			break;
		case R.id.nav_settings:
			startActivity(new Intent(this, InfoActivity.class));
			break;
		case R.id.nav_smartable:
			Intent intent = new Intent(this, SmartableActivityTOP.class);
			intent.putExtra("FLAG_SMARTABLE_STANDALONE", true);
			startActivity(intent);
			break;
		default:
			return false;
		}
		return false;
	}

	/**
	 * Reports STATUS_ERROR to the trace app, turns both trace-app modes off and closes this
	 * screen.
	 */
	public void handleTraceAppError() {
		Log.i("traceapp_", "traceAppStateError");
		openTraceAppError();
		this.prefsStore.setTraceAppMode(false);
		this.prefsStore.setTraceAppModeProtocol(false);
		closeActivity();
	}



	/**
	 * Entry point of the normal and daily download buttons. Without storage permission, unset IDs
	 * ("/000000") get fresh ones before startDownload, which checks the permission again; set IDs
	 * bring up the permission dialog. With permission, a normal download over existing .bin files
	 * asks first: a new welding stamps new IDs, and overwrite clears the welding directory. A
	 * daily download clears the daily directory and renews only the date ID.
	 */
	public void downloadProtocol(final View view) {
		if (!this.hasStoragePermission()) {
			if (this.prefsStore.getTimeId().equals("/000000") || this.prefsStore.getDateId().equals("/000000")) {
				this.stampCurrentDateTime();
				this.startDownload();
			} else {
				this.showPermissionDialog("Go to AUTHORIZATION and enable MEMORY");
			}
		}
		else {
			if (!this.dailyMode) {
				if (fileManager.getBinFiles() != null && fileManager.getBinFiles().length > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
					builder.setNegativeButton(R.string.newWleding_btn, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							PostProcessingActivity.this.stampCurrentDateTime();
							PostProcessingActivity.this.startDownload();
						}
					});
					builder.setPositiveButton(R.string.overwrite_btn,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							PostProcessingActivity.this.fileManager.clearWeldingDirectory();
							PostProcessingActivity.this.startDownload();
						}
					});
					builder.setMessage(R.string.post_processing_overwrite_newWelding);
					builder.create().show();
					// The dialog buttons start the download, so the method returns here.
					return;
				}
				this.fileManager.getWeldingPath();
			} else {
				this.fileManager.clearDailyDirectory();
				Date now = new Date();
				this.prefsStore.setIdDate(new SimpleDateFormat("yyMMdd").format(now));
				if (!this.dailyMode) {
					this.prefsStore.setIdTime(new SimpleDateFormat("HHmmss").format(now));
				}
				this.fileManager.getDailyPath();
			}
			this.startDownload();
		}
	}

	/**
	 * Entry point of the TOP download button. Without the latest welding data, only the
	 * control-data dialog is shown. Unset IDs get fresh ones and the download starts at once.
	 * Existing .bin files need a confirmation that clears the welding directory, and "No" does
	 * nothing.
	 */
	public void downloadProtocolTOP(final View view) {
	Boolean hasLatestWelding = new WeldingDataFinder().hasLatestWelding(fileManager, appContext, true);
	if (!hasLatestWelding) {	
		showControlDataDialog();
	} 
	else {
		if (prefsStore.getTimeId().equals("/000000") || prefsStore.getDateId().equals("/000000")) {
			stampCurrentDateTime();
			startTopDownload();
			return;
		}
		else {
		if (fileManager.getBinFiles() != null && fileManager.getBinFiles().length > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
			builder.setNegativeButton(R.string.no_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
			});
			builder.setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					PostProcessingActivity.this.fileManager.clearWeldingDirectory();
				startTopDownload();
			}});
			builder.setMessage(R.string.post_processing_overwrite_lastWelding);
			builder.create().show();
		} else {
			fileManager.getWeldingPath();
			startTopDownload();
		}
	}
		}
		}

	/**
	 * Runs on the UI thread and stops once onStop has released the views. A valid protocol closes
	 * the popup, enables show and send, and ends the download. When no download remains, the
	 * download icon goes back to its normal states for the current mode.
	 */
	public void updateButtonsEnabled(final Boolean enable) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (PostProcessingActivity.this.downloadButton == null) return;
				// In trace-app mode the trace-app button needs a connection and flagH false. The
				// start-fusion and send buttons also need the protocol mode off. Outside trace-app mode
				// only the download button follows the connection.
				if (PostProcessingActivity.this.prefsStore.isTraceAppMode()) {
					PostProcessingActivity.this.getSendTraceAppButton().setEnabled(enable && !PostProcessingActivity.this.prefsStore.isFlagH());
					PostProcessingActivity.this.getStartFusionButton().setEnabled(enable && !PostProcessingActivity.this.prefsStore.isTraceAppModeProtocol() && !PostProcessingActivity.this.prefsStore.isFlagH());
					PostProcessingActivity.this.getSendMsaButton().setEnabled(enable && !PostProcessingActivity.this.prefsStore.isTraceAppModeProtocol() && !PostProcessingActivity.this.prefsStore.isFlagH());
				} else {
					PostProcessingActivity.this.downloadButton.setEnabled(enable);
					PostProcessingActivity.this.fileManager.findPdfFile();
					PostProcessingActivity.this.fileManager.findBinFile();
				}
				if (PostProcessingActivity.this.hasValidProtocol()) {
					PostProcessingActivity.this.closeDownloadPopup();
					PostProcessingActivity.this.getSendProtocolButton().setEnabled(true);
					PostProcessingActivity.this.getShowProtocolButton().setEnabled(true);
					if (PostProcessingActivity.this.downloading) {
						// For a TOP machine the timer keeps running, so its onFinish still resets
						// flagH and the buttons.
						if (!(PostProcessingActivity.this.downloadTimer == null || PostProcessingActivity.this.prefsStore.getMachineType().equals("TOP"))) PostProcessingActivity.this.downloadTimer.cancel();
						PostProcessingActivity.this.downloading = false;
					}
				} else {
					PostProcessingActivity.this.getSendProtocolButton().setEnabled(false);
					PostProcessingActivity.this.getShowProtocolButton().setEnabled(false);
				}
				if (!PostProcessingActivity.this.downloading) {
					if (!PostProcessingActivity.this.dailyMode) {
						PostProcessingActivity.this.downloadButton.setImageResource(R.drawable.download_protocol_button_states);
					} else {
						PostProcessingActivity.this.downloadButton.setImageResource(R.drawable.download_daily_protocol_button_states);
					}
				}
			}
		});
	}


	/**
	 * Cancels a pending warning countdown first. downloading is cleared whether the buttons are
	 * enabled or disabled, and enabling also restores the normal download icon for the current
	 * mode.
	 */
	public void setDownloadButtonsEnabled(final Boolean enable) {
		if (this.warningTimer != null) this.warningTimer.cancel();
		if (getApplicationContext() == null) return;
		runOnUiThread(new Runnable() {
			public void run() {
				if (PostProcessingActivity.this.downloadButton == null) return;
				if (enable) {
					if (!PostProcessingActivity.this.dailyMode) {
						PostProcessingActivity.this.downloadButton.setImageResource(R.drawable.download_protocol_button_states);
					} else {
						PostProcessingActivity.this.downloadButton.setImageResource(R.drawable.download_daily_protocol_button_states);
					}
				}
				PostProcessingActivity.this.downloadButton.setEnabled(enable);
				PostProcessingActivity.this.sendTraceAppButton.setEnabled(enable);
				PostProcessingActivity.this.downloading = false;
			}
		});
	}

	 /**
	  * The welding button is touched only outside daily mode, and enabling it also sets its
	  * background colour to 0, which is transparent. The null checks cover views released by
	  * onStop and optionalButton, which bindViews does not look up.
	  */
	 public void setFusionButtonsEnabled(final Boolean enable) {
		 if (getApplicationContext() == null) return;
		 runOnUiThread(new Runnable() {
			 public void run() {
				 if (!PostProcessingActivity.this.dailyMode) {
					 if (PostProcessingActivity.this.weldingButton == null) return;
					 if (enable) {
						 PostProcessingActivity.this.weldingButton.setBackgroundColor(0);
					 }
					 PostProcessingActivity.this.weldingButton.setEnabled(enable);
				 }
				 if (PostProcessingActivity.this.optionalButton != null) {
					 PostProcessingActivity.this.optionalButton.setEnabled(enable);
				 }
				 if (PostProcessingActivity.this.downloadButton != null) {
					 PostProcessingActivity.this.downloadButton.setEnabled(enable);
				 }
			 }
		 });
	 }

	/**
	 * Sets the toolbar as the action bar, labels the app and machine type, and moves the label 80
	 * pixels left with a negative margin. When an action bar exists, it attaches the drawer
	 * toggle, whose opening and closing redraw the options menu.
	 */
	public void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		this.drawerLayout = findViewById(R.id.dlPostProcessing);
		setSupportActionBar(toolbar);
		if (getResources().getBoolean(R.bool.app_MScAN)) {
			this.machineLabel.setText("MScAn");
		} else {
			this.machineLabel.setText("WeldinAir " + this.prefsStore.getMachineType());
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(-80, 0, 0, 0);
		this.machineLabel.setLayoutParams(layoutParams);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
				@Override
				public void onDrawerClosed(View view) {
					PostProcessingActivity.this.invalidateOptionsMenu();
				}

				@Override
				public void onDrawerOpened(View view) {
					PostProcessingActivity.this.invalidateOptionsMenu();
				}
			};
			this.drawerToggle.setDrawerIndicatorEnabled(true);
			this.drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.gf_light_blue));
			this.drawerLayout.setDrawerListener(this.drawerToggle);
			this.drawerToggle.syncState();
		}
		// In trace-app mode the toolbar shows no navigation icon.
		if (this.prefsStore.isTraceAppMode()) {
			toolbar.setNavigationIcon(null);
		}
	}

	/**
	 * Connection failures produce no reaction on this screen.
	 */
	@Override
	public void onConnectionFailed(String toastMessage) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Barcode scan results go to BarcodeProcessor and return here, even without content.
			// Any other result with data sets dailyMode from EXTRA_DOWNLOAD_OPTION, unchanged when
			// absent, and saves it.
			if (requestCode == IntentIntegrator.REQUEST_CODE) {
				IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
				if (result.getContents() != null) {
					BarcodeProcessor barcodeProcessor = new BarcodeProcessor(this, this.prefsStore);
					barcodeProcessor.processBarcode(result.getFormatName(), result.getContents(), false);
					return;
				}
				return;
			}
			try {
				this.dailyMode = data.getBooleanExtra(InfoActivity.EXTRA_DOWNLOAD_OPTION, this.dailyMode);
			} catch (Exception e) {
			}
			// The value is saved even when unchanged, so "check_download" matches the field after
			// any returned result with data.
			saveDailyFlag(dailyMode);
		}
	}


	@Override
	public void onBackPressed() {
	 // In trace-app mode the back key is ignored.
	 if (this.prefsStore.isTraceAppMode()) return;
	// Outside trace-app mode, leaving asks first: OK stops the Bluetooth service and closes the
	// activity, and Cancel keeps it open.
	AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
	builder.setNegativeButton(R.string.cancel_btn, null);
	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			bluetoothService.stopSelf();
			if (PostProcessingActivity.this.prefsStore.isTraceAppMode()) {
				PostProcessingActivity.this.prefsStore.setCurrentPage(0);
			}
			Log.i("development", "onBackPressed");
			PostProcessingActivity.this.closeActivity();
		}
	});
	builder.setMessage(getResources().getBoolean(R.bool.app_MScAN) ? R.string.exit_app_mscan : R.string.exit_app_weldinair);
	builder.create().show();
}

	/**
	 * Forwards the change so the drawer toggle can adjust its indicator.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Gets the singletons and the layout, then checks the device when app_MScAN is set. Accepted
	 * models also need the scan app installed; otherwise a dialog that can't be cancelled ends the
	 * task. Other models get the unsupported-device dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.progressFragment = new ProgressDialogFragment();
		this.appContext = this;
		if (this.downloadTimer != null) this.downloadTimer.cancel();
		this.prefsStore = PrefsStore.getInstance(getApplicationContext());
		this.fileManager = FileManager.getInstance(getApplicationContext(), this.prefsStore);
		setContentView(R.layout.post_processing);
		if (getResources().getBoolean(R.bool.app_MScAN)) {
			String model = Build.MODEL;
			if (model.contains("TC25") || model.contains("TC26") || model.contains("TC20")) {
				if (!isScanAppInstalled(appContext)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							bluetoothService.stopSelf();
							if (PostProcessingActivity.this.prefsStore.isTraceAppMode()) {
								PostProcessingActivity.this.prefsStore.setCurrentPage(0);
							}
							PostProcessingActivity.this.finishAndRemoveTask();
						}
					});
					builder.setCancelable(false);
					builder.setTitle("WARNING");
					builder.setMessage("Please, install onScan libraries. Contact Example Corp for further information");
					builder.create().show();
				}
			}
			else {
				showUnsupportedDeviceDialog();
			}
		}
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// dailyMode comes from the settings screen's EXTRA_DOWNLOAD_OPTION, else from "check_download".
		this.dailyMode = getIntent().getBooleanExtra(InfoActivity.EXTRA_DOWNLOAD_OPTION, defaultPrefs.getBoolean("check_download", dailyMode));
		 // The stored config value is cleared on every creation.
		 prefsStore.setIdConfigVal("");
	}

	/**
	 * The drawer toggle consumes taps on the home icon.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (this.drawerToggle.onOptionsItemSelected(item)){
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Closes the popup and cancels the timer of a running download. downloading stays true, so
	 * onResume can start it again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		closeDownloadPopup();
	}

	/**
	 * Syncs the indicator with the drawer state after restoration.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		this.drawerToggle.syncState();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A download that the pause broke off starts again, its popup and its timer, whose end
		// frees the download button.
		if (this.downloading && this.downloadTimer != null) {
			this.progressFragment.show(getSupportFragmentManager(), "download_dialog");
			// CountDownTimer.start counts from the full length again, not from the point where the
			// pause stopped it.
			this.downloadTimer.start();
		}
	}

	/**
	 * Fetches the singletons again because onStop nulls fileManager, rebinds the views and resets
	 * per-start state: flagH cleared, fusion IDs reset, and whether the OS is Android 11 or newer
	 * recorded. Pending fusion work then takes over: with flagE the state goes straight to the
	 * trace app, and with flagF or flagG handleProtocolState runs first. In both cases the method
	 * returns before any layout is built, unless a NullPointerException is caught.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		this.prefsStore = PrefsStore.getInstance(getApplicationContext());
		this.fileManager = FileManager.getInstance(getApplicationContext(), this.prefsStore);
		bindViews();
		setupToolbar();
		setupNavigation();
		this.prefsStore.setMachineType(this.prefsStore.getMachineType());
		this.prefsStore.setFlagH(false);
		this.prefsStore.resetFusionIds();
		this.prefsStore.setAndroid11(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R);
		Menu navMenu = this.navigationView.getMenu();
		navMenu.findItem(R.id.nav_settings).setTitle(R.string.settings_btn);
		navMenu.findItem(R.id.nav_smartable).setTitle(R.string.menu_smartable);
		navMenu.findItem(R.id.nav_connecthub).setTitle(R.string.menu_connecthub);
		if (!this.prefsStore.isFlagE()) {
			if (this.prefsStore.isFlagF() || this.prefsStore.isFlagG()) {
				try {
					if (!handleProtocolState(this.fileManager)) {
						sendStateToTraceApp();
					}
					return;
				} catch (NullPointerException e) {
					getLogger().logException(e);
				}
			}
		} else {
			try {
				sendStateToTraceApp();
				return;
			} catch (NullPointerException e) {
				getLogger().logException(e);
			}
		}

		if (getResources().getBoolean(R.bool.app_MScAN)) {
			setupMscanLayout();
		}
		// A "Status" extra means the trace app started this screen.
		if (getIntent().hasExtra("Status")) {
			this.prefsStore.setTraceAppMode(true);
			startupFromTraceApp();
		} else {
			this.prefsStore.setTraceAppMode(false);
			this.prefsStore.setTraceAppModeProtocol(false);
		}
		// The root directory is cleared before the layouts query protocol files.
		this.fileManager.clearRootDirectory();
		// Trace-app mode uses the trace-app layout and never daily mode. The last known Bluetooth state
		// is replayed so the buttons match the connection; STATE_NULL means no state has been
		// reported yet.
		if (this.prefsStore.isTraceAppMode()) {
			setupTraceAppLayout();
			this.dailyMode = false;
			this.sendTraceAppButton.setVisibility(View.VISIBLE);
			this.sendTraceAppButton.setImageResource(R.drawable.trace_app_e);
			this.sendTraceAppButton.setEnabled(this.prefsStore.isTraceAppModeProtocol());
			if (!bluetoothState.equals(ConnectionState.STATE_NULL)) {
				onBluetoothStatusChanged(bluetoothState);
				return;
			}
			return;
		}
		setupDefaultTexts();
		if (this.prefsStore.getMachineType().equals("MSA")) {
			setupMsaLayout();
			makeDataFilesReadable();
		} else if (this.prefsStore.getMachineType().equals("CNC")) {
			setupCncLayout();
		} else {
			setupTopLayout();
		}
		// Show and send start enabled only when the current protocol's PDF exists.
		if (hasValidProtocol()) {
			this.sendProtocolButton.setEnabled(true);
			this.showProtocolButton.setEnabled(true);
		} else {
			this.sendProtocolButton.setEnabled(false);
			this.showProtocolButton.setEnabled(false);
		}
	}

	/**
	 * Releases the views and fileManager, so callbacks that check for them skip their work while
	 * the activity is stopped; onStart binds them again.
	 */
	@Override
	protected synchronized void onStop() {
		super.onStop();
		this.weldingButton = null;
		this.sendMsaButton = null;
		this.startFusionButton = null;
		this.fusionMonitorButton = null;
		this.sendMsaTitle = null;
		this.traceAppDisabledText = null;
		this.downloadButton = null;
		this.showProtocolButton = null;
		this.sendTraceAppButton = null;
		this.sendProtocolButton = null;
		this.downloadTitle = null;
		this.openPdfText = null;
		this.sendProtocolTitle = null;
		this.optionalButton = null;
		this.fileManager = null;
	}

	/**
	 * Handles each message from the machine. Daily CNC answers are split into protocol IDs, A00X
	 * and A00M answers are stored, and the first matching delimiter family locates the payload and
	 * names the machine type. Messages without a payload delimiter are control messages: <A00F>
	 * scan data, fusion monitor messages and <B00n> fusion ends. The payload is then saved as a
	 * .bin file in trace-app mode, or turned into a PDF otherwise.
	 */
	@Override
	public void onNewMessage(String message) {
		String dailyProtocolId = "";
		int numberInstruction = 0;	
		// For daily CNC data the protocol IDs end up one per line:
		// "1020<A00M>a</A00M><A00M>b</A00M>" becomes a and b on two lines, so numberInstruction is
		// 2.
		if (message.contains("<A00M>")) {
			dailyProtocolId = message.replace("</A00M>", "\n");
			dailyProtocolId = dailyProtocolId.trim().replace("1020<A00M>","").replace("<A00M>","");
			numberInstruction = dailyProtocolId.split("\\r?\\n").length;
		}
		String msg = message;
		// A message cut off before its final ">" gets it back, so the closing delimiter can be
		// found.
		if(msg.endsWith("</A001")) {
			Log.i("development", "entro per aggiungere closing tag");
			msg += ">";
		}
		// The whole A00X answer is kept for the daily send check, which needs more than one
		// character; an A00M answer is kept as the CNC variant.
		if(msg.contains("<A00X>")) {
			prefsStore.setMultipleProtocolsManipulated(msg);
		}
		else if(msg.contains("<A00M>")) {
			prefsStore.setMultipleProtocolsManipulatedCnc(msg);
		}
		Log.i("bthelper", "In->|"+msg+"|<-");
		int binaryStart;
		int binaryEnd;
		String machineType;
		// The first matching family wins, in this order: MSA, CNC, USA, TOP download, daily, daily
		// CNC. MSA, CNC, USA and daily CNC also record the machine family in prefsStore; the TOP
		// download and daily cases do not.
		if (containsLeftDelimiter(msg)) {
			binaryStart = msg.indexOf(getResources().getString(R.string.LEFT_DELIMITER));
			binaryEnd = msg.indexOf(getResources().getString(R.string.RIGHT_DELIMITER));
			machineType = getResources().getString(R.string.machineType_MSA);
			prefsStore.setIsMachineOrCnc("MSA");
		} else if (containsCncDelimiter(msg)) {
			binaryStart = msg.indexOf(getResources().getString(R.string.LEFT_DELIMITER_CNC));
			binaryEnd = msg.indexOf(getResources().getString(R.string.RIGHT_DELIMITER_CNC));
			machineType = getResources().getString(R.string.machineType_CNC);
			prefsStore.setIsMachineOrCnc("CNC");
		} else if (containsUsaDelimiter(msg)) {
			binaryStart = msg.indexOf(getResources().getString(R.string.LEFT_DELIMITER_USA));
			binaryEnd = msg.indexOf(getResources().getString(R.string.RIGHT_DELIMITER_USA));
			machineType = getResources().getString(R.string.machineType_USA);
			prefsStore.setIsMachineOrCnc("US");
		} else if (containsDownloadDelimiter(msg)) {
			binaryStart = msg.indexOf(getResources().getString(R.string.LEFT_DELIMITER_DOWNLOAD_PROTOCOL_DL));
			binaryEnd = msg.indexOf(getResources().getString(R.string.RIGHT_DELIMITER_DOWNLOAD_PROTOCOL_DL));
			machineType = getResources().getString(R.string.machineType_TOP);
		} else if (containsDailyDelimiter(msg)) {
			binaryStart = msg.indexOf(getResources().getString(R.string.LEFT_DELIMITER_DAILY));
			binaryEnd = msg.indexOf(getResources().getString(R.string.RIGHT_DELIMITER_DAILY));
			machineType = getResources().getString(R.string.machineType_MSA);
		}
		else {
				if (containsDailyCncDelimiter(msg)) {
					binaryStart = msg.indexOf(getResources().getString(R.string.LEFT_DELIMITER_DAILY_CNC));
					binaryEnd = msg.indexOf(getResources().getString(R.string.RIGHT_DELIMITER_DAILY_CNC));
					machineType = getResources().getString(R.string.machineType_CNC);
					prefsStore.setIsMachineOrCnc("CNC");
				}
				else {
				// A scan-data message closes downloadDialog if it is shown, stores the parsed data
				// and starts the welding flow the same way as the welding button.
				if (msg.startsWith("<A00F>")) {
					Log.i("development", "ho elaborato messaggio A00F");
					if (downloadDialog.isAdded()) downloadDialog.dismiss();
					new ScanXmlParser().parseXml(msg, prefsStore);
					onWeldingButtonClicked();
				} else {
					// In trace-app mode a monitor message opens the trace-app monitor with both
					// timeouts set to -1 instead of starting the local countdown.
					if (msg.indexOf("<Wn>") != -1) {
						if(prefsStore.isTraceAppMode()) {
							prefsStore.setFusionTimeout(-1);
							prefsStore.setCoolingTimeout(-1);
							prefsStore.setFusionState(PrefsStore.fusionOnState);
							prefsStore.setFlagE(true);
							Intent intent = new Intent(getApplicationContext(),
									FusionCoolingMonitorTraceAppActivity.class);
							startActivity(intent);
						}
						else {
							handleWnMessage(msg);
						}
					} else if (msg.indexOf("<Wa>") != -1) {
						Log.i("development", "CNC monitor message received");
						if(prefsStore.isTraceAppMode()) {
							prefsStore.setFusionTimeout(-1);
							prefsStore.setCoolingTimeout(-1);
							prefsStore.setFusionState(PrefsStore.fusionOnState);
							prefsStore.setFlagE(true);
							Intent intent = new Intent(getApplicationContext(),
									FusionCoolingMonitorTraceAppActivity.class);
							startActivity(intent);
						}
						else {
							handleCncMonitorMessage(msg);
						}
					} else if (msg.indexOf("<B001>") != -1 || msg.indexOf("<B002>") != -1 || msg.indexOf("<B003>") != -1) {
						setFusionButtonsEnabled(Boolean.TRUE);
						cancelPopupTimer();
					} else {
						Log.i("bthelper", "ho ricevuto una porcheria che non posso elaborare");
					}
				}
					// Control messages carry no payload, so the method ends here.
					return;
				}

		}
		// Skips a six-character opener such as "<A001>". With the opener at index 0 and its closer
		// at index 9, the payload is the text from 6 to 9.
		binaryStart += 6;
		String binaryMessage;
		// If the closing tag is missing, indexOf gives -1 and substring throws. The fallback then
		// strips the "<A001>" and "<A00X>" openers and keeps the text up to the first remaining
		// "<", or all of it when none remains.
		try { binaryMessage = msg.substring(binaryStart, binaryEnd);}
		catch (Exception e){
			msg = msg.replace("<A001>","").replace("<A00X>","");
			int i = msg.indexOf("<");
			binaryMessage = i == -1 ? msg : msg.substring(0, i);
		}
		getLogger().logInfo("getBluetoothMessage: " + binaryMessage);
		// In trace-app mode the payload is only saved as a .bin file named type_info_date_time. The
		// first character of the stored date and time IDs is dropped, so "/000000" becomes
		// "000000".
		if (prefsStore.isTraceAppMode()) {
			Log.i("development", "msg for T&T"+binaryMessage);
			// flagH marks received data. While it is set, updateButtonsEnabled keeps the trace-app
			// buttons disabled; a finished download or onStart clears it.
			prefsStore.setFlagH(true);
			String fileName = machineType +"_"+ getBluetoothInfo() +"_"+prefsStore.getDateId().substring(1)+"_"+prefsStore.getTimeId().substring(1)+".bin";
			fileManager.saveSettingValue(fileName, binaryMessage);
		}
		else {
			// Outside trace-app mode the PDF is built in the background: one protocol per message in
			// normal mode, a daily set in daily mode. In daily mode machineType may be replaced by
			// "USA" from the paired devices.
			if (!this.dailyMode) {
				Log.i("pdf", "pdfAsynchGeneration last protocol");
				// For a single protocol, the PDF task receives the device info, the machine type
				// and, for TOP, the machine prefix.
				new SingleProtocolPdfTask(this, getBluetoothInfo(), machineType, this.prefsStore, buildMachinePrefix()).execute(new String[]{binaryMessage});
			} else {
				// Daily mode saves the device info as "machineSN" and passes the protocol IDs and
				// their count to the daily PDF task.
				SharedPreferences.Editor editor = this.defaultPrefs.edit();
				editor.putString("machineSN", getBluetoothInfo());
				editor.apply();
				Log.i("pdf", "pdfAsynchGeneration daily protocol");
				Log.i("development", "parametri "+machineType +" / "+dailyProtocolId +" / "+numberInstruction);
				String _machineType = detectMachineType(machineType);
				new PdfFillTask(this, getBluetoothInfo(), _machineType, this.prefsStore, dailyProtocolId,  numberInstruction).execute(new String[]{binaryMessage});
			}
		}
	}
	/**
	 * Zips each stored welding directory, except those whose names contain "DAILY" or "temp", and
	 * shares the zips and PDFs in one multi-file intent. A directory is taken when it has a PDF,
	 * has no JPG, or has an XML file. Its zip gets ".TOP" when it has no PDF or its first PDF path
	 * contains "TOP", and ".MSA" otherwise; its first PDF is added next to the zip. The chooser
	 * opens even when no file was added, and exceptions are logged.
	 */
	public void sendMultiProtocols(View view) {
		Log.i("development", "sendMultiProtocols");
		try {
			fileManager.clearRootDirectory();
			ArrayList<Uri> uris = new ArrayList();
			for (File idTime : fileManager.getWeldingDirectoryFiles()) {
				Log.i("development", "entro nel for");
				if (!idTime.getName().trim().contains("DAILY") && !idTime.getName().trim().contains("temp") && (fileManager.getPdfFilesFor(idTime.getName()).length != 0 || fileManager.getJpgFilesFor(idTime.getName()).length <= 0 || fileManager.getXmlFilesFor(idTime.getName()).length != 0)) {
					Log.i("development", "idTime.getName() " + idTime.getName());
					String[] _files = getProtocolFiles(idTime.getName());
					if (_files.length > 0) {
						String fileExtension = ".MSA";
						if (fileManager.getPdfFilesFor(idTime.getName()).length == 0) {
							Log.i("development", "sendMultiProtocols metto .TOP");
							fileExtension = ".TOP";
						}
						// The empty branch keeps the extension chosen above; only a first PDF
						// whose path contains "TOP" switches it.
						if (fileManager.getPdfFilesFor(idTime.getName()).length <= 0 || !fileManager.getPdfFilesFor(idTime.getName())[0].toString().contains("TOP")) {

						} else {
							Log.i("development", "sendMultiProtocols metto .TOP");
							fileExtension = ".TOP";
						}
						String zipPath = buildProtocolPath(fileExtension);
						zipFiles(_files, zipPath);
						// Android N and later get content URIs through the FileProvider authority;
						// older versions get plain file URIs.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							uris.add(FileProvider.getUriForFile(this, "eu.ralvoza.mobiscan.provider", new File(zipPath)));
						} else {
							uris.add(Uri.fromFile(new File(zipPath)));
						}
					}
					if (fileManager.getPdfFilesFor(idTime.getName()).length > 0) {
						File file = fileManager.getPdfFilesFor(idTime.getName())[0];
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							uris.add(FileProvider.getUriForFile(this, "eu.ralvoza.mobiscan.provider", file));
						} else {
							uris.add(Uri.fromFile(file));
						}
					}
				}
			}
			Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
			intent.putExtra("android.intent.extra.EMAIL", "");
			intent.putExtra("android.intent.extra.SUBJECT", "Protocols");
			intent.putExtra("android.intent.extra.TEXT", "");
			intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
			intent.setType("text/plain");
			prefsStore.setCurrentPage(0);
			startActivityForResult(Intent.createChooser(intent,
					getString(R.string.email_choose_client)), 1);
		}
		catch (Exception e){
			Log.i("development", "catch sendMultiProtocols "+ e);
			getLogger().logException(e);
		}
		}
	/**
	 * Shares the current protocol. In normal mode the .bin and .jpg files, plus .xml for TOP, are
	 * zipped to buildZipPath and the first PDF is added. Daily mode zips the daily .bin files and
	 * adds the first daily PDF. The chooser opens only when at least one URI was collected, and
	 * exceptions are logged.
	 */
	public void sendProtocol(View view) {
		Log.i("development", "sendProtocol");
		if (!this.dailyMode) {
			try {
				this.fileManager.clearRootDirectory();
				ArrayList<Uri> uris = new ArrayList();
				String _files[] = new String[0];
				if (!prefsStore.getMachineType().equals("TOP")) {
					_files = getCncFiles();
				} else {
					_files = getTopFiles();
				}
				if (_files.length > 0) {
					String zipPath = buildZipPath();
					zipFiles(_files, zipPath);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						uris.add(FileProvider.getUriForFile(this, "eu.ralvoza.mobiscan.provider", new File(zipPath)));
					} else {
						uris.add(Uri.fromFile(new File(zipPath)));
					}
				}
				if (this.fileManager.getPdfFiles().length > 0) {
					File file = this.fileManager.getPdfFiles()[0];
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						uris.add(FileProvider.getUriForFile(this, "eu.ralvoza.mobiscan.provider", file));
					} else {
						uris.add(Uri.fromFile(file));
					}
				}
				if (uris.size() > 0) {
					Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
					intent.putExtra("android.intent.extra.EMAIL", "");
					intent.putExtra("android.intent.extra.SUBJECT", "Protocol");
					intent.putExtra("android.intent.extra.TEXT", "");
					intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
					intent.setType("text/plain");
					startActivityForResult(Intent.createChooser(intent, "Choose an Email client:"), 1);
				}
			} catch (Exception e) {
				this.getLogger().logError("catch sendProtocol: " + e.getMessage());
			}
			return;
		}
		try {
			this.fileManager.clearRootDirectory();
			ArrayList<Uri> uris = new ArrayList();
			String _files[] = getDailyFiles();
			if (_files.length > 0) {
				String zipPath = buildZipPath();
				zipFiles(_files, zipPath);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uris.add(FileProvider.getUriForFile(this, "eu.ralvoza.mobiscan.provider", new File(zipPath)));
				} else {
					uris.add(Uri.fromFile(new File(zipPath)));
				}
			}
			if (this.fileManager.getDailyPdfFiles().length > 0) {
				File file = this.fileManager.getDailyPdfFiles()[0];
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uris.add(FileProvider.getUriForFile(this, "eu.ralvoza.mobiscan.provider", file));
				} else {
					uris.add(Uri.fromFile(file));
				}
			}
			if (uris.size() > 0) {
				Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
				intent.putExtra("android.intent.extra.EMAIL", "");
				intent.putExtra("android.intent.extra.SUBJECT", "Protocols");
				intent.putExtra("android.intent.extra.TEXT", "");
				intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
				intent.setType("text/plain");
				startActivityForResult(Intent.createChooser(intent, "Choose an Email client:"), 1);
				return;
			}
		} catch (Exception e) {
			this.getLogger().logError("sendProtocol: " + e.getMessage());
		}
	}

	/**
	 * Opens the first PDF of the current welding, or of the daily set in daily mode, and does
	 * nothing when there is none. Android M and later go through the cached provider copy; older
	 * versions use a file URI in the files directory built from the name alone.
	 */
	public void showProtocol(View view) {
		File file;
		if (!this.dailyMode) {
			if (this.fileManager.getPdfFiles().length <= 0) {
				return;
			}
			file = this.fileManager.getPdfFiles()[0];
		} else if (this.fileManager.getDailyPdfFiles().length <= 0) {
			return;
		} else {
			file = this.fileManager.getDailyPdfFiles()[0];
		}
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				openPdfWithProvider(file.getName(), file);
			} else {
				openPdfFromFiles(file.getName());
			}
		} catch (Exception e) {
			getLogger().logException(e);
		}
	}

	/**
	 * Accessors used by updateButtonsEnabled; they return null between onStop and the next
	 * onStart.
	 */
	public ImageButton getSendProtocolButton() {
		return this.sendProtocolButton;
	}

	public ImageButton getSendTraceAppButton() {
		return this.sendTraceAppButton;
	}

	public ImageButton getSendMsaButton() {
		return this.sendMsaButton;
	}

	public ImageButton getShowProtocolButton() {
		return this.showProtocolButton;
	}

	public ImageButton getStartFusionButton() {
		return this.startFusionButton;
	}

}
