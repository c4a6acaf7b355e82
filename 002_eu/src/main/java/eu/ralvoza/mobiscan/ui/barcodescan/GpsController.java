/*
 * Helper built around a host Activity, Context and PrefsStore that covers the GPS steps of a scan
 * screen: checking the provider and permission, sending the user to location settings, and opening
 * the map screen for a result. Returned coordinates are turned into lat/lon tags and kept in
 * gpsCoordinates. computeGpsStatus puts a status code in gpsStatus based on which of the operator
 * and job codes are filled. Neither value is returned to the caller; both are left in the public
 * fields. The remaining methods show confirmation dialogs that launch other screens, some of which
 * clear the current task first.
 */
package eu.ralvoza.mobiscan.ui.barcodescan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.BaseBluetoothActivity;
import eu.ralvoza.mobiscan.ui.InfoActivity;
import eu.ralvoza.mobiscan.ui.MapboxActivity;
import eu.ralvoza.mobiscan.ui.PostProcessingActivity;
import eu.ralvoza.mobiscan.ui.SmartableActivityTOP;

public class GpsController extends BaseBluetoothActivity{

    /**
     * The activity hosts dialogs, permission requests and screen launches; the context builds
     * intents and toasts.
     */
    private Activity activity;
    private Context context;

    public String gpsStatus;
    public String gpsCoordinates;

    /**
     * Request code for the map screen, so its result reaches the host activity's onActivityResult
     * under 555.
     */
    private int requestCode = 555;
    PrefsStore scanModel;

    public GpsController(Activity mainActivity, Context context, PrefsStore scanModel) {
        this.activity = mainActivity;
        this.context = context;
        this.scanModel = scanModel;
    }

    /**
     * Example: latitude "45:30" becomes "45°30N" and longitude "-9:10" becomes "9°10W", giving
     * "<lat>45°30N</lat><lon>9°10W</lon>"; every minus sign is removed, not just a leading one.
     */
    private String formatCoordinates(String latitude, String longitude) {

        latitude = latitude.replace(":", "°");
        String latWithHemisphere = !latitude.contains("-") ? latitude + "N" : latitude.replace("-", "") + "S";
        longitude = longitude.replace(":", "°");
        String lonWithHemisphere = !longitude.contains("-") ? longitude + "E" : longitude.replace("-", "") + "W";
        String latTag = "<lat>" + latWithHemisphere + "</lat>";
        String lonTag = "<lon>" + lonWithHemisphere + "</lon>";
        Log.i("gps ", "coordinate elaborate " + latTag+lonTag);
        return latTag + lonTag;
    }

    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager)this.activity.getSystemService(LOCATION_SERVICE);

        try {
            // Any exception from the location manager is reported as GPS disabled.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Yes starts the Smartable screen in a cleared task, so the screens behind it are dropped; No
     * only closes the dialog.
     */
    public void showCloseWeldingConfirmToSmartable() {
        (new AlertDialog.Builder(this.activity, R.style.MyAlertDialogStyle)).setMessage(R.string.preparation_fusion_close_welding).setNegativeButton(R.string.no_btn, null).setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, SmartableActivityTOP.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        }).show();
    }

    /**
     * Shows the same message as the close-welding dialogs but opens the info screen without task
     * flags, so it stacks on the current screen.
     */
    public void showInfoConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.MyAlertDialogStyle);
        builder.setNegativeButton(R.string.no_btn, null);
        builder.setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(context, InfoActivity.class);
                activity.startActivity(intent);
            }
        });
        builder.setMessage(R.string.preparation_fusion_close_welding);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Blank or whitespace-only codes count as missing because of trim; when both codes are present
     * it returns false and leaves gpsStatus as it was.
     */
    public boolean computeGpsStatus() {
        if (this.scanModel.getIdOperator().trim().equals("") && !this.scanModel.getIdJob().trim().equals("")) {
            this.gpsStatus = "1"; //caso in cui abbiamo solo JOBCODE
            return true;
        } else if (!this.scanModel.getIdOperator().trim().equals("") && this.scanModel.getIdJob().trim().equals("")) {
            this.gpsStatus = "2"; //caso in cui abbiamo solo OPERATORCODE
            return true;
        } else if (this.scanModel.getIdOperator().trim().equals("") && this.scanModel.getIdJob().trim().equals("")) {
            this.gpsStatus = "3";//caso in cui mancano sia JOBCODE che OPERATORCODE
            return true;
        }
        return false;
    }


    public void showGpsPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity,R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.gps_mapbox_popup_body);
        builder.setNeutralButton(R.string.positiveMessage, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.show();
    }


    public void openMapbox() {
        Intent intent = new Intent(this.context, MapboxActivity.class);
        this.activity.startActivityForResult(intent, this.requestCode);
    }

    /**
     * Confirm version of openPostProcessing: the same cleared-task launch, run only on Yes.
     */
    public void showPostProcessingConfirm() {
        (new AlertDialog.Builder(this.activity, R.style.MyAlertDialogStyle)).setMessage(R.string.preparation_fusion_close_welding).setNegativeButton(R.string.no_btn, null).setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, PostProcessingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        }).show();
    }

    public void openPostProcessing() {
        Intent intent = new Intent(this.context, PostProcessingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.activity.startActivity(intent);
    }

    /**
     * A null latitude or longitude throws from replace inside formatCoordinates before the null
     * check is reached.
     */
    public void onGpsResult(String latitude, String longitude) {
        String result = this.formatCoordinates(latitude, longitude);
        if (result != null) {
            Log.i("GetGps", "dato gps " + result);
            this.gpsCoordinates = result;
            Log.i("development", "1)getGpsResult " + this.gpsCoordinates);
        } else {
            Toast.makeText(this.context, this.getString(R.string.gps_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bluetooth status changes are ignored by this helper.
     */
    @Override
    public void onBluetoothStatusChanged(ConnectionState connectionState) {

    }


    public void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.gps_popup_title);
        builder.setMessage(R.string.gps_popup_body);
        builder.setPositiveButton(R.string.settings_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings; FLAG_ACTIVITY_NEW_TASK is needed because the
                // launch goes through the context rather than the activity.
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public boolean hasLocationPermission() {
        // Checks only fine location, while requestLocationPermission asks for both fine and
        // coarse.
        return this.activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** The grant comes back to the passed activity under request code 1002. */
    public void requestLocationPermission() {
        this.activity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1002);
    }
}
