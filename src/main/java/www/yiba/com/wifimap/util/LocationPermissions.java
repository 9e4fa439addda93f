/*
 * Checks that both the fine and the coarse location permissions are granted, and forwards
 * advertising ID lookups to ReflectionUtil. The single instance is created lazily on the first
 * getInstance call.
 */
package www.yiba.com.wifimap.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class LocationPermissions {

    private static LocationPermissions instance;

    public static LocationPermissions getInstance() {
        if (instance == null) {
            instance = new LocationPermissions();
        }
        return instance;
    }

    public static String getAdvertisingId(Context context) {
        return ReflectionUtil.getAdvertisingId(context);
    }

    public boolean hasLocationPermission(Activity context) {
        int locationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int locationPermission2 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both permissions must be granted, so a grant of coarse location alone returns false.
        return (locationPermission == PackageManager.PERMISSION_GRANTED)
                &&
                (locationPermission2 == PackageManager.PERMISSION_GRANTED);
    }
}
