/*
 * Builds the fusion preparation page of the view-pager host. onStart looks up the views and wires
 * the camera, GPS, barcode and home buttons. It picks titles, texts and visibility from four
 * inputs: the stored machine type, the app_MScAN resource flag, and the trace and ready flags in
 * PrefsStore. appState is fetched in onStart and cleared in onStop, and refresh, the click
 * handlers, openCoolingMonitor and onBluetoothError all read it, so they depend on running between
 * those two calls. Bluetooth connection changes switch the GPS button on or off, and in non-MScAn
 * builds a <Wn> or <Wa> message resets the fusion timers and opens the cooling monitor.
 */
package eu.ralvoza.mobiscan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.prefs.PrefsStore;
import app.prefs.ViewHelper;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.barcodescan.GpsController;
import eu.ralvoza.mobiscan.ui.viewpager.Refreshable;
import eu.ralvoza.mobiscan.ui.viewpager.ViewPagerActivity;

/**
 * The camera and barcode click handlers and buildGpsTag cast getActivity() to ViewPagerActivity,
 * so this fragment only works inside that host.
 */
public class PreparationFusionFragment extends BluetoothFragment implements Refreshable {
    private ImageButton mscanCameraButton;
    private ImageButton weldingAirButton;
    private ImageButton homeButton;
    private PrefsStore appState;
    private ImageButton barcodeButton;
    private TextView titleTextView;
    private ImageButton gpsButton;
    private ImageButton monitorButton;
    //al posto del monitor andrò nel barcode
    private TextView monitorTitleView;
    /**
     * Assigned only in the ready-or-MScAn branch of onStart. The MScAn text sizing reads it, which
     * works because isMScAn alone already enters that branch.
     */
    private TextView monitorDescriptionView;
    /**
     * Fetched in onStart and read only by isGpsEnabled.
     */
    private LocationManager locationManager;
    private TextView cameraDescriptionView;
    private TextView gpsDescriptionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.preparation_fusion, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        View fragmentView = getView(); //getView()
        appState = PrefsStore.getInstance(getActivity());

        Log.i("development", "onStart FusionPreparation");
        final Resources resources = getResources();

        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        mscanCameraButton = ViewHelper.findImageButton(fragmentView, R.id.imagePreparationFusionCameraMScAn);
        // The MScAn camera button and the welding air button below both make the same
        // requestCameraAndScan call on the host.
        mscanCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewPagerActivity activity = (ViewPagerActivity) getActivity();
                activity.requestCameraAndScan();
            }
        });

        weldingAirButton = ViewHelper.findImageButton(fragmentView, R.id.imagePreparationFusionCameraWeldingAir);
        weldingAirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewPagerActivity activity = (ViewPagerActivity) getActivity();
                activity.requestCameraAndScan();
            }
        });
        // When traceAppMode is set, both camera buttons stay visible but cannot be pressed.
        if (appState.isTraceAppMode()) {
            mscanCameraButton.setEnabled(false);
            weldingAirButton.setEnabled(false);
        } else {
            mscanCameraButton.setEnabled(true);
            weldingAirButton.setEnabled(true);
        }

        titleTextView = ViewHelper.findTextView(fragmentView, R.id.textViewPreparationFusion);
        gpsButton = ViewHelper.findImageButton(fragmentView, R.id.buttonGPS);
        gpsDescriptionView = ViewHelper.findTextView(fragmentView, R.id.description_GPS);
        gpsDescriptionView.setText(R.string.prep_gps_description);
        cameraDescriptionView = ViewHelper.findTextView(fragmentView, R.id.description_preparation_camera);
        cameraDescriptionView.setText(R.string.prep_photo_description);
        // Only looked up here; it is hidden when the barcode entry takes over its slot.
        monitorButton = ViewHelper.findImageButton(fragmentView, R.id.imagePreparationFusionMonitorWeldingAir);


        // getMachineType() must not be null here. "MSA" gets the electrofusion title and a GPS
        // button that opens the map; the position comes back to the host under request 555. Any
        // other type gets the butt fusion title with GPS disabled. onBluetoothState later
        // overrides this enabled state on every connection change.
        if (appState.getMachineType().equals("MSA")) {
            titleTextView.setText(R.string.preparation_electrofusion);
            gpsButton.setEnabled(true);
            gpsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new GpsController(getActivity(), getContext(), appState).openMapbox();
                }
            });
        } else {
            gpsButton.setEnabled(false);
            titleTextView.setText(R.string.preparation_butt_fusion);
        }


        // The MScAn flag comes from a boolean resource, so it is fixed per build; isMscanMode and
        // onBluetoothError read it again themselves.
        boolean isMScAn = resources.getBoolean(R.bool.app_MScAN);
        // The barcode entry replaces the monitor entry. The barcode button is shown and moves the
        // pager to page 1, the monitor slot's title and description are rewritten for the barcode
        // page, and the monitor button is hidden. When neither flag holds, the monitor views keep
        // their inflated state.
        if (appState.isReady() || isMScAn) {
            barcodeButton = ViewHelper.findImageButton(fragmentView, R.id.imagePreparationFusionBarcode);
            barcodeButton.setVisibility(View.VISIBLE);
            barcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ViewPagerActivity activity = (ViewPagerActivity) getActivity();
                    activity.goToPage(1);
                }
            });

            monitorTitleView = ViewHelper.findTextView(fragmentView, R.id.text_fusion_monitor_weldinair);
            monitorTitleView.setText(R.string.barcode_title_open_barcode_page);
            monitorDescriptionView = ViewHelper.findTextView(fragmentView, R.id.description_fusion_monitor_weldinair);
            monitorDescriptionView.setText(R.string.barcode_description_open_barcode_page);
            monitorButton.setVisibility(View.GONE);
        }

        // MScAn builds shrink the four texts to 13dip. Other builds hide the MScAn camera row and
        // show the welding air row instead.
        if (isMScAn) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            cameraDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            gpsDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            monitorDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        } else {
            ViewHelper.findLinearLayout(fragmentView, R.id.linearLayoutPreparationFusionMScAnButton).setVisibility(View.GONE);
            ViewHelper.findLinearLayout(fragmentView, R.id.linearLayoutPreparationFusionWeldingAirButton).setVisibility(View.VISIBLE);
        }

        // Exactly one of the two icons is visible; ic_more_first is shown only when isMscanMode
        // holds.
        if (isMscanMode()) {
            ViewHelper.findView(fragmentView, R.id.ic_more_first).setVisibility(View.VISIBLE);
            ViewHelper.findView(fragmentView, R.id.ic_more_empty).setVisibility(View.GONE);
        } else {
            ViewHelper.findView(fragmentView, R.id.ic_more_first).setVisibility(View.GONE);
            ViewHelper.findView(fragmentView, R.id.ic_more_empty).setVisibility(View.VISIBLE);
        }

        // refresh must come after appState is assigned above, because it writes the machine type
        // into the action bar.
        refresh();
        // When the GPS provider is on, buildGpsTag logs the host's last location in tag form.
        if (isGpsEnabled()) {
            buildGpsTag();
        }
    }

    /**
     * Reports whether the GPS provider is enabled. Any exception thrown by the LocationManager
     * query leaves the result at false.
     */
    private boolean isGpsEnabled() {
        boolean isGpsEnabled = false;

        try {
            isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        return isGpsEnabled;
    }

    /**
     * Turns a location into a lat/lon tag pair. Location.convert with FORMAT_MINUTES writes
     * degrees and decimal minutes split by a colon, so latitude -45.5 becomes 45:30 from the
     * absolute value, then 45°30 plus the hemisphere letter S.
     */
    private String formatCoordinates(Location lastLocation) {
        Log.i("gps ", "coordinate originali " + lastLocation);
        String latString = Location.convert(Math.abs(lastLocation.getLatitude()), Location.FORMAT_MINUTES).replace(":", "°");
        // The test is strictly greater than zero, so a latitude of exactly 0 is labelled S and a
        // longitude of exactly 0 is labelled W.
        if (lastLocation.getLatitude() > 0) {
            latString += "N";
        } else {
            latString += "S";
        }
        String lonString = Location.convert(Math.abs(lastLocation.getLongitude()), Location.FORMAT_MINUTES).replace(":", "°");
        if (lastLocation.getLongitude() > 0) {
            lonString += "E";
        } else {
            lonString += "W";
        }
        // For 45.5, 9.25 the result is <lat>45°30N</lat><lon>9°15E</lon>.
        String result = "<lat>" + latString + "</lat>" + "<lon>" + lonString + "</lon>";
        Log.i("gps ", "coordinate elaborate " + result);
        return result;
    }

    /**
     * Returns null when the host has no last location. Otherwise it formats the location twice,
     * once for the log line and once for the return value, so each call writes two pairs of gps
     * log lines.
     */
    private String buildGpsTag() {
        final ViewPagerActivity activity = (ViewPagerActivity) getActivity();
        Location lastLocation = activity.getLocation();

        if (lastLocation == null) {
            return null;
        }

        Log.i("development", "gps " + formatCoordinates(lastLocation));

        return formatCoordinates(lastLocation);
    }

    /**
     * True only when the machine type is "MSA" and the app_MScAN flag is set; getMachineType()
     * must be non-null, as in onStart.
     */
    private boolean isMscanMode() {
        final Resources resources = getResources();
        boolean isMScAn = resources.getBoolean(R.bool.app_MScAN);
        boolean isMsa = appState.getMachineType().equals("MSA");
        return isMsa && isMScAn;
    }

    /**
     * Drops the held references. appState and gpsButton stay null until onStart sets them again.
     */
    @Override
    public void onStop() {
        super.onStop();
        weldingAirButton = null;
        mscanCameraButton = null;
        homeButton = null;
        titleTextView = null;
        appState = null;
        gpsButton = null;
    }

    /**
     * Only STATE_CONNECTED enables the GPS button; NONE, LISTEN and CONNECTING disable it. This
     * overrides the enabled state that onStart chose from the machine type.
     */
    @Override
    public void onBluetoothState(ConnectionState state) {
        final String tag = "Connection";
        String msg = "connection prepFragment - ";
        Boolean connected;
        switch (state) {
            case STATE_NONE:
                msg += "NONE";
                connected = false;
                break;
            case STATE_LISTEN:
                msg += "LISTEN";
                connected = false;
                break;
            case STATE_CONNECTING:
                msg += "CONNECTING";
                connected = false;
                break;
            case STATE_CONNECTED:
                msg += "CONNECTED";
                connected = true;
                break;
            // Any other state is only logged and leaves the GPS button as it is.
            default:
                msg += "DEFAULT";
                Log.i(tag, msg);
                return;
        }

        Log.i(tag, msg);
        setGpsButtonEnabled(connected);
    }

    @Override
    public void onBluetoothMessage(String message) {

    }

    @Override
    public void onBluetoothError(String message) {
        // MScAn builds only log the message. In other builds, a message containing <Wn> or <Wa>
        // anywhere sets both timeouts to -1, marks fusion as on and opens the cooling monitor.
        final Resources resources = getResources();
        boolean isMScAn = resources.getBoolean(R.bool.app_MScAN);
        Log.i("development", "first package ->" + message + "<-");
        if (!isMScAn) {
            if ((message.indexOf("<Wn>") != -1) || (message.indexOf("<Wa>") != -1)) {
                appState.setFusionTimeout(-1);
                appState.setCoolingTimeout(-1);
                appState.setFusionState(PrefsStore.fusionOnState);
                openCoolingMonitor();
            }
        }
    }

    /**
     * Stores page 1 as the current page in PrefsStore, then starts FusionCoolingMonitorActivity;
     * appState must be set, so this only works between onStart and onStop.
     */
    protected void openCoolingMonitor() {
        appState.setCurrentPage(1);
        startActivity(new Intent(getContext(), FusionCoolingMonitorActivity.class));
    }

    /**
     * Enables the button only for true. gpsButton must be assigned, which holds between onStart
     * and onStop, and connected must be non-null because it is unboxed.
     */
    public void setGpsButtonEnabled(Boolean connected) {
        if (connected)
            gpsButton.setEnabled(true);
        else
            gpsButton.setEnabled(false);
    }

    /**
     * Each call replaces the host action bar's custom view with action_bar_home, so the machine
     * label and home button are looked up and wired again on the new view.
     */
    @Override
    public void refresh() {
        // set up the action bar
        getViewPagerActivity().getSupportActionBar().setCustomView(R.layout.action_bar_home);
        View view = getViewPagerActivity().getSupportActionBar().getCustomView();

        TextView machineTextView = ViewHelper.findTextView(view, R.id.appication_machine);
        machineTextView.setText(appState.getMachineType());

        homeButton = ViewHelper.findImageButton(view, R.id.ab_s_btn_home);
        // A long press and a tap open the same yes/no dialog. Yes exits the host through
        // exitWithoutCheck; no only closes the dialog.
        homeButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                builder.setNegativeButton(R.string.no_btn, null);
                builder.setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getViewPagerActivity().exitWithoutCheck();
                    }
                });
                builder.setMessage(R.string.preparation_fusion_close_welding);
                final AlertDialog alert = builder.create();
                alert.show();
                // Returning true consumes the long press, so the tap listener does not also fire
                // for it.
                return true;
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                builder.setNegativeButton(R.string.no_btn, null);
                builder.setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getViewPagerActivity().exitWithoutCheck();
                    }
                });
                builder.setMessage(R.string.preparation_fusion_close_welding);
                final AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }
}
