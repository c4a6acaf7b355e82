/*
 * Abstract activity base that turns Zebra scanner callbacks into BarcodeData and passes them to
 * onBarcodeScanned on the UI thread. The scanner lives from onCreate to onDestroy and stops
 * scanning on each onPause. PrefsStore is held from onStart to onStop. During that window
 * onNewMessage routes <B001> errors to ErrorActivity and <Wn> messages to the cooling monitor.
 */
package eu.ralvoza.mobiscan.ui.barcodescan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import app.barcode.ZebraBarcodeHelper;
import app.prefs.PrefsStore;
import eu.ralvoza.readUtils.barcode.BrcData;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.ui.BaseBluetoothActivity;
import eu.ralvoza.mobiscan.ui.ErrorActivity;
import eu.ralvoza.mobiscan.ui.FusionCoolingMonitorActivity;
import eu.ralvoza.mobiscan.ui.viewpager.Refreshable;

public abstract class BaseBarcodeActivity extends BaseBluetoothActivity implements Refreshable {
	protected ZebraBarcodeHelper scanner;
	
	private PrefsStore appState;
	
	protected void openCoolingMonitor() {
		appState.setCurrentPage(1);
		startActivity(new Intent(getApplicationContext(), FusionCoolingMonitorActivity.class));
	}
	
	protected abstract void onBarcodeScanned(BarcodeData data);
	
	@Override
    public void onConnectionFailed(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// let's set zebra scanner
		scanner = new ZebraBarcodeHelper(this, new ZebraBarcodeHelper.BarcodeListener() {
			// The helper's thread is not controlled here, so the work is posted with
			// runOnUiThread. A null result is ignored, and any exception from onBarcodeScanned is
			// logged and dropped, so one bad scan does not stop later callbacks.
			public void onBarcode(final BrcData result ){
				Log.i("barcode","onDataScanned");
				
				BaseBarcodeActivity.this.runOnUiThread(new Runnable() {

					public void run() {
						if( result != null ) {
							// The READ_VALUE and BC_TYPE bundle entries become the value and
							// symbology used by BarcodeClassifier.
							final String data = result.getBundleData("READ_VALUE");
							final String type = result.getBundleData("BC_TYPE");
							
							try {
								BaseBarcodeActivity.this.onBarcodeScanned(new BarcodeData(data, type));
							} catch (Exception e) {
								Log.i("development", "barcode non riconosciuto " + e);
							}
							
						}
					}
				});
				
			}
		});
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		scanner.destroy();
	}
	
	@Override
	public synchronized void onPause() {
		super.onPause();
		// Stops scanning whenever the activity leaves the foreground; the helper itself is
		// released in onDestroy.
		scanner.stopScan();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		appState = PrefsStore.getInstance(getApplicationContext());
		
		ImageButton buttonStartScan = findViewById(R.id.buttonStartScan);
		ImageButton buttonStopScan = findViewById(R.id.buttonStopScan);

	}

	@Override
	public synchronized void onStop() {
		super.onStop();
		
		appState = null;
	}
	
	
	

	
	@Override
	public void onNewMessage(String strIncoming) {

		if (appState == null) {
			return;
		}
		
		// Besides storing the text after the six-character prefix, this clears the stored error
		// description before ErrorActivity opens.
		if (strIncoming.trim().startsWith("<B001>")) {
			if (appState != null) {
				appState.setLastError(strIncoming.substring(6));
				appState.setLastErrorDescr("");
			}
			startActivity(new Intent(getApplicationContext(), ErrorActivity.class));
		} else if (strIncoming.indexOf("<Wn>") != -1) {
			appState.setFusionTimeout(-1);
			appState.setCoolingTimeout(-1);
		    appState.setFusionState(PrefsStore.fusionOnState);
		    openCoolingMonitor();
		}
	}	
}
