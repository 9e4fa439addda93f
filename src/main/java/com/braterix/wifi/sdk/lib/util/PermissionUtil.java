package com.braterix.wifi.sdk.lib.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * Answered as case 2 in onRequestPermissionsResult (YiBaActivity, WelcomeActivity).
     */
    public static final int REQUEST_LOCATION = 2;

    private static final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * True when both fine and coarse location are granted.
     */
    public static boolean hasLocationPermission(Context context) {
        for (String permission : PERMISSIONS_LOCATION) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Some ROMs (Xiaomi, 360) report the runtime permission as granted while their own app-op
     * switch denies location, so the app-op is checked as well.
     */
    public static boolean hasLocationPermissionStrong(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager == null) {
            return true;
        }
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_FINE_LOCATION, Process.myUid(),
                context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Asks for fine and coarse location when they are not both granted. Only an Activity can ask.
     */
    public static void verifyLocationPermission(Context context) {
        if (context instanceof Activity && !hasLocationPermission(context)) {
            ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }
    }

    /**
     * Opens the system page that lets the app modify system settings, when it may not yet.
     */
    public static void requestWriteSettingPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        }
    }
}
