/*
 * Gets a single location fix, either a recent cached one or a fresh one from the system location
 * service, then corrects its coordinates, stores them and broadcasts the fix. startLocation first
 * reuses last-known fixes when a fix was recorded less than TIME_FILTER ago. Otherwise it
 * registers locationListener on the network provider, then on GPS when the network fix is missing
 * or coarser than 500 m, and finally on the best low-power provider. Every fix, whether found
 * immediately or delivered to the listener, goes through locateSuccess, which records the
 * timestamp and calls stopLocation to unregister the listener.
 */
package www.yiba.com.wifimap.map.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.text.TextUtils;

import www.yiba.com.wifimap.App;
import www.yiba.com.wifimap.common.EventBus;
import www.yiba.com.wifimap.common.PrefsUtil;

public class LocationUtil {

    private Activity mActivity;

    /**
     * Five minutes, 300000 ms. It is both the freshness window for reusing cached fixes and the
     * minimum time between updates passed to requestLocationUpdates.
     */
    private static final long TIME_FILTER = 5 * 60 * 1000;

    /**
     * Held per instance; startLocation replaces it and stopLocation clears it.
     */
    private LocationManager locationManager;
    /**
     * Preference key holding the System.currentTimeMillis() value of the last reported fix.
     */
    private static final String KEY_GPS_TIMESTAMP = "KEY_GPS_TIMESTAMP";

    /**
     * The activity is only used for the permission checks in stopLocation.
     */
    public LocationUtil(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        try {
            // Removes any listener registered by an earlier call before locationManager is
            // replaced.
            stopLocation();
            locationManager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
            // With the default 0L the difference to the current time is far above TIME_FILTER, so
            // the cached path is skipped. If a different type is stored under the key, the cast
            // throws and the outer catch swallows it.
            long time = (Long) PrefsUtil.get(App.getAppContext(), KEY_GPS_TIMESTAMP, 0l);
            Location l = null;
            if (locationManager != null) {
                // Example: a fix stored 4 minutes ago gives 240000 < 300000, so the last-known GPS
                // fix, or failing that the network fix, is used without registering for updates.
                if (System.currentTimeMillis() - time < TIME_FILTER) {
                    l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (l == null) {
                        l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
                if (l != null) {
                    locateSuccess(l);
                } else {
                    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        if (ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Without coarse permission the method returns here, so the GPS and
                            // best-provider fallbacks are not tried either.
                            return;
                        }
                        try {
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TIME_FILTER, 100, locationListener);
                            // Updates arrive asynchronously on the listener; the last-known
                            // network fix gives an immediate candidate in the meantime.
                            l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A missing fix or one with accuracy above 500 metres also registers GPS. The
                    // network registration stays active, so both providers can feed the same
                    // listener.
                    if (l == null || (l != null && l.getAccuracy() > 500)) {
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            if (ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                // Returning here leaves any network listener registered above in
                                // place.
                                return;
                            }
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TIME_FILTER, 100, locationListener);
                            l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }
                    // An immediate fix is reported at once, and locateSuccess then unregisters
                    // everything.
                    if (l != null) {
                        locateSuccess(l);
                    } else {
                        // Last fallback: asks for an enabled provider that meets coarse accuracy
                        // at low power.
                        Criteria mCriteria = new Criteria();
                        mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
                        mCriteria.setAltitudeRequired(false);
                        mCriteria.setBearingRequired(false);
                        mCriteria.setCostAllowed(true);
                        mCriteria.setPowerRequirement(Criteria.POWER_LOW);
                        mCriteria.setSpeedRequired(false);
                        // With enabledOnly set to true this can return null; TextUtils.isEmpty
                        // covers both null and "".
                        String p = locationManager.getBestProvider(mCriteria, true);
                        if (ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            if (!TextUtils.isEmpty(p)) {
                                locationManager.requestLocationUpdates(p, TIME_FILTER, 100, locationListener);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception along the way, including the preference cast, is printed and
            // startLocation simply returns.
            e.printStackTrace();
        }
    }

    /**
     * 定位结果回调
     *
     * @param location 位置信息
     */
    private void locateSuccess(Location location) {
        // Only the stored strings hold the corrected coordinates; the event carries the original
        // Location object.
        if (location != null) {
            double[] latlng = new double[2];
            GpsCorrect.transform(location.getLatitude(), location.getLongitude(), latlng);
            // The values are narrowed to float before being stored as strings, so they keep about
            // 7 significant digits.
            PrefsUtil.put(App.getContext(), "sp_lat", (float) latlng[0] + "");
            PrefsUtil.put(App.getContext(), "sp_lng", (float) latlng[1] + "");

            EventBus.getInstance().post("currentlocation", location);
            // Recording the time here is what lets a startLocation call within the next five
            // minutes take the cached path.
            PrefsUtil.put(App.getAppContext(), KEY_GPS_TIMESTAMP, System.currentTimeMillis());
            // Makes each startLocation deliver at most one fix through this path.
            stopLocation();
        }
    }

    /**
     * 停止上一次定位
     */
    public void stopLocation() {
        // Updates are removed, and locationManager cleared, only when the activity holds fine or
        // coarse permission; otherwise both are left as they are.
        if (locationManager != null && locationListener != null) {
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(locationListener);
                locationManager = null;
            }
        }
    }

    /**
     * Created with the instance, so stopLocation can always pass the same listener object that
     * startLocation registered. Only onLocationChanged does anything; it forwards non-null fixes
     * to locateSuccess.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                locateSuccess(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

}
