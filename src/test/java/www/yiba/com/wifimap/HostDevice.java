package www.yiba.com.wifimap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The device the app runs on under Robolectric, set from a host file (stubs/host/host.json): the
 * WiFi switch and the networks around (with their passwords), the network it is connected to, the
 * location switch and fix, the permissions already granted, and whether Google Play services are
 * installed. Its address and gateway are on loopback (127.0.0.9, 127.0.0.1), so what the app
 * sends to the local network stays on this machine.
 */
public final class HostDevice {

    public static final String DEFAULT_FILE = "stubs/host/host.json";

    /**
     * The device's Google Play services (host.json "playServices"), as a shadow that the start
     * command and the map's tests apply: Robolectric's host has none.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        public static boolean installed = true;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return installed ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
        }
    }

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
        JsonObject connected = null;
        for (JsonElement element : host.getAsJsonArray("networks")) {
            JsonObject network = element.getAsJsonObject();
            if (host.has("connected") && !host.get("connected").isJsonNull()
                    && host.get("connected").getAsString().equals(network.get("ssid").getAsString())) {
                connected = network;
            }
        }
        PlayServices.installed = !host.has("playServices") || host.get("playServices").getAsBoolean();
        switchWifi(app, host, host.get("wifiEnabled").getAsBoolean());
        if (connected != null) {
            WifiInfo info = connectTo(app, connected.get("ssid").getAsString(), connected.get("bssid").getAsString(),
                    connected.get("level").getAsInt());
            shadowOf(info).setNetworkId(save(app, connected));
        } else {
            onMobile(app);
        }
    }

    /** Not on WiFi: online through mobile data, as a phone is. */
    private static void onMobile(Context context) {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
    }

    /** Saves the network with its key from the host file, as a phone keeps the network it is on; returns its id. */
    static int save(Context context, JsonObject network) {
        String capabilities = network.get("capabilities").getAsString();
        String password = network.has("password") ? network.get("password").getAsString() : "";
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + network.get("ssid").getAsString() + "\"";
        if (capabilities.contains("EAP")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.enterpriseConfig.setIdentity(network.get("identity").getAsString());
            config.enterpriseConfig.setPassword(password);
        } else if (capabilities.contains("PSK")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepKeys[0] = capabilities.contains("WEP") ? "\"" + password + "\"" : null;
        }
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).addNetwork(config);
    }

    /**
     * The device leaves its WiFi network, as Android does once the app removed the network it is
     * on: no connection info, back on mobile data, and the disconnect broadcasts.
     */
    public static void leave(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance());
        onMobile(context);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        context.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.DISCONNECTED));
        context.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
    }

    /**
     * The WiFi switch: on, the host file's networks are around; off, none, and the device leaves
     * its network. As on Android, WiFi's state goes out as a sticky broadcast, which a receiver
     * gets when it registers.
     */
    public static void switchWifi(Context context, JsonObject host, boolean enabled) {
        List<ScanResult> results = new ArrayList<>();
        for (JsonElement element : host.getAsJsonArray("networks")) {
            JsonObject network = element.getAsJsonObject();
            results.add(scanResult(network.get("ssid").getAsString(), network.get("bssid").getAsString(),
                    network.get("capabilities").getAsString(), network.get("level").getAsInt(),
                    network.get("frequency").getAsInt()));
        }
        setWifi(context, enabled, results);
        if (!enabled) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance());
        }
        context.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                enabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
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

    /** Connects the WiFi to that network: the connection info (returned) and the active network. */
    public static WifiInfo connectTo(Context context, String ssid, String bssid, int level) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(level);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.9"));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0900007F;
        dhcp.gateway = 0x0100007F;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Android names every network's type ("WIFI"); the ad library's device params read it.
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return info;
    }

    /**
     * The device tries the network the app enabled (its id), as a phone does: it joins when the
     * saved key is the network's own in the host file, with the broadcasts Android sends, and
     * otherwise reports the authentication failure, disables the network and stays off WiFi. A
     * network that is not around is not joined.
     */
    public static void join(Context context, JsonObject host, int networkId) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = shadowOf(wifiManager).getWifiConfiguration(networkId);
        JsonObject network = null;
        for (JsonElement element : host.getAsJsonArray("networks")) {
            if (config != null && ("\"" + element.getAsJsonObject().get("ssid").getAsString() + "\"").equals(config.SSID)) {
                network = element.getAsJsonObject();
            }
        }
        if (network == null) {
            return;
        }
        if (keyMatches(config, network)) {
            WifiInfo info = connectTo(context, network.get("ssid").getAsString(), network.get("bssid").getAsString(),
                    network.get("level").getAsInt());
            shadowOf(info).setNetworkId(networkId);
            NetworkInfo connected = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            context.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED));
            context.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected).putExtra(WifiManager.EXTRA_BSSID, info.getBSSID())
                    .putExtra(WifiManager.EXTRA_WIFI_INFO, info));
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected));
        } else {
            wifiManager.disableNetwork(networkId);
            shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance());
            context.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.DISCONNECTED)
                    .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
            context.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
    }

    /** Whether the saved configuration holds the network's key: its password, or identity and password. */
    static boolean keyMatches(WifiConfiguration config, JsonObject network) {
        String password = network.has("password") ? network.get("password").getAsString() : "";
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return network.has("identity") && network.get("identity").getAsString().equals(config.enterpriseConfig.getIdentity())
                    && password.equals(config.enterpriseConfig.getPassword());
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return ("\"" + password + "\"").equals(config.preSharedKey);
        }
        if (config.wepKeys[0] != null) {
            return config.wepKeys[0].equals(password) || config.wepKeys[0].equals("\"" + password + "\"");
        }
        return password.isEmpty();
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
