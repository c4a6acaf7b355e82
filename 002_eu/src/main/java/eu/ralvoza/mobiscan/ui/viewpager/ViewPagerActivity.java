/*
 * Hosts a one- or two-page ViewPager whose page count and current page are stored in PrefsStore
 * and chosen again in onResume from the machine type and a resource flag. It routes activity
 * results: barcode scans go to BarcodeProcessor, photo results go to the gallery, and map results
 * become a lat/lon command sent over Bluetooth. Bluetooth state changes, messages and failures
 * from the base activity are passed to cached pages that implement BluetoothFragment. Hardware key
 * events are handed to the barcode page when it is current.
 */
package eu.ralvoza.mobiscan.ui.viewpager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import app.barcode.BarcodeProcessor;
import app.camera.PhotoCapture;
import app.prefs.FileManager;
import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.BaseBluetoothActivity;
import eu.ralvoza.mobiscan.ui.BluetoothFragment;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeFragment;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeScanRepeatFragment;

public class ViewPagerActivity extends BaseBluetoothActivity {

    private ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private int pageMode;
    private PrefsStore settings;
    // Nome del file passato a PhotoCapture e salvato nello stato dell'istanza.
    private String fileName;
    private FileManager fileManager;
    private String reference;
    public BarcodeProcessor barcodeHelper;
    /**
     * Matched in onActivityResult to read the map coordinates from the mapbox_longitude and
     * mapbox_latitude extras.
     */
    private int MAP_REQUEST_CODE = 555;
    private PhotoCapture photoCapture;
    private int currentPage = 0;

    private void addPhotoToGallery(){
        photoCapture.addPicToGallery();
    }

    /**
     * notifyDataSetChanged() on the adapter clears its cached fragments, so pages are rebuilt for the new count.
     */
    private void selectPageTwo(){
        // Storing the maximum page lets onResume and a newly built adapter read the same count
        // back.
        settings.setMaxPage(2);
        pagerAdapter.setPageCount(2);
        pagerAdapter.notifyDataSetChanged();
    }

    private void selectPageOne(){
        settings.setMaxPage(1);
        pagerAdapter.setPageCount(1);
        pagerAdapter.notifyDataSetChanged();
    }

    private boolean shouldUseMscan() {
        // Any machine type other than TOP, or the app_MScAN flag, selects two pages in onResume;
        // TOP with the flag false selects one.
        return !settings.getMachineType().equals("TOP") || getResources().getBoolean(R.bool.app_MScAN);
    }

    public void disableTouch(){
        viewPager.setOnTouchListener(null);
    }

    public void startBarcodeSetup(){
        // The two-page steps run first, but the method always ends in selectPageOne, so the stored
        // maximum page and the adapter count finish at 1.
        if (!getResources().getBoolean(R.bool.app_MScAN)) {
            settings.setCurrentPage(1);
            selectPageTwo();
            pagerAdapter.notifyDataSetChanged();
        }
        settings.setFusionState(PrefsStore.unsetState);
        // With the error flag set, the next successful photo result in onActivityResult calls this
        // method again.
        settings.setError(true);
        selectPageOne();
    }

    public void goToPage(int page) {
        Log.i("development", "goToBarcodePage " + page);
        viewPager.setCurrentItem(page);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 100 is the one requestCameraAndScan passes; a grant goes straight to taking the
        // picture with the saved file name.
        if(requestCode == 100) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                photoCapture.takePicture(fileManager, fileName, reference);
            } else{
                Toast.makeText(this, R.string.camera_disabled, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void requestCameraAndScan() {
        // Without the camera permission the picture waits for onRequestPermissionsResult; with it,
        // PhotoCapture starts at once using fileName and reference as they are.
        if (this.checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(
                    new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            photoCapture.takePicture(fileManager, fileName, reference);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i("development", "viewpager onActivityResult");
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult.getContents() != null) {
                // processBarcode runs first, so sendBarcodeIfEnabled reads whatever scanned state
                // that call leaves on barcodeHelper.
                barcodeHelper.processBarcode(scanResult.getFormatName(), scanResult.getContents(), false);
                sendBarcodeIfEnabled(scanResult.getContents());
                Log.i("barcode", "Scanned: " + scanResult.getContents());
                Toast toast = Toast.makeText(this,
                        "Scanned: " + scanResult.getFormatName() + "\n" + scanResult.getContents(),
                        Toast.LENGTH_LONG);
                toast.show();
            }
        }

        // This chain is separate from the scan check above. The scan request code is neither 1 nor
        // MAP_REQUEST_CODE, so a scan result also reaches the final branch and clears the root
        // directory.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                addPhotoToGallery();
                if (settings.isError()) {
                    startBarcodeSetup();
                }
            }
        } else if (requestCode == MAP_REQUEST_CODE) {
            // A map result without data is ignored, and coordinates are handled only when a
            // latitude is present.
            if (intent == null) return;
            String longitude = intent.getStringExtra("mapbox_longitude");
            String latitude = intent.getStringExtra("mapbox_latitude");
            if (latitude != null)
                handleGpsResult(latitude, longitude);
        } else {
            if (fileManager != null)
                fileManager.clearRootDirectory();
        }
    }

    public void handleGpsResult(String latitude, String longitude) {
        String coordinates = formatCoordinates(latitude, longitude);
        Log.i("gps", "gpsResult è " + coordinates);
        if (coordinates != null) {
            Toast toast = Toast.makeText(this,
                    coordinates,
                    Toast.LENGTH_LONG);
            toast.show();
            // ora mando le coordinate alla macchina
            Log.i("GetGps", "dato gps " + coordinates);
            // The command ends with a carriage return before it goes out over Bluetooth, then
            // onGpsDataSent runs.
            sendBluetoothMessage(coordinates + "\r");
            onGpsDataSent();
        }
    }

    private void sendBarcodeIfEnabled(String barcodeString) {
        // Only when BarcodeProcessor marked the scan does the error state get set, using the 2D
        // flag and original fitting from settings.
        if (barcodeHelper.scanned) {
            setErrorState(settings.is2dScanned(), settings.getFittingOriginal());
        }
    }

    @Override
    public void onGpsDataSent() {
        super.onGpsDataSent();
    }

    @Override
    public void onBluetoothStatusChanged(ConnectionState state) {
        // Avvisa solo i fragments Bluetooth
        for (Fragment fragment: pagerAdapter.getFragments()) {
            // Only fragments in the adapter cache are reached, so pages not built since the last
            // notifyDataSetChanged get nothing.
            if (fragment instanceof BluetoothFragment)
                ((BluetoothFragment) fragment).onBluetoothState(state);
        }
    }

    @Override
    public void onNewMessage(String message) {
        super.onNewMessage(message);
        // Avvisa solo i fragments Bluetooth
        for (Fragment fragment: pagerAdapter.getFragments()) {
            // On page 1 or with a single page, every cached BluetoothFragment hears the message.
            // On page 0 of two, only a fragment for which getItemPosition returns 0 hears it,
            // which is the cached fragment at the adapter's current page when that page is 0.
            if (pagerAdapter.getItemPosition(fragment) == viewPager.getCurrentItem()
                    || viewPager.getCurrentItem() == 1
                    || pagerAdapter.getCount() == 1){
                if (fragment instanceof BluetoothFragment)
                    ((BluetoothFragment) fragment).onBluetoothError(message);
            }
        }
    }

    @Override
    public void onConnectionFailed(String message) {
        super.onConnectionFailed(message);
        // Avvisa solo i fragments Bluetooth
        if (pagerAdapter.getCurrentPage() == 1){
            for (Fragment fragment: pagerAdapter.getFragments()) {
                if (fragment instanceof BluetoothFragment)
                    ((BluetoothFragment) fragment).onBluetoothMessage(message);
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager_main);
        // Controlla se ci sono dati salvati
        if(savedInstanceState!= null) {
            // Restores the photo file name saved in onSaveInstanceState, so a picture taken after
            // recreation uses it.
            fileName= savedInstanceState.getString("fileName");
        }

        pagerAdapter = new ViewPagerAdapter(this);
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // The adapter is also the page listener, which is how selecting a page refreshes a
        // Refreshable page.
        viewPager.setOnPageChangeListener(pagerAdapter);

        settings = PrefsStore.getInstance(this);
        fileManager = FileManager.getInstance(getApplicationContext(), settings);
        barcodeHelper = new BarcodeProcessor(this, settings);
        // Fusion ids are reset on every creation of this activity, including recreation.
        settings.resetFusionIds();
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        } else {
            getLogger().logException(new IllegalStateException("No action bar available"));
            // finish() does not return, so photoCapture below is still created.
            finish();
        }

        photoCapture = new PhotoCapture(this, this, settings);
    }

    @Override
    public void onBackPressed() {
    }

    public void exitWithoutCheck() {
        super.onBackPressed();
    }


    public boolean canUseCamera() {
        // Always true; read by createPageFragment.
        return true;
    }

    /**
     * Turns each colon into a degree sign, strips every minus sign and adds a hemisphere letter.
     * Example: latitude 45:30 and longitude -9:10 give 45°30N and 9°10W, each wrapped in its lat
     * or lon tag.
     */
    private String formatCoordinates(String Latitude, String Longitude) {

        // Splitto la latitudine
        String finalLatitude = Latitude.replace(":","°");
        // Splitto la longitudine
        String finalLongitude = Longitude.replace(":","°");
        // Se contiene il (–) per le latutidini sud
        if (finalLatitude.contains("-")) {
            finalLatitude = finalLatitude.replace("-", "") + "S";
        } else {
            finalLatitude = finalLatitude + "N";
        }
        // Se contiene il (–) per le longitudini ovest
        if (finalLongitude.contains("-")) {
            finalLongitude = finalLongitude.replace("-", "") + "W";
        } else {
            finalLongitude = finalLongitude + "E";
        }

        // Creo il comando da far interpretare alla macchina
        String formattedCoordinates = "<lat>" + finalLatitude + "</lat>" + "<lon>" + finalLongitude + "</lon>";
        Log.i("gps ",  "coordinate elaborate " + formattedCoordinates);

        return formattedCoordinates;
    }

    @Override
    public Location getLocation() {
        return super.getLocation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = pagerAdapter.getCurrentFragment();
        boolean handled = false;
        // Keys go to the barcode page only when it is current; the cast relies on
        // BarcodeScanRepeatFragment being a BarcodeFragment.
        if (fragment instanceof BarcodeScanRepeatFragment) {
            if (((BarcodeFragment)fragment).onKeyDownScan(keyCode, event)) {
                handled = true;
            }
        }
        if (!handled) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Log.i("development", "keyCode " + keyCode + "/ event " + event.toString());
        Fragment fragment = pagerAdapter.getCurrentFragment();
        boolean handled = false;
        if (fragment instanceof BarcodeScanRepeatFragment) {
            // A long press is handed to the page's key-up handler, not a key-down one.
            if (((BarcodeFragment)fragment).onKeyUpScan(keyCode, event)) {
                handled = true;
            }
        }
        if (!handled) {
            return super.onKeyLongPress(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        currentPage = settings.getCurrentPage();
        Log.i("development", "onResume VPA " + currentPage);
        // A ready state forces two pages whatever maximum was stored.
        pageMode = settings.getMaxPage();
        if(settings.isReady()){
            pageMode = 2;
        }
        pagerAdapter.setPageCount(pageMode);
        viewPager.setCurrentItem(currentPage);

        // This runs after the count and item are set above and overrides them. A TOP machine with
        // the flag false still ends on one page even in a ready state, and that count is stored as
        // the maximum too.
        if (shouldUseMscan()) {
            selectPageTwo();
        } else {
            selectPageOne();
        }
    }
}
