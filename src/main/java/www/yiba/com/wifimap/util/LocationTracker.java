/*
 * Obtains one location fix through the fused provider of Google Play services and publishes it.
 * start records the activity, builds the GoogleApiClient and the LocationRequest once, and
 * connects. onConnected tries the last known location and, if there is none, requests updates that
 * return through onLocationChanged into updateLocation. A fix is corrected with GpsCorrect, saved
 * to Prefs, posted raw on RxBus and timestamped, and then tracking stops. Without Play services,
 * the work is handed to LocationUtil.
 */
package www.yiba.com.wifimap.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.braterix.wifi.sdk.lib.util.RxBus;

import www.yiba.com.wifimap.App;
import www.yiba.com.wifimap.map.utils.GpsCorrect;
import www.yiba.com.wifimap.map.utils.LocationUtil;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Request tuning: an update every 10 s, none faster than 5 s, and at most 10 updates per
     * request.
     */
    private static int LOCATION_INTERVAL_MS = 10000;
    private static int FASTEST_INTERVAL_MS = 5000;
    private static int NUM_UPDATES = 10;
    private GoogleApiClient client;
    private LocationRequest request;
    private Location lastLocation;
    /**
     * Counts updateLocation calls that found no fix. It is static, reset to 0 on success, and
     * reaching 3 stops tracking.
     */
    private static volatile int failedAttempts;
    /**
     * Holds the activity from the last start, used for the permission checks; while it is null
     * those checks are skipped.
     */
    Activity activity;

    private LocationTracker() {
    }


    public static LocationTracker getInstance() {
        return LocationTrackerHolder.INSTANCE;
    }

    static class LocationTrackerHolder {
        private static LocationTracker INSTANCE = new LocationTracker();
    }

    private synchronized void buildClient(Context context) {
        // The client is built once, and later calls reuse it with the callbacks it already has.
        if (client != null) {
            return;
        }
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        this.client = builder.build();
    }

    private boolean checkPlayServices(Activity ctx) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Only a non-recoverable error shows the toast; either way, Play services are treated
            // as unavailable.
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Toast.makeText(ctx.getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    private void connectClient() {
        if (client != null) {
            client.connect();//如果已经连接，不会重新操作
        }
    }

    private void createLocationRequest() {
        // The request is created once, and later starts reuse it, including its limit of 10
        // updates.
        if (request != null) {
            return;
        }
        // 实例化请求对象
        request = new LocationRequest();
        // 设置更新时间间隔
        request.setInterval(LOCATION_INTERVAL_MS);
        // 设置最快更新时间间隔
        request.setFastestInterval(FASTEST_INTERVAL_MS);
        //精度
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        //次数 0为无限次
        request.setNumUpdates(NUM_UPDATES);
    }

    private void disconnectClient() {
        if (client != null) {
            if (client.isConnected()) {
                client.disconnect();
            }
        }
    }

    /**
     * With Play services, this only prepares the client and the request, and start does the
     * connecting. Otherwise, each call creates and starts a new LocationUtil.
     */
    private void startLocating(Activity ctx) {
        this.activity = ctx;
        if (checkPlayServices(ctx)) {
            buildClient(ctx);
            createLocationRequest();
        } else {
            LocationUtil gpsLocation = new LocationUtil(ctx);
            gpsLocation.startLocation();
        }
    }

    @SuppressLint("MissingPermission")
    private void updateLocation() {
        // Returns only when an activity is known and neither fine nor coarse location is granted;
        // either one of the two is enough to continue.
        if (activity != null
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        {
            // Reads the fused provider's last location on every call, so the value set by
            // onLocationChanged is replaced by whatever getLastLocation returns.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(client);
        }
        if (lastLocation != null) {
            double[] d = new double[2];
            // d receives the corrected latitude and longitude, which are stored as float strings
            // under sp_lat and sp_lng.
            GpsCorrect.transform(lastLocation.getLatitude(), lastLocation.getLongitude(), d);
            Prefs.put(App.getAppContext(), "sp_lat", (float) d[0] + "");
            Prefs.put(App.getAppContext(), "sp_lng", (float) d[1] + "");
            // The posted Location carries the raw fix, as LocationUtil's does: the map converts it.

            RxBus.get().post("currentlocation", lastLocation);
            //记录位置信息更新的时间
            Prefs.put(App.getInstance(), "KEY_GPS_TIMESTAMP", System.currentTimeMillis());
            // A fix ends tracking: updates are removed, the client disconnects and the failure
            // count is cleared.
            stop();
            failedAttempts = 0;
        } else {
            // For example, connecting with no cached fix gives 1, and two more updates without a
            // fix reach 3 and stop.
            failedAttempts++;
            if (failedAttempts >= 3) {
                stop();
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        if (activity != null
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates are requested only on a connected client; before the connection exists,
        // onConnected makes this request instead.
        if (client != null) {
            if (client.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(client, request, this);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void removeLocationUpdates() {
        if (client != null) {
            if (client.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Tries the cached fix first and requests updates only when there is none.
        updateLocation();
        if (lastLocation == null) {
            if (client.isConnected()) {
                requestLocationUpdates();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        Log.e("dev_", "onConnectionSuspended i:" + arg0);
        // Reconnects immediately after a suspension.
        client.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e("dev_", "onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e("dev_", "onLocationChanged");
        lastLocation = location;
        updateLocation();
    }

    /**
     * Updates are requested both here and in onConnected, each behind the same isConnected()
     * check on the client.
     */
    public void start(Activity activity) {
        startLocating(activity);
        connectClient();
        if(client!=null){
            if (client.isConnected()) {
                requestLocationUpdates();
            }
        }
    }

    /**
     * Updates are removed before disconnecting because removeLocationUpdates acts only on a
     * connected client.
     */
    public void stop() {
        removeLocationUpdates();
        disconnectClient();
    }
}
