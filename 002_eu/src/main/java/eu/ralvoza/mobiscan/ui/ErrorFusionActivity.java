/*
 * Shows the last stored error from PrefsStore and lets the user photograph it or go back to
 * post-processing. onStart fills the error header and then builds PhotoCapture, which every
 * capture needs. The photo button and the bottom-navigation camera item both pass through the
 * camera permission check (request code 100) before takePicture runs. The capture outcome arrives
 * in onActivityResult. The home button stores the fusion-off state and restarts post-processing as
 * a new task.
 */
package eu.ralvoza.mobiscan.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.camera.PhotoCapture;
import app.prefs.FileManager;
import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.viewpager.Refreshable;

public class ErrorFusionActivity extends BaseBluetoothActivity implements Refreshable {
	// Member object for the services
	private FileManager fileStore;
	/**
	 * Created at the end of onStart and replaced on each later start; it stays null before the
	 * first start.
	 */
	private PhotoCapture photoCapture;

	private ImageButton errorButton = null;
	private ImageButton photoButton;
	private ImageButton errorYellowButton = null;
	private TextView errorCodeText;
	private TextView errorDescriptionText;
	private TextView errorCountText;

	/**
	 * Assigned in onStart and set to null in onStop, so it is usable only between those two
	 * callbacks.
	 */
	private PrefsStore settings;
	/**
	 * Only takePicture writes these fields, by copying its own arguments. A permission grant later
	 * passes them back to retry the capture.
	 */
	private String photoPath;
	private String photoFileName;


	/**
	 * Request code 100 is matched in onRequestPermissionsResult. When the permission is already
	 * held, startCapture checks it again before taking the picture.
	 */
	private void onCameraRequested() {

		// check first camera permission
		int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
		if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
		}
		else {
			startCapture();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request code 1 carries the capture outcome. RESULT_OK keeps the photo through the
		// gallery step, a cancel deletes the empty photo file, and any other result code is
		// ignored.
		if (requestCode == 1) {

			Log.i("development", "resultCode " + resultCode);
			if (resultCode == Activity.RESULT_OK) {
				onCaptureSaved();
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				onCaptureCancelled();
			}
		}
		else {
			// A result carrying any other request code clears the file store's root directory.
			fileStore.clearRootDirectory();
		}
	}

	/**
	 * photoCapture is created in onStart, so this must not run before the first onStart.
	 */
	private void takePicture(FileManager fileStore, String photoPath, String photoFileName) {
		// The fields are stored before capturing, so a later permission grant retries with the
		// same store, path and name.
		this.fileStore = fileStore;
		this.photoPath = photoPath;
		this.photoFileName = photoFileName;
		photoCapture.takePicture(fileStore, photoPath, photoFileName);

	}

	private void onCaptureSaved() {
		photoCapture.addPicToGallery();

	}

	private void onCaptureCancelled() {
		photoCapture.deleteEmptyPhoto();

	}

	private void launchPostProcessing(int fusionState) {
		// The error flag is cleared and the page is reset to 0, so post-processing opens on its
		// first page with no error pending. The task-clearing flags make PostProcessingActivity
		// the task's root. Because settings is nulled in onStop, a call after that point throws
		// here and the exception is only logged.
		try {
			settings.setFusionState(fusionState);
			settings.setError(false);
			settings.setCurrentPage(0);
			Intent parameterActivity = new Intent(getApplicationContext(),
					PostProcessingActivity.class);
			parameterActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(parameterActivity);
		} catch (NullPointerException ex) {
			getLogger().logException(ex);
		}
	}

	@Override
	public void onBluetoothStatusChanged(ConnectionState status) {
		// Each state is only logged, so this screen does not react to Bluetooth changes.
		switch (status) {
		case STATE_NONE:
			Log.e("ErrorFusionActivity", "bluetoothStatusDidChange: STATE_NONE");
			break;
		case STATE_LISTEN:
			Log.e("ErrorFusionActivity", "bluetoothStatusDidChange: STATE_LISTEN");
			break;
		case STATE_CONNECTING:
			Log.e("ErrorFusionActivity", "bluetoothStatusDidChange: STATE_CONNECTING");
			break;
		case STATE_CONNECTED:
			Log.e("ErrorFusionActivity", "bluetoothStatusDidChange: STATE_CONNECTED");
			break;
		default:
			Log.e("ErrorFusionActivity", "bluetoothStatusDidChange: Invalid status passed from BluetoothActivity!");
			break;
		}

	}

	// intercetto i permessi
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100) {

			// An interrupted request returns empty arrays, which is why the length is checked
			// before reading the first entry. A denial shows both the settings dialog and a toast.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				takePicture(fileStore, photoPath, photoFileName);
			else {
				showPermissionDialog("Enable camera permission");
				Toast.makeText(this, R.string.camera_disabled, Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Back is consumed with no action, so the toolbar home button is the only way out.
		return;
	}


	public void startCapture() {

		// check first camera permission
		int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
		// This is the same check as onCameraRequested. When the permission is missing, a grant
		// resumes in onRequestPermissionsResult.
		if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
		}
		else {
			takePicture(fileStore, photoPath, photoFileName);
		}
	}

	@Override
	public void refresh() {
		// The label defaults to a fixed prefix plus the stored machine type. The app_MScAN
		// resource flag replaces it with a fixed name.
		TextView machineLabelTextView = findViewById(R.id.appication_machine);
		machineLabelTextView.setText("WeldinAir " + settings.getMachineType());
		if (getResources().getBoolean(R.bool.app_MScAN)) {
			machineLabelTextView.setText("MScAn");
		}
		ImageButton leftButton = findViewById(R.id.toolbarButtonLeft);
		leftButton.setImageResource(R.drawable.home_icon);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openPostProcessing();
			}
		});

	}

	public void openPostProcessing() {

		launchPostProcessing(PrefsStore.fusionOffState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("development", "onCreate ErrorFusionActivity");
		isRestarting = true;
		super.onCreate(savedInstanceState);

		// Set up the window layout
		setContentView(R.layout.error);
		if (getActionBar() != null) {
			getActionBar().setDisplayShowCustomEnabled(true);
		}
		getWindow().getDecorView().setBackgroundColor(Color.WHITE);

		getLogger().log("onCreate");

		BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
		bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				if (item.getItemId() == R.id.nav_camera) {
					onCameraRequested();
				}
				// Returning false leaves the camera item unselected, so tapping it again still
				// fires this listener.
				return false;
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		// Both are fetched on every start because onStop drops settings.
		settings = PrefsStore.getInstance(this);
		fileStore = FileManager.getInstance(getApplicationContext(), settings);

		photoButton = findViewById(R.id.buttonPhoto);
		photoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onCameraRequested();

			}
		});
		photoButton.setVisibility(View.VISIBLE);

		// In trace mode the photo button stays visible but is disabled.
		if (settings.isTraceAppMode()) {
			photoButton.setEnabled(false);
		} else {
			photoButton.setEnabled(true);
		}

		LinearLayout headerLayout = findViewById(R.id.llHeaderError);
		headerLayout.setVisibility(View.VISIBLE);
		errorCountText = findViewById(R.id.textErrorCountWeldingValue);
		errorCountText.setText("# " + settings.getNrWelding());
		errorCodeText = findViewById(R.id.textErrorCode);
		errorCodeText.setVisibility(View.VISIBLE);
		errorCodeText.setText(settings.getLastError().trim());
		this.errorButton = findViewById(R.id.buttonError);
		errorYellowButton = findViewById(R.id.buttonErrorYellow);
		/* error type 1 shows the yellow error button */
		if (settings.getLastErrorType().equals("1")) {
			errorButton.setVisibility(View.GONE);
			errorYellowButton.setVisibility(View.VISIBLE);
		}
		else {
			errorButton.setVisibility(View.VISIBLE);
			errorYellowButton.setVisibility(View.GONE);

			// The description view is looked up and filled only for types other than "1".
			// setTextSize uses scaled pixels here: 40 for the code and 20 for the description.
			errorDescriptionText = findViewById(R.id.textErrorDescr);
			errorDescriptionText.setVisibility(View.VISIBLE);
			errorCodeText.setTextSize(40.f);
			errorDescriptionText.setText(settings.getLastErrorDescr().trim());
			errorDescriptionText.setTextSize(20.f);
		}
		if (getResources().getBoolean(R.bool.app_MScAN)) {
			// LayoutParams takes raw pixels, so the button is 160 by 160 pixels on every screen
			// density.
			errorButton.setLayoutParams(new LinearLayout.LayoutParams(160, 160));
		}
		// refresh runs before photoCapture exists and touches only the toolbar and settings.
		refresh();
		photoCapture = new PhotoCapture(this, this, settings);
	}

	@Override
	public void onStop() {
		super.onStop();
		errorButton = null;
		photoButton = null;
		settings = null;
	}
}
