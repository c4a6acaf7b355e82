/*
 * Shows a barcode scanning screen that reads operator, job, muff and muff-traceability codes from
 * stored preferences and sends start, stop and welding commands over Bluetooth. Each time the
 * screen is started, onStart binds views, wires buttons and fills the texts from PrefsStore, and
 * onStop drops those references again. Bluetooth state changes arrive in onBluetoothState, which
 * updates the static bluetoothReady flag. updateWelderButtons then re-checks on the UI thread
 * which of the send and not-send welder buttons is visible. The four scan buttons all go through
 * one camera-permission check before launching a ZXing scan.
 */
package eu.ralvoza.mobiscan.ui.barcodescan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;

import app.prefs.PrefsStore;
import app.prefs.ViewHelper;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.viewpager.ViewPagerActivity;

public class BarcodeScanRepeatFragment extends BarcodeFragment {

    /**
     * Static, so every instance of this fragment shares it and it outlives any single view; it
     * starts true and onStart sets it only when connected, so a false value left by an earlier
     * state change persists.
     */
    private static boolean bluetoothReady = true;

	private TextView operatorCodeText;
	private TextView muffTraceabilityText;
	private TextView jobCodeText;
    private TextView muffText;

	private ImageButton pipePreparationButton;
	private ImageButton useAlignerButton;	
    private ImageButton muffButton;
    private ImageButton muffTraceabilityButton;
    private ImageButton jobCodeButton;
	private ImageButton operatorCodeButton;
	private ImageButton sendWelderButton;
	private ImageButton notSendWelderButton;
	private ImageButton startMsaButton;
	private ImageButton stopMsaButton;
	
    private PrefsStore scanModel;	
    private CountDownTimer countDownTimer;
	
	/**
	 * Request code 100 must match the case in onRequestPermissionsResult, which resumes the scan
	 * once the permission is granted.
	 */
	private void requestCameraPermission() {
		if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
		}
		else {
			startCameraScan();
		}
	}

    /**
     * Puts the welder pair into its idle state: both disabled, with the not-send placeholder shown
     * and the send button removed from layout.
     */
    private void resetWelderButtons() {
        notSendWelderButton.setEnabled(false);
        notSendWelderButton.setVisibility(View.VISIBLE);
        sendWelderButton.setEnabled(false);
        sendWelderButton.setVisibility(View.GONE);
    }

	private void vibrateAndBeep() {
	    ((ViewPagerActivity)getActivity()).vibrateAndBeep();
	}
    
	/**
	 * The scan is started on the hosting activity, so its result comes back to that activity
	 * rather than to this fragment.
	 */
	private void startCameraScan() {
		//Camera implementation
		IntentIntegrator scanIntegrator= new IntentIntegrator(getActivity());
		scanIntegrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
		scanIntegrator.setOrientationLocked(false);
        scanIntegrator.initiateScan();
	}

    /**
     * Flips the stored pipe flag; the button image is set only when switching the flag on.
     */
    private void togglePipePreparation() {
        if (scanModel.isPipe()) {
            scanModel.setPipe(false);
        } else {
            pipePreparationButton.setImageResource(R.drawable.pelato_pulito);
            scanModel.setPipe(true);
        }
    }

    /**
     * Same pattern as the pipe toggle, for the aligner flag.
     */
    private void toggleUseAligner() {
        if(scanModel.isAligner()) {
            Log.i("development", "toogleUseAligner false");
            scanModel.setAligner(false);
        } else {
            Log.i("development", "toogleUseAligner true");
            useAlignerButton.setImageResource(R.drawable.aligner);
            scanModel.setAligner(true);
        }
    }

	/**
	 * Returns early when detached, since runOnUiThread needs an activity; the work is posted
	 * because Bluetooth callbacks may arrive off the UI thread.
	 */
	private void updateWelderButtons(final Boolean enabled) {
        if (getActivity() == null) {
            return;
        }
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
			
				boolean hasRequiredCode = true;

				// A CNC machine has no muff code, so an empty muff text blocks sending only for
				// other machine types.
				if(muffText.getText().equals("")&&!scanModel.getMachineType().equals("CNC")) {
					hasRequiredCode = false;
				}
				// Sending needs both a ready link and the required code.
				boolean canSend =  BarcodeScanRepeatFragment.bluetoothReady;
                if(!hasRequiredCode) {
                    canSend = false;
                }

				// Enabled state follows the argument, while visibility also needs canSend; for
				// example, enabled true with an empty muff on a non-CNC machine leaves the
				// not-send placeholder visible but enabled.
				sendWelderButton.setEnabled(enabled);
				notSendWelderButton.setEnabled(enabled);
                // Start and stop MSA follow the shared flag alone, not the argument or the muff
                // check.
                stopMsaButton.setEnabled(bluetoothReady);
                startMsaButton.setEnabled(bluetoothReady);
				if (enabled&&canSend) {
					notSendWelderButton.setVisibility(View.GONE);
                    sendWelderButton.setVisibility(View.VISIBLE);
				} else {
                    sendWelderButton.setVisibility(View.GONE);
                    notSendWelderButton.setVisibility(View.VISIBLE);
                }
			}
		});
	}
    
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    switch (requestCode) {
	    case 100: {
	        // An empty result array, such as from a cancelled request, is treated as a denial and
	        // shows the toast.
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            startCameraScan();
	        }
	        else {	            
	            Toast.makeText(getContext(), R.string.camera_disabled, Toast.LENGTH_LONG).show();
	        }
	        return;
	    }
	    }
	}
	

	@Override
	public void onStart() {
		super.onStart();
        // Views are looked up again on every start because onStop clears these references.
        final View view = getView();
        // scanModel must be set before updateWelderButtons below, whose runnable reads it.
        scanModel = PrefsStore.getInstance(getActivity());
        muffText = ViewHelper.findTextView(view, R.id.textViewMuff);
		muffTraceabilityText = ViewHelper.findTextView(view, R.id.textViewMuffTraceability);
		operatorCodeText = ViewHelper.findTextView(view, R.id.textViewOperatorCode);
		jobCodeText = ViewHelper.findTextView(view, R.id.textViewJobCode);
	    pipePreparationButton = ViewHelper.findImageButton(view, R.id.imageButtonPipePreparation);
	    pipePreparationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePipePreparation();
			}
	    });
	    useAlignerButton = ViewHelper.findImageButton(view, R.id.imageButtonUseAligner);
	    useAlignerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleUseAligner();
			}
	    });
	    muffButton = ViewHelper.findImageButton(view, R.id.imageButtonMuff);
	    muffButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            requestCameraPermission();
	        }
	    });
	    muffTraceabilityButton = ViewHelper.findImageButton(view, R.id.imageButtonMuffTraceability);
	    muffTraceabilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission();
            }
        });
	    jobCodeButton = ViewHelper.findImageButton(view, R.id.imageButtonJobCode);
	    jobCodeButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            requestCameraPermission();
	        }
	    });
	    operatorCodeButton = ViewHelper.findImageButton(view, R.id.imageButtonOperatorCode);
	    operatorCodeButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            requestCameraPermission();
	        }
	    });
        sendWelderButton = ViewHelper.findImageButton(view, R.id.imageButtonSendingWelder);
        sendWelderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWelderCode();
            }
        });
        // The not-send button gets no click listener; it only stands in for the send button while
        // sending is not possible.
        notSendWelderButton = ViewHelper.findImageButton(view, R.id.imageButtonNotSendingWelder);
        stopMsaButton = ViewHelper.findImageButton(view, R.id.buttonStopMsa);
        stopMsaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStopCode();
            }
        });
        startMsaButton = ViewHelper.findImageButton(view, R.id.buttonStartMSA);
        startMsaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStartCode();
            }
        });
		operatorCodeText.setText(scanModel.getIdOperator());
		jobCodeText.setText(scanModel.getIdJob());
        muffText.setText(scanModel.getIdFusion());
		muffTraceabilityText.setText(scanModel.getTracForMsaValue());
		// Reset comes first so that, when the link is not connected, the screen still opens with
		// both welder buttons disabled.
		resetWelderButtons();
		
		if(getBluetoothState().equals(ConnectionState.STATE_CONNECTED)) {
			bluetoothReady = true;
			updateWelderButtons(true);
		}
		// CNC mode hides the MSA controls, the muff scan button and the peel-and-clean and align
		// rows.
		if(scanModel.getMachineType().equals("CNC")) {
			stopMsaButton.setVisibility(View.INVISIBLE);
			startMsaButton.setVisibility(View.INVISIBLE);
			muffButton.setVisibility(View.GONE);
			ViewHelper.findView(view, R.id.llPeelAndCleanRowBarcodeScan).setVisibility(View.GONE);
			ViewHelper.findView(view, R.id.llAlignRowBarcodeScan).setVisibility(View.GONE);
		}
	}

	
	@Override
	public void onStop() {
		super.onStop();
		
		muffText = null;
		muffTraceabilityText = null;
		operatorCodeText = null;
		jobCodeText = null;
	    pipePreparationButton = null;
	    useAlignerButton = null;
		scanModel = null;
		
		// The scan buttons are re-enabled only while the timer reference is still held, before
		// those button references are cleared below.
		if(countDownTimer!=null) {
			countDownTimer.cancel();
			operatorCodeButton.setEnabled(true);
			jobCodeButton.setEnabled(true);
			muffButton.setEnabled(true);
			muffTraceabilityButton.setEnabled(true);
		}

		muffButton = null;
		muffTraceabilityButton = null;
		stopMsaButton = null;
		startMsaButton = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated with a null root; the fragment manager attaches the returned view to the
		// container.
		return inflater.inflate(R.layout.barcode_scan_repeat, null, false);
	}
	
	@Override
	public boolean onKeyDownScan(int keyCode, KeyEvent event) {
        // Key code 102 is reported as handled on both down and up, so it goes no further; every
        // other key returns false for the caller to handle.
        switch (keyCode) {
        case 102:
            return true;                
        }
		return false;
	}

	@Override
	public boolean onKeyUpScan(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 102:
                return true;
        }
		return false;
	}

	@Override
	public void onBluetoothState(final ConnectionState state) {
		
		// Every state other than connected clears the shared flag and disables the welder pair; an
		// unknown state only logs and leaves the flag and buttons unchanged.
		if (state.equals(ConnectionState.STATE_NONE)) {
			Log.e("Connection","bluetoothStatusDidChange: STATE_NONE");
            BarcodeScanRepeatFragment.bluetoothReady = false;
			updateWelderButtons(false);
		}
        else if (state.equals(ConnectionState.STATE_LISTEN)){
            Log.e("Connection","bluetoothStatusDidChange: STATE_LISTEN");
            BarcodeScanRepeatFragment.bluetoothReady = false;
            updateWelderButtons(false);
        }
        else if (state.equals(ConnectionState.STATE_CONNECTING)){
            Log.e("Connection","bluetoothStatusDidChange: STATE_CONNECTING");
            BarcodeScanRepeatFragment.bluetoothReady = false;
			updateWelderButtons(false);
		}
        else if (state.equals(ConnectionState.STATE_CONNECTED)){
            Log.e("Connection","bluetoothStatusDidChange: STATE_CONNECTED");
            BarcodeScanRepeatFragment.bluetoothReady = true;
			updateWelderButtons(true);
		}
        else {
            Log.e("Connection","bluetoothStatusDidChange: Invalid status passed from BluetoothActivity!");
        }
	}

	@Override
	public void onBluetoothMessage(String buffer) {
		super.onBluetoothMessage(buffer);
	}

	@Override
	public void onBluetoothError(String message) {
		super.onBluetoothError(message);
	}
	
	protected void sendStartCode() {
	    // Each command is the string resource followed by a carriage return.
	    String msg = getResources().getString(R.string.START_CODE) + "\r";
	    sendMessage(msg);
	    vibrateAndBeep();
	}

    protected void sendStopCode() {
        String msg =  getResources().getString(R.string.STOP_CODE) + "\r";
        sendMessage(msg);
	    vibrateAndBeep();
	}
	
    protected void sendWelderCode() {	    
	    // Returns without sending anything or advancing the counter when the muff text is empty,
	    // except on a CNC machine, which has no muff code.
	    if (muffText.getText().equals("") && !scanModel.getMachineType().equals("CNC")) return;
	    // The counter advances only after the message has been handed to sendMessage, using the
	    // value from getNextNrWelding.
	    String msg = getViewPagerActivity().buildWeldingMessage(muffText.getText()) + "\r";
	    sendMessage(msg);
        scanModel.setNrWelding(scanModel.getNextNrWelding());
	    vibrateAndBeep();
	}
}
