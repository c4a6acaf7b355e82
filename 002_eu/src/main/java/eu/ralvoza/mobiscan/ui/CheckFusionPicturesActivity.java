/*
 * Shows each JPEG file from the file store as a row holding a scaled picture and a delete button,
 * and lets the user add pictures with the camera. onCreate loads prefs and the file store, sets up
 * the toolbar through refresh, shows or hides the empty message and then builds one row per file.
 * The camera item in the bottom bar either asks for camera permission or starts a capture. A saved
 * capture (request code 1, RESULT_OK) is added to the gallery and the activity restarts itself so
 * the list is rebuilt from disk; a cancelled one has its empty photo file deleted. Deleting a row
 * hides it in place instead of rebuilding the list.
 */
package eu.ralvoza.mobiscan.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;

import app.camera.PhotoCapture;
import app.prefs.FileManager;
import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.R;
import eu.ralvoza.mobiscan.bluetooth.ConnectionState;
import eu.ralvoza.mobiscan.ui.viewpager.Refreshable;

public class CheckFusionPicturesActivity extends BaseBluetoothActivity implements Refreshable{

    /**
     * Longest side in pixels that scaleBitmap gives each decoded picture. loadPictures lowers this
     * and the two sizes below to 220, 120 and 220 in the MScAN build, before any row is built.
     */
    private int pictureMaxSize = 500;
    private int buttonSize = 200;
    private int pictureHeight = 400;

    private String fileDirectory;
    private PrefsStore prefs;

    private FileManager pictureStore;
    private PhotoCapture cameraCapture;
    private LinearLayout parentLL;

    /**
     * Restored from the saved-state key "fileName" in onCreate and passed to takePicture as the
     * capture's file name.
     */
    private String currentFileName;

    /**
     * Appends one horizontal row to parentLL, so parentLL must already be found (onCreate does
     * this before loadPictures). The click listener captures this file and this row, so a delete
     * hides exactly the row it belongs to.
     */
    private void addPictureView (final File file){
        final LinearLayout linearLayoutRoot = new LinearLayout(getApplicationContext());
        linearLayoutRoot.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout_params.setMarginStart(30);

        linearLayoutRoot.setLayoutParams(layout_params);

        Bitmap myBitmap =BitmapFactory.decodeFile(file.getAbsolutePath());
        // An empty or cut-short file decodes to null: its row shows no picture, only the delete
        // button.
        if (myBitmap != null) {
            Log.i("development", "myBitmap "+myBitmap.getByteCount());
            // Scaling keeps the aspect ratio; the row's fixed height below then bounds what is
            // drawn.
            myBitmap = scaleBitmap(myBitmap, pictureMaxSize);
        }

        ImageView myImage = new ImageView(getApplicationContext());
        myImage.setImageBitmap(myBitmap);

        LinearLayout.LayoutParams layoutPic = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                pictureHeight);
        layoutPic.setMargins(0,20,0,20);
        myImage.setLayoutParams(layoutPic);

        ImageButton Dbutton = new ImageButton(getApplicationContext());
        Dbutton.setImageResource(R.drawable.delete_button);
        // Resource 0 removes the default button background, so only the delete drawable shows.
        Dbutton.setBackgroundResource(0);
        Dbutton.setScaleType(ImageButton.ScaleType.FIT_XY);
        LinearLayout.LayoutParams layoutButton = new LinearLayout.LayoutParams(
                buttonSize,
                buttonSize);
        layoutButton.gravity = Gravity.CENTER;
        Dbutton.setLayoutParams(layoutButton);
        // One generated id is shared by the button, the image and the row. It tells rows apart
        // from each other but not the views inside one row.
        int id = View.generateViewId();
        Dbutton.setId(id);
        myImage.setId(id);
        linearLayoutRoot.setId(id);
        linearLayoutRoot.addView(myImage);
        linearLayoutRoot.addView(Dbutton);
        parentLL.addView(linearLayoutRoot);

        Dbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                confirmDelete(file, linearLayoutRoot);
            }
        });
    }

    /**
     * Reads the file list again on each call, so the message also reflects deletions made after
     * loading.
     */
    private void updateEmptyMessage(){
        TextView messageView= findViewById(R.id.tv_no_picture_found);
        File [] allFiles = pictureStore.getJpgFiles();
        if(allFiles.length == 0){
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * The "no" button has a null listener and only closes the dialog. On "yes", the row is hidden
     * and the empty message is rechecked only if the path exists, is a regular file and is
     * writable. Otherwise nothing changes and the row stays.
     */
    private void confirmDelete(
            final File file,
            final LinearLayout linearLayoutRoot){
        AlertDialog.Builder confirm = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        confirm.setNegativeButton( R.string.no_btn, null );
        confirm.setPositiveButton( R.string.yes_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File filedel = new File(file.getPath());
                if (filedel.exists()) {
                    if (filedel.isFile() && filedel.canWrite()) {
                        filedel.delete();
                        linearLayoutRoot.setVisibility(View.GONE);
                        updateEmptyMessage();
                    }
                }
            }
        });
        confirm.setMessage(R.string.remove_picture);
        confirm.create().show();
    }

    /**
     * Without permission, a request with code 100 is made and this call starts no capture.
     */
    private void requestCamera(){
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            cameraCapture.takePicture(pictureStore, currentFileName, fileDirectory);
        }
    }

    /**
     * Called only for a capture that returned RESULT_OK.
     */
    private void onCaptureSaved(){
        cameraCapture.addPicToGallery();
    }
    private void onCaptureCancelled(){
        cameraCapture.deleteEmptyPhoto();
    }

    @Override
    public void onBluetoothStatusChanged(ConnectionState status) {}

    /* Refreshable interface BEGIN */
    @Override
    public void refresh(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // When traceAppMode is set, the title and left toolbar button keep their layout defaults.
        if(!prefs.isTraceAppMode()){
            TextView textMachine = findViewById(R.id.appication_machine);
            // In the MScAN build this title is replaced straight away by the fixed text below.
            textMachine.setText("WeldinAir " + prefs.getMachineType());
            if (getResources().getBoolean(R.bool.app_MScAN)) {
                textMachine.setText("MScAn");
            }
            ImageButton butLeft = findViewById(R.id.toolbarButtonLeft);
            butLeft.setImageResource(R.drawable.home_icon);
            butLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }
    /* Refreshable interface END */

    @Override
    public void onActivityResult(int requestCode,
                                 final int resultCode,
                                 final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled; this activity treats it as the camera capture result.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // image saved
                    onCaptureSaved();
                    // Finishing and restarting with the same intent makes onCreate run again,
                    // which reloads every row so the new picture appears.
                    Intent refresh = getIntent();
                    finish();
                    startActivity(refresh);
                } else if (resultCode == RESULT_CANCELED) {
                    // image not saved
                    onCaptureCancelled();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PrefsStore.getInstance(getApplicationContext());
        pictureStore = FileManager.getInstance(getApplicationContext(), prefs);

        setContentView(R.layout.check_fusion_pictures_activity);

        parentLL = findViewById(R.id.check_pictures_ll);

        // Order matters: the toolbar is set first, and the empty message is checked from disk
        // before the rows are built.
        refresh();

        updateEmptyMessage();

        // Must run after parentLL is assigned above, since each row is added to it.
        loadPictures();

        if(savedInstanceState!=null)
            currentFileName = savedInstanceState.getString("fileName");

        // Created before the navigation listener is attached, so requestCamera never sees a null
        // cameraCapture.
        cameraCapture = new PhotoCapture(this, this, prefs);

        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        BottomNavigationView.OnNavigationItemSelectedListener listener = new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem) {
                switch(menuItem.getItemId()){
                    case R.id.nav_camera:
                        requestCamera();
                        break;
                }
                // Returning false leaves the camera item unselected, so it can be tapped again.
                return false;
            }
        };
        bottomNav.setOnNavigationItemSelectedListener(listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Scales so the longer side equals maxSize. Example with maxSize 500: 1000x500 gives ratio 2,
     * so 500x250; 300x600 gives ratio 0.5, so 250x500. A square picture has ratio 1, takes the
     * else branch and becomes 500x500. Smaller pictures are scaled up the same way.
     */
    public Bitmap scaleBitmap(Bitmap bm, int maxSize) {
        float ratio= Float.valueOf(bm.getWidth()) / Float.valueOf(bm.getHeight());
        int width = bm.getWidth();
        int height = bm.getHeight();
        if(ratio > 1 ){
            height = (int)(maxSize/ratio);
            width = maxSize;
        }
        else{
            width = (int)(maxSize*ratio);
            height = maxSize;
        }
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    private void loadPictures(){
        // The sizes are changed before the loop, so every row in the MScAN build uses the smaller
        // values.
        if (getResources().getBoolean(R.bool.app_MScAN)) {
            Log.i("development", "ridimensiono");
            pictureMaxSize = 220;
            buttonSize = 120;
            pictureHeight = 220;
        }
        File [] allFiles = pictureStore.getJpgFiles();
        for (final File file : allFiles) {
            addPictureView(file);
        }
    }
}
