package www.yiba.com.wifisdk.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.braterix.wifi.sdk.lib.util.WifiUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import www.yiba.com.analytics.http.HttpClient;
import www.yiba.com.analytics.http.HttpResult;
import www.yiba.com.analytics.http.ResponseType;
import www.yiba.com.analytics.http.ServerBase;

/**
 * The SDK's connect engine and the client of its password server.
 * <p>
 * connectWifi / reConnectWifi block the calling worker thread while they connect through
 * WifiManager, and report each step as a status code through WifiBus (codes as in
 * com.braterix.wifi.sdk.lib.util.WifiTrack): 0 attempt started, 101 password obtained from the
 * server, 1 connecting, 5 connected; -1 the server has no password (or can't be reached), -11 the
 * password request timed out, -2 the configuration could not be saved, -3 wrong password, -4 the
 * network is not in the scan, -5 the system refused to enable it, 4 no connection in time.
 * Interrupting the thread (the caller cancelled) ends the attempt without a code.
 * <p>
 * Server calls (plain JSON over HTTP, blocking): free-WiFi lookup by BSSID, a network's shared
 * password, share and unshare.
 */
public class WifiUtils {

    public static String s_SDK_VERSION = "";
    /**
     * The network id of the last attempt (WifiManagerUtil.removeNetwork removes it).
     */
    public static int s_curNetworkId = -1;
    /**
     * The network being connected, null between attempts.
     */
    public static volatile ScanResult s_connectingSR;

    private static final String HOST = "https://api.wifisdk.example";
    private static final String URL_FREE_WIFI = HOST + "/sdk/wifi/free";
    private static final String URL_PASSWORD = HOST + "/sdk/wifi/password";
    private static final String URL_SHARE = HOST + "/sdk/wifi/share";
    private static final String URL_UNSHARE = HOST + "/sdk/wifi/unshare";

    private static final long CONNECT_TIMEOUT = 20 * 1000;
    private static final long CHECK_INTERVAL = 300;
    private static final int SHARE_TYPE_ENSURE = 1;

    /**
     * Set when the supplicant reports an authentication error during an attempt.
     */
    private static volatile boolean s_authError;
    /**
     * The last password the server gave, kept for the second attempt at the same network.
     */
    private static String s_lastPasswordBssid;
    private static String s_lastPassword;

    private static final WifiUtils INSTANCE = new WifiUtils();

    private Context receiverContext;

    private WifiUtils() {
    }

    public static WifiUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Listens (once per application) for the supplicant's authentication errors, which tell a
     * wrong password apart from other failures.
     */
    public synchronized void init(Activity activity) {
        Context appContext = activity.getApplicationContext();
        if (appContext == receiverContext) {
            return;
        }
        receiverContext = appContext;
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                if (error == WifiManager.ERROR_AUTHENTICATING && s_connectingSR != null) {
                    s_authError = true;
                }
            }
        }, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
    }

    public static boolean isApiMore23(Context context) {
        return Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= 23;
    }

    public static void connectWifi(Context context, ScanResult scanResult, String password) {
        connect(context, scanResult, password, true);
    }

    /**
     * The second attempt of the same connection: no status 0, and a free network reuses the
     * password the first attempt got.
     */
    public static void reConnectWifi(Context context, ScanResult scanResult, String password) {
        connect(context, scanResult, password, false);
    }

    private static void connect(Context context, ScanResult scanResult, String password, boolean firstAttempt) {
        if (context == null || scanResult == null) {
            return;
        }
        String bssid = scanResult.BSSID;
        s_connectingSR = scanResult;
        s_authError = false;
        try {
            if (firstAttempt) {
                notifyStatus(0, bssid);
            }
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!isInScan(wifiManager, scanResult)) {
                notifyStatus(-4, bssid);
                return;
            }
            int security = WifiUtil.getSecurity(scanResult);
            int networkId = -1;
            if (TextUtils.isEmpty(password) && security != 0) {
                networkId = WifiUtil.getNetworkId(context, scanResult);
                if (networkId == -1) {
                    // Not saved: the password is the one shared on the server.
                    if (!firstAttempt && TextUtils.equals(bssid, s_lastPasswordBssid)) {
                        password = s_lastPassword;
                    } else {
                        int[] status = new int[1];
                        password = requestPassword(scanResult, status);
                        if (password == null) {
                            notifyStatus(status[0], bssid);
                            return;
                        }
                        s_lastPasswordBssid = bssid;
                        s_lastPassword = password;
                        notifyStatus(101, bssid);
                    }
                }
            }
            checkInterrupted();
            notifyStatus(1, bssid);
            if (networkId == -1) {
                networkId = saveConfiguration(wifiManager, scanResult, password, security);
                if (networkId == -1) {
                    notifyStatus(-2, bssid);
                    return;
                }
            }
            s_curNetworkId = networkId;
            if (!wifiManager.enableNetwork(networkId, true)) {
                notifyStatus(-5, bssid);
                return;
            }
            wifiManager.saveConfiguration();
            wifiManager.reconnect();
            notifyStatus(waitForConnection(wifiManager, scanResult), bssid);
        } catch (InterruptedException e) {
            // Cancelled: the caller has left this attempt.
        } finally {
            if (s_connectingSR == scanResult) {
                s_connectingSR = null;
            }
        }
    }

    private static void notifyStatus(int status, String bssid) throws InterruptedException {
        checkInterrupted();
        WifiBus.getInstance().notifyChange(status, bssid);
    }

    private static void checkInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }

    private static boolean isInScan(WifiManager wifiManager, ScanResult scanResult) {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults == null) {
            return false;
        }
        for (ScanResult result : scanResults) {
            if (TextUtils.equals(result.BSSID, scanResult.BSSID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the network, or updates the saved one of the same SSID; returns its id or -1.
     */
    private static int saveConfiguration(WifiManager wifiManager, ScanResult scanResult, String password, int security) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + scanResult.SSID + "\"";
        if (security == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (security == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            // A WEP key of 10, 26 or 58 hex digits goes as it is, any other as text.
            int length = password.length();
            boolean hex = (length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*");
            config.wepKeys[0] = hex ? password : "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        }
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (WifiConfiguration existing : configurations) {
                if (TextUtils.equals(existing.SSID, config.SSID)) {
                    config.networkId = existing.networkId;
                    return wifiManager.updateNetwork(config);
                }
            }
        }
        return wifiManager.addNetwork(config);
    }

    /**
     * Waits until the device is on the network (5), the supplicant rejects the password (-3) or
     * the time runs out (4).
     */
    private static int waitForConnection(WifiManager wifiManager, ScanResult scanResult) throws InterruptedException {
        long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT;
        String quotedSsid = "\"" + scanResult.SSID + "\"";
        while (System.currentTimeMillis() < deadline) {
            if (s_authError) {
                return -3;
            }
            android.net.wifi.WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && info.getSupplicantState() == SupplicantState.COMPLETED
                    && (scanResult.BSSID.equalsIgnoreCase("" + info.getBSSID())
                    || quotedSsid.equals(info.getSSID()) || scanResult.SSID.equals(info.getSSID()))) {
                return 5;
            }
            Thread.sleep(CHECK_INTERVAL);
        }
        return 4;
    }

    /**
     * The server's password for the network, or null with the status (-11 timed out, -1 none).
     */
    private static String requestPassword(ScanResult scanResult, int[] status) {
        status[0] = -1;
        try {
            JSONObject request = new JSONObject();
            request.put("ssid", scanResult.SSID);
            request.put("bssid", scanResult.BSSID);
            HttpResult result = HttpClient.postJson(ServerBase.url(URL_PASSWORD), request.toString(), null, false);
            if (result.getResponseType() == ResponseType.TIMEOUT) {
                status[0] = -11;
                return null;
            }
            if (result.getResponseType() != ResponseType.OK) {
                return null;
            }
            String password = new JSONObject(result.getBody()).optString("password", "");
            return TextUtils.isEmpty(password) ? null : password;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Asks the server which of the networks in the last scan have a shared password; returns
     * their BSSIDs (empty with nothing scanned), or null when the server can't answer.
     */
    public static List<String> getFreeWifi(Context context, String tag, int scene, int retry) {
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wifiManager.getScanResults();
        JSONArray bssids = new JSONArray();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                if (!TextUtils.isEmpty(scanResult.BSSID)) {
                    bssids.put(scanResult.BSSID);
                }
            }
        }
        List<String> freeList = new ArrayList<>();
        if (bssids.length() == 0) {
            return freeList;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("tag", tag);
            request.put("scene", scene);
            request.put("retry", retry);
            request.put("bssids", bssids);
            HttpResult result = HttpClient.postJson(ServerBase.url(URL_FREE_WIFI), request.toString(), null, false);
            if (result.getResponseType() != ResponseType.OK) {
                return null;
            }
            JSONArray free = new JSONObject(result.getBody()).getJSONArray("free");
            for (int i = 0; i < free.length(); i++) {
                freeList.add(free.getString(i));
            }
            return freeList;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Shares the network's password; type 1 (ENSURE) when a connection proved it right, 0 when
     * it is unverified. True when the server took it.
     */
    public static boolean shareWifi(Context context, ScanResult scanResult, String password, int type, int retry) {
        if (scanResult == null || TextUtils.isEmpty(password)) {
            return false;
        }
        try {
            JSONObject request = network(scanResult, password);
            request.put("capabilities", scanResult.capabilities);
            request.put("type", type);
            request.put("retry", retry);
            return post(URL_SHARE, request);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Confirms a password that a connection proved right (a share of type ENSURE).
     */
    public static boolean commitWifi(Context context, ScanResult scanResult, String password, int retry) {
        return shareWifi(context, scanResult, password, SHARE_TYPE_ENSURE, retry);
    }

    /**
     * Withdraws a share; the server accepts only the password it holds for the network.
     */
    public static boolean unshareWifi(Context context, ScanResult scanResult, String password, int retry) {
        if (scanResult == null || TextUtils.isEmpty(password)) {
            return false;
        }
        try {
            JSONObject request = network(scanResult, password);
            request.put("retry", retry);
            return post(URL_UNSHARE, request);
        } catch (JSONException e) {
            return false;
        }
    }

    private static JSONObject network(ScanResult scanResult, String password) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("ssid", scanResult.SSID);
        request.put("bssid", scanResult.BSSID);
        request.put("password", password);
        return request;
    }

    private static boolean post(String url, JSONObject request) {
        HttpResult result = HttpClient.postJson(ServerBase.url(url), request.toString(), null, false);
        return result.getResponseType() == ResponseType.OK;
    }
}
