package www.yiba.com.wifimap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The device the app runs on under Robolectric, set from a host file (stubs/host/host.json): the
 * WiFi switch and the networks around, the network it is connected to, the location switch and
 * fix, and the permissions already granted.
 */
public final class HostDevice {

    public static final String DEFAULT_FILE = "stubs/host/host.json";

    private HostDevice() {
    }

    public static JsonObject read(String path) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(path).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void apply(Application app, JsonObject host) {
        for (JsonElement permission : host.getAsJsonArray("grantedPermissions")) {
            shadowOf(app).grantPermissions(permission.getAsString());
        }
        JsonObject location = host.getAsJsonObject("location");
        setLocation(app, host.get("locationEnabled").getAsBoolean(), location == null ? null
                : fix(location.get("lat").getAsDouble(), location.get("lng").getAsDouble(),
                location.get("accuracy").getAsFloat()));
        List<ScanResult> results = new ArrayList<>();
        JsonObject connected = null;
        for (JsonElement element : host.getAsJsonArray("networks")) {
            JsonObject network = element.getAsJsonObject();
            results.add(scanResult(network.get("ssid").getAsString(), network.get("bssid").getAsString(),
                    network.get("capabilities").getAsString(), network.get("level").getAsInt(),
                    network.get("frequency").getAsInt()));
            if (host.has("connected") && !host.get("connected").isJsonNull()
                    && host.get("connected").getAsString().equals(network.get("ssid").getAsString())) {
                connected = network;
            }
        }
        setWifi(app, host.get("wifiEnabled").getAsBoolean(), results);
        if (connected != null) {
            connectTo(app, connected.get("ssid").getAsString(), connected.get("bssid").getAsString(),
                    connected.get("level").getAsInt());
        } else {
            // Not on WiFi: online through mobile data, as a phone is.
            NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        }
    }

    public static ScanResult scanResult(String ssid, String bssid, String capabilities, int level, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = frequency;
        result.timestamp = SystemClock.elapsedRealtime() * 1000;
        return result;
    }

    public static void setWifi(Context context, boolean enabled, List<ScanResult> results) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enabled);
        shadowOf(wifiManager).setScanResults(enabled ? results : new ArrayList<ScanResult>());
    }

    /** Connects the WiFi to that network: the connection info and the active network. */
    public static void connectTo(Context context, String ssid, String bssid, int level) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(level);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Android names every network's type ("WIFI"); the ad library's device params read it.
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    public static Location fix(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The location switch (both providers), and the fix the network provider has, if any. */
    public static void setLocation(Context context, boolean enabled, Location fix) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(enabled);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
        if (fix != null) {
            shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        }
    }
}
