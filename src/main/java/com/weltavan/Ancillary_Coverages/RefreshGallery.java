package com.weltavan.Ancillary_Coverages;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import java.io.File;

// Refreshes the android gallery after a camera capture. The callers store the photo under DCIM
// ("image<time>.jpg") in a file of their own, so the newest file there is the one just taken.
public class RefreshGallery {

    public RefreshGallery(FragmentActivity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            File file = null;
            File[] files = new File(Environment.getExternalStorageDirectory() + "/DCIM/").listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile() && (file == null || f.lastModified() > file.lastModified()))
                        file = f;
                }
            }
            if (file == null)
                return;
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            intent.setData(contentUri);
            activity.sendBroadcast(intent);
        } else
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }
}
