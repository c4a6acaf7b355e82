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

/**
 * Base for the barcode page. It shows Bluetooth messages as toasts and opens the error screen or
 * the cooling monitor from Bluetooth errors. Subclasses handle the scanner keys.
 */
public abstract class BarcodeFragment extends BluetoothFragment implements Refreshable {
	private ImageButton homeButton;

	private PrefsStore appState;
	
	@Override
	public void q0(Bundle savedInstanceState) {
		super.q0(savedInstanceState);
	}	
	
	@Override
	public void v0() {
		super.v0();
	}
	
	@Override
	public synchronized void G0() {
		super.G0();
	}
	
	@Override
	public void L0() {
		super.L0();
		
		Log.i("development", "onResume");		
		 
	}
	
	
	@Override
	public void N0() {
		super.N0();
		
		View fragmentView = V(); //getView()
		Log.i("development", "onStart BarcodeFragment");
		

		// appState is set here and cleared in O0. onBluetoothError ignores messages while it is
		// null.
		appState = PrefsStore.getInstance(i());

		ImageButton buttonStartScan = ViewHelper.findImageButton(fragmentView, R.id.buttonStartScan);
		ImageButton buttonStopScan = ViewHelper.findImageButton(fragmentView, R.id.buttonStopScan);

	}	
	
	public abstract boolean onKeyDownScan(int keyCode, KeyEvent event);

	public abstract boolean onKeyUpScan(int keyCode, KeyEvent event);
	
	protected void openCoolingMonitor() {
		appState.setCurrentPage(1);
		K1(new Intent(r(), FusionCoolingMonitorActivity.class));
	}	
	

	@Override
	public synchronized void O0() {
		super.O0();
		
		appState = null;

	}
	
	@Override
	public void onBluetoothMessage(String message) {
   		Toast.makeText(i(), message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBluetoothError(String message) {

		if (appState == null) {
			return;
		}
		
		// The error code is the text after the 6-character "<B001>" tag. Unlike
		// BaseBarcodeActivity, the stored error description is left as it was.
		if (message.trim().startsWith("<B001>")) {
			if (appState != null) {
				appState.setLastError(message.substring(6));
			}
			K1(new Intent(i(), ErrorActivity.class));
		} else if (message.indexOf("<Wn>") != -1) {
			appState.setFusionTimeout(-1);
			appState.setCoolingTimeout(-1);
			appState.setFusionState(PrefsStore.fusionOnState);
			openCoolingMonitor();
		}

	}	

	/**
	 * appState must be set before this runs. Each call replaces the action bar view and disables
	 * touch on the host. Home returns to page 0.
	 */
	@Override
	public void refresh() { 
		// set up the action bar
		final ViewPagerActivity activity = (ViewPagerActivity)i();
		activity.getActionBar().setCustomView(R.layout.action_bar_mapbox_barcode);
		View view = activity.getActionBar().getCustomView();
		
		TextView machineTextView = ViewHelper.findTextView(view, R.id.appication_machine);
		machineTextView.setText(appState.getMachineType());
		activity.disableTouch();
		
		homeButton = ViewHelper.findImageButton(view, R.id.ab_s_btn_home);
		homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ViewPagerActivity)i()).goToPage(0);
            }
        });
	}
	

}
