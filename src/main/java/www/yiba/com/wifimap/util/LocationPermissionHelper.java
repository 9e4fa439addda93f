/*
 * Routes the user after a location permission check. When permission holds, it opens GuideActivity
 * and finishes the caller. Otherwise it caches a tracking event and opens this app's system
 * details settings page. On devices matched by needsLocationWorkaround, the ordinary check must
 * also pass PermissionUtil's stronger check. The other methods are brand, OS version and location
 * provider tests, and ViewHeightAdjuster also uses isXiaomi.
 */
package www.yiba.com.wifimap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.braterix.wifi.sdk.lib.util.PermissionUtil;

import app.tracking.UploadManager;
import www.yiba.com.wifimap.activity.GuideActivity;

public class LocationPermissionHelper {


    private LocationPermissionHelper() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    static class LocationPermissionHelperHolder {
        private static LocationPermissionHelper INSTANCE = new LocationPermissionHelper();
    }
    public static LocationPermissionHelper getInstance(){
        return LocationPermissionHelperHolder.INSTANCE;
    }

	public void requestLocationPermission(Activity activity ){
        boolean permission = PermissionUtil.hasLocationPermission(activity);
        // On matched brands both checks must pass; on other devices the stronger check is skipped.
        if(needsLocationWorkaround()){
            permission = permission && PermissionUtil.hasLocationPermissionStrong(activity);
        }
        if(permission ){
            activity.startActivity(new Intent(activity,GuideActivity.class));
            activity.finish();
        }else{
            //进入设置开启地理位置
            UploadManager.getInstance().cacheEvent(activity.getApplicationContext(),"去系统设置地理位置权限");
            try {
                Intent mIntent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The two branches split on API level. Level 9 and above use the application
                // details action with a package URI. Level 8 and below use the legacy settings
                // component, with the package name passed as an extra. Any exception from
                // startActivity, such as no matching activity, is swallowed.
                if (Build.VERSION.SDK_INT >= 9) {
                    mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    mIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= 8) {
                    mIntent.setAction(Intent.ACTION_VIEW);
                    mIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    mIntent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
                }
                activity.startActivity(mIntent);

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 进入设置开启地理位置
     */
    public void openLocationSettings(final Activity context) {
        // Opens the location source settings only when neither the GPS nor the network provider is
        // enabled; otherwise it does nothing.
        if (!isLocationEnabled(context)) {
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

	public boolean isQihoo360(){
        // Exact, case-sensitive comparison against Build.BRAND.
        if( TextUtils.equals("360", android.os.Build.BRAND)){
            return true;
        }else{
            return false;
        }
    }
	public boolean isLocationEnabled(Activity activity) {
		LocationManager locationManager = (LocationManager)activity. getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled =locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return gpsEnabled || networkEnabled;
	}
	
	public boolean isMarshmallowOrLater(){
        return Build.VERSION.SDK_INT>= 23;
    }
    @Deprecated
    public boolean isMarshmallow(){
		// Matches only the release strings 6.0 and 6.0.1 exactly, so 6.0.2 or other forms return
		// false.
		if(TextUtils.equals("6.0",android.os.Build.VERSION.RELEASE)
				||TextUtils.equals("6.0.1",android.os.Build.VERSION.RELEASE)){
			return true;
		}else{
			return false;
		}
	}

    public boolean needsLocationWorkaround(){
        return isXiaomi() || isQihoo360();
    }

    public boolean isXiaomi(){
        // Case-sensitive match on Build.BRAND, so the same brand reported in other casing does not
        // match.
        if( TextUtils.equals(android.os.Build.BRAND, "Xiaomi")){
            return true;
        }else{
            return false;
        }
    }
}
