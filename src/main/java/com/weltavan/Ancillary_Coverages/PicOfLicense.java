/*
 * Requests the storage and camera runtime permissions that a photo capture needs, and builds a
 * FileProvider content URI for a timestamped JPEG under DCIM. Each call to picOfLicense makes at
 * most one request. It checks storage first and reaches the camera check only when storage is
 * already granted, so a caller must call it again after each grant until it returns false. The
 * file, its URI and its absolute path are kept in static fields, so every instance shares the
 * latest values.
 */
package com.weltavan.Ancillary_Coverages;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.Date;

public class PicOfLicense {
    /**
     * Request codes passed to requestPermissions; the activity's onRequestPermissionsResult
     * receives them to tell camera and storage results apart.
     */
    private static final int REQUEST_CAMERA = 323;
    private static final int REQUEST_EXTERNAL_STORAGE = 121;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };

    private Activity activity;
    private int CAPTURE_CAMERA = 1;
    public static Uri photoURI;
    public static File file;

    public static String imgPath;



    public PicOfLicense(FragmentActivity activity) {
        this.activity = activity;

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean picOfLicense() {
            if (verifyStoragePermissions(activity)){
                return true;
            }
            else {
                if (verifyCameraPermissions(activity)){
                    return true;
                }
            }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the write permission is checked, but read and write are requested together.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            activity.requestPermissions(
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            return true;
        }
        return false;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean verifyCameraPermissions(Activity activity) {

        int permissionCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);

            return true;
        }
        return false;
    }

    private void takePhoto_Intent() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());

    }

    private Uri setImageUri() {

        // Store image in dcim
        file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".jpg");
        photoURI = FileProvider.getUriForFile(activity,
                "com.weltavan.provider",
                file);
        imgPath = file.getAbsolutePath();
        return photoURI;

    }

}
