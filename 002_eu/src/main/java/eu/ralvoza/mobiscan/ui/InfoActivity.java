/*
 * Settings and info screen. It shows the paired Bluetooth device and lets the user switch the
 * title between the device's Android ID and the version name. It also edits the language, machine
 * model and download option, plus two switches that work only for the MSA model. onCreate loads
 * PrefsStore, builds the two download labels and reads the stored download choice before
 * initViews, because the spinners depend on all three. Each spinner listener writes its choice
 * straight to storage, except when the result would pair the TOP model with the A002 option; in
 * that case it shows an alert and reverts the spinner. Back and the toolbar home button both
 * restart PostProcessingActivity with the download choice as an extra.
 */
package eu.ralvoza.mobiscan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import app.prefs.FileManager;
import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.adapter.FlagSpinnerAdapter;

public class InfoActivity extends BaseBluetoothActivity {

	private TextView pairedDeviceText;

	private TextView titleText;

	/**
	 * Tracks which of the two texts the title currently shows, so each tap swaps to the other one.
	 */
	private Boolean titleToggled = false;
	private PrefsStore settings;
	/**
	 * False means option A001 (spinner position 0) and true means A002 (position 1). It is loaded
	 * from and saved to the "check_download" key of the default SharedPreferences.
	 */
	private Boolean checkDownload = false;

	/**
	 * Intent extra key under which returnToPostProcessing sends checkDownload as a boolean.
	 */
	public static String EXTRA_DOWNLOAD_OPTION = "A001_A002";

	private SwitchMaterial smartcableSwitch;
	private SwitchMaterial msa4ConfigSwitch;
	/**
	 * Set just after the stored language is selected, so the first onItemSelected callback (the
	 * one the spinner fires when it is set up) is swallowed. Without it, opening the screen would
	 * rewrite the language and reapply the locale.
	 */
	private Boolean languageChanging = false;

	/**
	 * The three arrays are parallel: position i gives the label, the stored code and the flag of
	 * the same language. Adding a language means adding to all three at the same index.
	 */
	String languageNames[] = {"English", "Italiano", "Deutsch", "Fran\u00e7ais", "Espa\u00f1ol", "Rom\u00e2nesc", "\u4e2d\u6587", "P\u0443cc\u043a\u0438\u0439", "Polski", "Dansk"};
	String languageCodes[] = {"en", "it", "de", "fr", "es", "ro", "zh", "ru", "pl", "da"};
	int flagIcons[] = {
			R.drawable.flag_en,
			R.drawable.flag_it,
			R.drawable.flag_de,
			R.drawable.flag_fr,
			R.drawable.flag_es,
			R.drawable.flag_ro,
			R.drawable.flag_ch,
			R.drawable.flag_ru,
			R.drawable.flag_po,
			R.drawable.flag_da
	};

	private Spinner languageSpinner;
	private Spinner modelSpinner;
	/**
	 * These labels double as the stored machine type strings. The spinner position is found by
	 * indexOf, and "MSA" is what the switch listeners compare against.
	 */
	String[] machineModels = {"MSA", "CNC", "TOP"};
	/**
	 * Built in onCreate from the set_A001 and set_A002 strings, before initViews reads it. Index 0
	 * is A001 and index 1 is A002.
	 */
	String[] downloadOptions;
	private Spinner downloadSpinner;

	private FileManager fileManager;
	private SharedPreferences sharedPreferences;

	private void showMsa4ConfigAlert() {

		// The alert appends the current machine type to the description. Its OK button has an
		// empty handler, so tapping it just dismisses the dialog.
		String message = getString(R.string.alert_msa_msa4config_description) + " " +
				settings.getMachineType();
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setMessage(message)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showSmartcableAlert() {

		String message = getString(R.string.alert_msa_smartcable_description) + " " +
				settings.getMachineType();
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setMessage(message)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showTopDailyAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setMessage(R.string.alert_top_daily_description)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Any exception, such as no installed app accepting the intent, is logged and turned into a
	 * toast instead of escaping.
	 */
	private void startPdfViewer(Intent target) {
		try {
			startActivity(target);
		} catch (Exception ex) {
			getLogger().log("showPDF" + ex.getMessage());
			Toast.makeText(this, R.string.no_apps_available, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Resources.getFont exists only from API 26, so older devices keep the default typeface. Child
	 * 0 is the spinner's selected-item view; any failure is swallowed and leaves that view
	 * unchanged.
	 */
	private void applyFontToSpinner(AdapterView<?> parent){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			try {
				Typeface typeFace = getResources().getFont(R.font.dinbold);
				((TextView) parent.getChildAt(0))
						.setTypeface(typeFace);
			} catch (Exception ex) {

			}
		}
	}

	private void setMachine(String newMachine) {
		Log.i("development", "imposto macchina " + newMachine);
		settings.setMachineType(newMachine);
	}

	private void initViews() {
		fileManager = FileManager.getInstance(this, settings);

		pairedDeviceText = findViewById(R.id.tvPairedDeviceInfo);

		titleText = findViewById(R.id.tvTitle);
		titleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggles the title between the Android ID and the version name
				if (titleToggled == false) {
					String androidID = "App ID: " + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
					titleText.setText(androidID);
					titleToggled = true;
				} else {
					titleText.setText(R.string.version_name);
					titleToggled = false;
				}
			}
		});

		smartcableSwitch = findViewById(R.id.switchSmartcable);
		smartcableSwitch.setChecked(settings.isSmartcableEnabled());
		smartcableSwitch.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Outside the MSA model, the tap is undone by unchecking the switch and showing an
				// alert, and the stored flag is left unchanged. The same rule applies to the
				// configurator switch below.
				if (settings.getMachineType().equals("MSA")) {
					settings.setSmartcableEnabled(smartcableSwitch.isChecked());
				}
				else {
					smartcableSwitch.setChecked(false);
					showSmartcableAlert();
				}
			}
		});

		msa4ConfigSwitch = findViewById(R.id.switchMsa4Config);
		msa4ConfigSwitch.setChecked(settings.isConfiguratorEnabled());
		msa4ConfigSwitch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (settings.getMachineType().equals("MSA")) {
					settings.setConfiguratorEnabled(msa4ConfigSwitch.isChecked());
				}
				else {
					msa4ConfigSwitch.setChecked(false);
					showMsa4ConfigAlert();
				}
			}
		});


		languageSpinner = findViewById(R.id.spinnerLang);
		FlagSpinnerAdapter spinnerAdapterFlags = new FlagSpinnerAdapter(getApplicationContext(), flagIcons, languageNames);
		languageSpinner.setAdapter(spinnerAdapterFlags);
		// The stored language code is mapped to its spinner position through languageCodes; for
		// example, "de" gives position 2.
		int index = Arrays.asList(languageCodes).indexOf(settings.getIdLanguage());
		languageSpinner.setSelection(index);
		languageChanging = true;
		languageSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int pos, long id) {
						if (languageChanging) {
							languageChanging = false;
						}
						else {
							settings.setIdLanguage(languageCodes[pos]);
							updateLocale();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});


		modelSpinner = findViewById(R.id.spinnerModel);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(InfoActivity.this, android.R.layout.simple_spinner_item, machineModels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modelSpinner.setAdapter(adapter);
		index = Arrays.asList(machineModels).indexOf(settings.getMachineType());
		modelSpinner.setSelection(index);

		modelSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int pos, long id) {

						applyFontToSpinner(parent);

						// While A002 is stored, choosing TOP is refused: an alert shows, and the
						// spinner goes back to the stored machine type, which is then rewritten
						// unchanged. Any other choice is saved through setMachine.
						if (checkDownload && (modelSpinner.getSelectedItem()
								.toString().equals("TOP"))) {

							showTopDailyAlert();

							int index = Arrays.asList(machineModels).indexOf(settings.getMachineType());
							modelSpinner.setSelection(index);

						}

						else {
							setMachine(modelSpinner.getSelectedItem()
									.toString());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		downloadSpinner = findViewById(R.id.spinnerDownload);
		ArrayAdapter<String> dAdapter = new ArrayAdapter<String>(InfoActivity.this,
				android.R.layout.simple_spinner_item, downloadOptions);
		dAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		downloadSpinner.setAdapter(dAdapter);
		// Position 1 is selected when A002 was stored and position 0 otherwise. indexOf returns
		// that same position as long as the two labels differ.
		index = checkDownload ? 1 : 0;
		downloadSpinner.setSelection(Arrays.asList(downloadOptions).indexOf(downloadOptions[index]));

		downloadSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

				applyFontToSpinner(parent);

				// This mirrors the model rule from the other side: A002 under TOP shows the alert
				// and resets to position 0. That reset fires this listener again with position 0,
				// which stores false.
				if (settings.getMachineType().equals("TOP") &&
						downloadSpinner.getSelectedItem().toString()
						.equals(getString(R.string.set_A002))) {

					showTopDailyAlert();
					downloadSpinner.setSelection(Arrays.asList(downloadOptions)
							.indexOf(downloadOptions[0]));
				}
				else {
					// Position 0 stores false and position 1 stores true. apply writes
					// asynchronously, and onCreate reads the value back on the next launch.
					checkDownload = position == 0 ? false : true;

					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("check_download", checkDownload);
					editor.apply();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


	    // With the app_MScAN resource flag, the model label and spinner are hidden, so the stored
	    // machine type can no longer be changed here.
	    if (getResources().getBoolean(R.bool.app_MScAN)) {
		    TextView modelText = this.findViewById(R.id.tvModel);
		    modelText.setVisibility(View.GONE);
		    modelSpinner.setVisibility(View.GONE);
	    }
	}

	private void openCachedPdf(String filename) {
		File cachedPdf = new File(getCacheDir(), filename);
		// From API 24 on, a file URI handed to another app throws, so this path shares a content
		// URI through the FileProvider with a read grant. The authority string must match the
		// provider declared for the app. When the cached file is missing, nothing opens.
		if (cachedPdf.exists()) {
			Uri uri = FileProvider.getUriForFile(this,
									"eu.ralvoza.mobiscan.provider",
									cachedPdf);
			Intent share = new Intent(Intent.ACTION_VIEW);
			share.setData(uri);
			share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startPdfViewer(share);
		}
	}

	private void openPdfFromFiles(String filename) {
		// Below API 24, a plain file URI from the files directory is passed with an explicit PDF
		// MIME type.
		File file = new File(getFilesDir().getAbsolutePath(), filename);
		Uri uri = Uri.fromFile(file);
		Intent pdfOpen = new Intent(Intent.ACTION_VIEW);
		pdfOpen.setDataAndType(uri, "application/pdf");
		startPdfViewer(pdfOpen);
	}

	public void showManual(View view) {

		// The asset is copied first, and then the opener matching the running API level is chosen.
		String filename = "MScAn_User_Guide.pdf";
		fileManager.copyPdfFromAssets(filename);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			openCachedPdf(filename);
		}
		else {
			openPdfFromFiles(filename);
		}
	}

	private void returnToPostProcessing() {
		 Intent postProcessActivity = new Intent(getApplicationContext(),
				 PostProcessingActivity.class);
		 // The download choice travels as an extra. The flags clear the current task, so
		 // PostProcessingActivity starts as the new root instead of returning to an existing
		 // instance.
		 postProcessActivity.putExtra(EXTRA_DOWNLOAD_OPTION, checkDownload);
		 postProcessActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		 setResult(RESULT_OK, postProcessActivity);
		 startActivity(postProcessActivity);
	}

	@Override
	public void onBackPressed() {
		returnToPostProcessing();
	}

	private void updatePairedDevice() {

		String deviceCode = getBluetoothInfo();
		// A null device code becomes the "---- " placeholder. The text is set only when it differs
		// from what is already shown.
		if (deviceCode == null) {
			deviceCode = "---- ";
		}
		if (!pairedDeviceText.getText().equals(deviceCode)) {
			pairedDeviceText.setText((deviceCode == null) ? "---- " : deviceCode);
		}
	}

	private void updateLocale() {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		PrefsStore prefs = PrefsStore.getInstance(getApplicationContext());
		// The language code is read back from PrefsStore and applied to the resources
		// configuration. Only text loaded after this call picks up the new locale; views already
		// on screen keep their text.
		Locale language = new Locale(prefs.getIdLanguage());
		conf.locale = language;
		res.updateConfiguration(conf, dm);
	}

	@Override
	public void onBluetoothStatusChanged(ConnectionState status) {
		// Every known state is logged and then followed by a refresh of the paired-device label.
		// An unknown state returns early and skips the refresh.
		switch (status) {
			case STATE_NONE:
				getLogger().log("bluetoothStatusDidChange: STATE_NONE");
				break;
		case STATE_LISTEN:
			getLogger().log("bluetoothStatusDidChange: STATE_LISTEN");
			break;
		case STATE_CONNECTING:
			getLogger().log("bluetoothStatusDidChange: STATE_CONNECTING");
			break;
		case STATE_CONNECTED:
			getLogger().log("bluetoothStatusDidChange: STATE_CONNECTED");
			break;
		default:
			getLogger().log("bluetoothStatusDidChange: Invalid status passed from BluetoothActivity!");
			return;
		}
		updatePairedDevice();

	}

	public void setupToolbar() {
		// toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// The shared toolbar label shows the info title here instead of the machine name.
		TextView machineLabelTextView = findViewById(R.id.appication_machine);
		machineLabelTextView.setText(R.string.info_title);
		ImageButton leftButton = findViewById(R.id.toolbarButtonLeft);
		leftButton.setImageResource(R.drawable.home_icon);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToPostProcessing();
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRestarting = true;
		setContentView(R.layout.info_lang);

		settings = PrefsStore.getInstance(this);

		Resources res = getResources();
		// The download labels are read from resources right after this update, so they come out in
		// the configuration now in effect.
		res.updateConfiguration(res.getConfiguration(), null);
		downloadOptions = new String[]{res.getString(R.string.set_A001),
										res.getString(R.string.set_A002)};

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext());
		// The stored choice must be loaded before initViews, because the model and download
		// spinners read it during setup.
		checkDownload = sharedPreferences.getBoolean("check_download", checkDownload);

		initViews();

		setupToolbar();
		if (getActionBar() != null) {
			getActionBar().setDisplayShowCustomEnabled(true);
		}
		getLogger().log("onCreate: ");
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onNewMessage(String message) {

	}
}
