/*
 * Asks the user at run time for read and write access to external storage, deciding whether to ask
 * by the write permission alone.
 */
package www.yiba.com.wifisdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permission {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * From Android 6.0, asks for external storage at run time unless it is already granted.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Before Android 6.0 (API 23) these permissions are granted at install, so there is
        // nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are asked for together. Request code 1 comes back in the activity's
            // onRequestPermissionsResult, and nothing here waits for the answer.
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }
}
