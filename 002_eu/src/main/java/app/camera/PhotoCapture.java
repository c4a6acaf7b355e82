/*
 * Launches the system camera so it saves a JPEG into a folder named after settings.getFullId()
 * under the documents tree, then adds the result to the gallery or removes it. takePicture chooses
 * a route from settings.isAndroid11(): a File wrapped in a FileProvider or file Uri, or an empty
 * MediaStore entry whose content Uri the camera writes into. Both routes record photoDir and
 * photoPath, which addPicToGallery and deleteEmptyPhoto read later, so those calls only make sense
 * after takePicture on the same instance. The camera result goes back to the activity with request
 * code 1.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.prefs.FileManager;
import app.prefs.PrefsStore;

import eu.ralvoza.mobiscan.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoCapture {
    private Context context;
    private Activity activity;
    private PrefsStore settings;
    /**
     * Set only by dispatchCameraIntent, and createImageFile needs it when the folder is missing.
     */
    private FileManager storage;
    /**
     * Holds a full path after createImageFile but only the bare file name after
     * insertImageToMediaStore.
     */
    private String photoPath;
    private String photoDir;


    public PhotoCapture(Context context, Activity activity, PrefsStore settings){
        this.context = context;
        this.activity = activity;
        this.settings = settings;
    }

    /**
     * The name uses the time down to the millisecond, so two shots in the same second still get
     * different names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssS").format(new Date());
        //get internal file path
        String internalFilePath = Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? Environment.getExternalStorageDirectory().getPath():Environment.DIRECTORY_DOCUMENTS;

        File dir = new File(internalFilePath+context.getString(R.string.default_dir)+context.getString(R.string.weldings_dir)+settings.getFullId());

        //if the directory doesn't exist
        if(!dir.exists()) {
            // This call throws if storage is null, so it relies on dispatchCameraIntent having
            // assigned storage first.
            storage.createDatedWeldingDirectory();
        }
        String imageFileName = "JPEG_" + timeStamp + ".jpg";


        this.photoDir = dir.getAbsolutePath();
        this.photoPath = photoDir + File.separator + imageFileName;


        return new File(photoDir + File.separator + imageFileName);
    }

    private void dispatchCameraIntent(FileManager storage, String path, String filename) {
        this.storage = storage;
        // Ensure that there's a camera activity to handle the intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no camera app can handle the intent the method returns without starting anything or
        // telling the user.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                Uri photoURI = null;

                // Branches on the stored setting rather than the SDK level; from Marshmallow on
                // the file is shared as a content Uri through FileProvider, whose authority must
                // match the app's declared provider.
                if (!settings.isAndroid11()) { //if lower android 11 then we use the old file way
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.i("filesmanager", "---->photoFile " + photoFile);
                        photoURI = FileProvider.getUriForFile(context,
                                "eu.ralvoza.mobiscan.provider"
                                , photoFile);
                    } else {
                        photoURI = Uri.fromFile(photoFile);
                    }
                }else{
                    try {
                        photoURI = insertImageToMediaStore(context, path, filename);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // If the MediaStore insert failed, photoURI is still null here and is put into the
                // intent as it is.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);


                // The grant flags let the camera app write into a content Uri that this app owns.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    /**
     * Unlike dispatchCameraIntent, this route does not check that a camera app exists and creates
     * no File, so only photoDir and photoPath describe where the photo went.
     */
    private void dispatchMediaStoreIntent(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssS").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        String photoDir = Environment.DIRECTORY_DOCUMENTS+context.getString(R.string.default_dir)+context.getString(R.string.weldings_dir)+settings.getFullId();
        Log.i("filesmanager", "photoDir "+photoDir);

        Uri photoURI = null;
        try {
            photoURI = insertImageToMediaStore(context, photoDir, imageFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(takePictureIntent, 1);
    }

    /**
     * Opening and closing an output stream right after the insert leaves a zero-length file behind
     * the new entry, which the camera then overwrites. RELATIVE_PATH is only honoured on Android Q
     * and later.
     */
    private Uri insertImageToMediaStore(Context context, String photoDir, String imageFileName) throws IOException {
        this.photoPath = imageFileName;
        this.photoDir = photoDir;
        ContentResolver resolver = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName);
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        cv.put(MediaStore.MediaColumns.RELATIVE_PATH, photoDir );

        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), cv);

        OutputStream fos = resolver.openOutputStream(uri);
        fos.flush();
        fos.close();
        return uri;
    }



    /**
     * On the MediaStore route, storage, path and filename are ignored and the location comes from
     * settings alone.
     */
    public void takePicture(FileManager storage, String path, String filename){
        if(settings.isAndroid11()){
            dispatchMediaStoreIntent();
        }else{
            dispatchCameraIntent(storage, path, filename);
        }
    }

    /**
     * The scan request builds a file Uri from photoPath, so on the MediaStore route it points at a
     * bare file name. Any exception is logged and swallowed.
     */
    public void addPicToGallery() {
        try {
            Log.i("filesmanager", "galleryAddPic");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse(photoDir)));
            }
            Log.i("filesmanager", "mCurrentPhotoPath " + photoDir);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(photoPath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }
        catch (Exception e)
        {
            Log.i("development", "catch galleryAddPic " + e);
        }
    }


    public void deleteEmptyPhoto() {
        // The path is the external storage root, then photoDir, then photoPath, each joined with a
        // separator.
        String extPath = Environment.getExternalStorageDirectory().getPath() + File.separator + photoDir + File.separator + photoPath;
        File photoFile = new File(extPath);
        if (photoFile.exists()) {
            // Only a zero-length file is removed, such as the placeholder left when the user
            // cancels the camera, so a real photo is kept.
            if (photoFile.length() == 0) {
                photoFile.delete();
            }
        }
    }
}
