/*
 * Abstract base for barcode pages in the view pager. It holds PrefsStore from onStart to onStop
 * and reacts to Bluetooth text. A <B001> error opens ErrorActivity, and a <Wn> message starts the
 * cooling monitor. refresh installs the barcode action bar, disables touch on the host and makes
 * home return to page 0. Subclasses supply the scan key handling.
 */
package eu.ralvoza.mobiscan.ui.barcodescan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.PrefsStore;
import app.prefs.ViewHelper;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.ui.BluetoothFragment;
import eu.ralvoza.mobiscan.ui.ErrorActivity;
import eu.ralvoza.mobiscan.ui.FusionCoolingMonitorActivity;
import eu.ralvoza.mobiscan.ui.viewpager.Refreshable;
import eu.ralvoza.mobiscan.ui.viewpager.ViewPagerActivity;

public abstract class BarcodeFragment extends BluetoothFragment implements Refreshable {
	private ImageButton homeButton;

	private PrefsStore appState;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public synchronized void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.i("development", "onResume");		
		 
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
		View fragmentView = getView(); //getView()
		Log.i("development", "onStart BarcodeFragment");
		

		// appState is set here and cleared in onStop. onBluetoothError ignores messages while it is
		// null.
		appState = PrefsStore.getInstance(getActivity());

		ImageButton buttonStartScan = ViewHelper.findImageButton(fragmentView, R.id.buttonStartScan);
		ImageButton buttonStopScan = ViewHelper.findImageButton(fragmentView, R.id.buttonStopScan);

	}	
	
	/**
	 * Subclasses handle hardware scan keys; the boolean is meant as the usual consumed flag of key
	 * handling.
	 */
	public abstract boolean onKeyDownScan(int keyCode, KeyEvent event);

	public abstract boolean onKeyUpScan(int keyCode, KeyEvent event);
	
	/**
	 * Stores page 1 as the current page before launching the cooling monitor; appState must be
	 * non-null.
	 */
	protected void openCoolingMonitor() {
		appState.setCurrentPage(1);
		startActivity(new Intent(getContext(), FusionCoolingMonitorActivity.class));
	}	
	

	@Override
	public synchronized void onStop() {
		super.onStop();
		
		appState = null;

	}
	
	@Override
	public void onBluetoothMessage(String message) {
   		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBluetoothError(String message) {

		if (appState == null) {
			return;
		}
		
		// The tag test runs on trimmed text, and the stored error is everything after the
		// six-character "<B001>" prefix, so "<B001>E12" stores "E12".
		if (message.trim().startsWith("<B001>")) {
			if (appState != null) {
				appState.setLastError(message.substring(6));
			}
			startActivity(new Intent(getActivity(), ErrorActivity.class));
		} else if (message.indexOf("<Wn>") != -1) {
			appState.setFusionTimeout(-1);
			appState.setCoolingTimeout(-1);
			appState.setFusionState(PrefsStore.fusionOnState);
			openCoolingMonitor();
		}

	}	

	/**
	 * Replaces the action bar view on every call, so the machine label and home listener are
	 * reapplied to the new view; appState must be set, so call this only after onStart.
	 */
	@Override
	public void refresh() { 
		// set up the action bar
		final ViewPagerActivity activity = (ViewPagerActivity)getActivity();
		activity.getSupportActionBar().setCustomView(R.layout.action_bar_mapbox_barcode);
		View view = activity.getSupportActionBar().getCustomView();
		
		TextView machineTextView = ViewHelper.findTextView(view, R.id.appication_machine);
		machineTextView.setText(appState.getMachineType());
		activity.disableTouch();
		
		homeButton = ViewHelper.findImageButton(view, R.id.ab_s_btn_home);
		homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ViewPagerActivity)getActivity()).goToPage(0);
            }
        });
	}
	

}
