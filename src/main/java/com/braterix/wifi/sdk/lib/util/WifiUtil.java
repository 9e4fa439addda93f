/*
 * Scans nearby Wi-Fi, merges duplicate access points and sorts each network into the current,
 * free, mine, open and other lists of a WifiList. It also offers counts, saved-network lookups and
 * connection checks. getWifiList drives the path: it checks permission and radio state, starts a
 * scan, and keeps the strongest result per SSID and security code. It then matches those results
 * against configured networks through findSaveWifi and checkMyWifi, and classifies each one using
 * the BSSIDs in sFreeList. The result is stored in a static field that getAvailableWifi reads
 * later, so that count reflects only the most recent getWifiList call. Both getSecurity overloads
 * share one code scheme (0 open, 1 WEP, 2 PSK, 3 EAP), so SSID_code keys built from scans and from
 * saved configurations can be compared.
 */
package com.braterix.wifi.sdk.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.braterix.wifi.sdk.lib.impl.WiFiType;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.model.WifiList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WifiUtil {
    /**
     * BSSIDs to treat as free networks; getWifiList checks each scan result's BSSID against this
     * set, and a match promotes it to FREE or MINE_FREE only when the entry's encrypt value is not
     * 3.
     */
    public static Set<String> sFreeList = new HashSet<>();
    /**
     * Compared by checkFree; while it is empty no SSID counts as free.
     */
    public static String currentFreeWifiName = "";
    /**
     * Holds the list built by the most recent getWifiList call and starts empty, so
     * getAvailableWifi returns 0 until a scan has been classified.
     */
    private static WifiList baiduWifiList = new WifiList();

    /**
     * Returns true only for an exact, case-sensitive match against currentFreeWifiName; an empty
     * name returns false before ssid is touched.
     */
    private static boolean checkFree(String ssid) {
        if (TextUtils.isEmpty(currentFreeWifiName)) {
            return false;
        }
        return ssid.equals(currentFreeWifiName);
    }

    /**
     * Looks the scan result up under both the bare and the quoted SSID form with its security
     * code, e.g. MyNet_2 then "MyNet"_2. On a hit it records the saved state in info.type through
     * setMyWifiType, and it returns whether either key was present.
     */
    private static boolean checkMyWifi(Map<String, Integer> savedWifiMap, ScanResult result, WifiInfo info) {
        int security = getSecurity(result);
        String key = result.SSID + "_" + security;
        String quotedKey = "\"" + result.SSID + "\"" + "_" + security;
        if (savedWifiMap.keySet().contains(key)) {
            setMyWifiType(savedWifiMap, key, info);
            return true;
        } else if (savedWifiMap.keySet().contains(quotedKey)) {
            setMyWifiType(savedWifiMap, quotedKey, info);
            return true;
        }
        return false;
    }

    /**
     * Builds a map from quoted-SSID_security keys to a network id for every scanned network that
     * also has a saved configuration with the same key. Configurations are keyed by their stored
     * SSID, which Android keeps in quotes, so scan SSIDs are quoted to match. Returns an empty map
     * when either list is null.
     */
    private static Map<String, Integer> findSaveWifi(WifiManager wifiManager, List<ScanResult> scanResults) {
        Map<String, Integer> savedWifiMap = new HashMap<>();
        Map<String, WifiConfiguration> configurationMap = new HashMap<>();
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        if (scanResults == null
                || wifiConfigurations == null) {

            return savedWifiMap;
        }
        for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
            if (TextUtils.isEmpty(wifiConfiguration.SSID)) {
                continue;
            }
            int security = getSecurity(wifiConfiguration);
            // A later configuration with the same SSID and security replaces an earlier one.
            configurationMap.put(wifiConfiguration.SSID + "_" + security, wifiConfiguration);
        }
        Map<String, ScanResult> scanResultMap = new HashMap<>();
        for (ScanResult scanResult : scanResults) {
            if (TextUtils.isEmpty(scanResult.SSID)) {
                continue;
            }
            int security = getSecurity(scanResult);
            // Several scans of one SSID and security collapse into one entry here; only the key
            // matters for the matching below.
            scanResultMap.put("\"" + scanResult.SSID + "\"" + "_" + security, scanResult);

        }
        for (String ssid : scanResultMap.keySet()) {
            if (configurationMap.keySet().contains(ssid)) {
                // From API 23 the id comes from updateNetwork instead of the stored networkId. An
                // EAP configuration is recorded as -1 without that call, and any exception also
                // yields -1, which setMyWifiType later reads as type 2.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (getSecurity(configurationMap.get(ssid)) == 3) {
                        savedWifiMap.put(ssid, -1);
                        continue ;
                    }
                    try {
                        savedWifiMap.put(ssid, wifiManager.updateNetwork(configurationMap.get(ssid)));
                    } catch (Throwable e) {
                        savedWifiMap.put(ssid, -1);
                    }
                } else {
                    savedWifiMap.put(ssid, configurationMap.get(ssid).networkId);
                }
            }
        }
        return savedWifiMap;
    }

    /**
     * Sums the sizes of all five lists, skipping null ones; a null WifiList counts as 0.
     */
    public static int getAllWifiSize(WifiList wifiList) {
        int size = 0;
        if (wifiList == null) {
            return size;
        }

        List<WifiInfo> currentList = wifiList.getCurrentWifi();
        if (currentList != null) {
            size += currentList.size();
        }
        List<WifiInfo> freeList = wifiList.getFreeWifi();
        if (freeList != null) {
            size += freeList.size();
        }
        List<WifiInfo> mineList = wifiList.getMineWifi();
        if (mineList != null) {
            size += mineList.size();
        }
        List<WifiInfo> openList = wifiList.getOpenWifi();
        if (openList != null) {
            size += openList.size();
        }
        List<WifiInfo> otherList = wifiList.getOtherWifi();
        if (otherList != null) {
            size += otherList.size();
        }
        return size;
    }

    /**
     * Counts free, mine and open entries of the list cached by the last getWifiList call, not of a
     * fresh scan.
     */
    public static int getAvailableWifi() {
        return getFreeMineOpenList(baiduWifiList);
    }

    /**
     * 免费、我的和开放wifi的总数
     */
    public static int getFreeMineOpenList(WifiList wifiList) {
        // Leaves out currentWifi and otherWifi; null lists count as 0.
        int size = 0;
        if (wifiList == null) {
            return size;
        }

        List<WifiInfo> freeList = wifiList.getFreeWifi();
        if (freeList != null) {
            size += freeList.size();
        }
        List<WifiInfo> mineList = wifiList.getMineWifi();
        if (mineList != null) {
            size += mineList.size();
        }
        List<WifiInfo> openList = wifiList.getOpenWifi();
        if (openList != null) {
            size += openList.size();
        }
        return size;
    }

    /**
     * Finds the first saved configuration whose SSID_security key equals the scan's bare or quoted
     * form, e.g. "Cafe"_2 for a PSK scan of Cafe. Returns -1 when Wi-Fi is off, the scan is null,
     * no configurations are available or nothing matches. Otherwise it returns updateNetwork's
     * result on API 23 and above, or the stored networkId below it.
     */
    public static int getNetworkId(Context context, ScanResult scanResult) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            return -1;
        }
        if (scanResult == null) {
            return -1;
        }
        String targetSSID = "\"" + scanResult.SSID + "\"";
        String tragetEncrypt = scanResult.SSID + "_" + getSecurity(scanResult);
        String targetSSIDEncrypt = targetSSID + "_" + getSecurity(scanResult);
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        if (wifiConfigurations == null) {
            return -1;
        }
        for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
            String encruptSSID = wifiConfiguration.SSID + "_" + getSecurity(wifiConfiguration);
            if (TextUtils.isEmpty(encruptSSID)) {
                continue;
            }
            if (!encruptSSID.equals(tragetEncrypt)
                    && !encruptSSID.equals(targetSSIDEncrypt)) {
                continue;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                return wifiManager.updateNetwork(wifiConfiguration);
            } else {
                return wifiConfiguration.networkId;
            }
        }
        return -1;
    }

    /**
     * Maps capability text to the shared code: WEP 1, PSK 2, EAP 3, else 0. The checks run in that
     * order, so "[WPA2-PSK-CCMP]" gives 2, and a string naming both PSK and EAP also gives 2. A
     * null result is treated as open.
     */
    public static int getSecurity(ScanResult result) {
        if (result == null) {
            return 0;
        }
        String security = "" + result.capabilities
                .toLowerCase();
        if (security.contains("wep")) {
            return 1;
        } else if (security.contains("psk")) {
            return 2;
        } else if (security.contains("eap")) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * 获取wifi列表
     */
    public static WifiList getWifiList(Context context) {
        // When both the device and the target are at API 23 or above, scan results need location
        // permission, so without it the method returns null rather than an empty list.
        int targetVersion = DensityUtils.targetVersion(context);
        if (targetVersion >= 23 && Build.VERSION.SDK_INT >= 23) {
            boolean locationPermissions = PermissionUtil.hasLocationPermission(context);
            if (!locationPermissions) {
                return null;
            }
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        boolean wifiEnabled = wifiManager.isWifiEnabled();
        if (!wifiEnabled) {
            return null;
        }
        Map<String, ScanResult> scanResultMap = new HashMap<>();
        WifiList wifiList = new WifiList();
        WiFiType wiFiType = WiFiType.OPEN;
        ArrayList<WifiInfo> currentWifi = wifiList.getCurrentWifi();
        ArrayList<WifiInfo> openWifi = wifiList.getOpenWifi();
        ArrayList<WifiInfo> freeWifi = wifiList.getFreeWifi();
        ArrayList<WifiInfo> mineWifi = wifiList.getMineWifi();
        ArrayList<WifiInfo> otherWifi = wifiList.getOtherWifi();
        // startScan only requests a new scan; getScanResults returns the latest available results,
        // which may predate this request.
        wifiManager.startScan();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                // Hidden networks with no SSID and entries with an all-zero BSSID are dropped.
                if (TextUtils.isEmpty(scanResult.SSID)) {
                    continue;
                }
                if (TextUtils.equals("00:00:00:00:00:00", scanResult.BSSID)) {
                    continue;
                }
                int security = getSecurity(scanResult);
                String key = scanResult.SSID + "_" + security;
                // Keeps one result per SSID and security code and replaces it only when the new
                // one maps to a strictly higher 0–99 level. Two RSSIs at or above -55 both map to
                // 99, so the first one seen stays.
                if (scanResultMap.containsKey(key)) {
                    ScanResult result = scanResultMap.get(key);
                    int ssidSignalLevel = calSignalLevel(result.level, 100);
                    int sigalnLevel = calSignalLevel(scanResult.level, 100);
                    if (sigalnLevel > ssidSignalLevel) {
                        scanResultMap.put(key, scanResult);
                    }
                } else {
                    scanResultMap.put(key, scanResult);
                }
            }

            // Matched against the full unmerged scan list, so every merged key also gets its saved
            // status.
            Map<String, Integer> savedWifi = findSaveWifi(wifiManager, scanResults);
            String curSSID = "";
            SupplicantState supplicantState = null;
            // getSSID usually returns the SSID in quotes, which is why both the bare and the
            // quoted forms are compared below.
            android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                curSSID = wifiInfo.getSSID();
                supplicantState = wifiInfo.getSupplicantState();
            }
            for (ScanResult result : scanResultMap.values()) {
                // This encrypt code uses its own scheme, unlike getSecurity: any EAP gives 3,
                // otherwise WPA gives 1 and WEP gives 2. For "[WPA2-PSK-CCMP][ESS]" encrypt is 1
                // while getSecurity returns 2.
                String encrypt = result.capabilities.toLowerCase();
                boolean wpaSupport = encrypt.contains("wpa");
                boolean wepSupport = encrypt.contains("wep");
                boolean wpa2Support = encrypt.contains("eap");
                int encryptType;
                if (wpaSupport && !wpa2Support) {
                    encryptType = 1;
                } else if (wepSupport && !wpa2Support) {
                    encryptType = 2;
                } else if (wpa2Support) {
                    encryptType = 3;
                } else {
                    encryptType = 0;
                }
                String resultSSID = result.SSID;
                String bssid = result.BSSID;
                int level = calSignalLevel(result.level, 100);
                WifiInfo info = null;
                String quoteSSID = "\"" + resultSSID + "\"";
                info = new WifiInfo();
                info.ssid = resultSSID;
                info.bssid = bssid;
                info.encrypt = encryptType;
                info.signal = level;
                info.scanResult = result;
                // 默认为未保存的陌生wifi
                info.type = 0;
                boolean isConnected = resultSSID.equals(curSSID)
                        || quoteSSID.equals(curSSID);
                // The connected network goes only to currentWifi and carries the supplicant state
                // read above as its connectionType. An open one becomes OPEN without a
                // saved-network lookup.
                if (isConnected) {
                    info.connectionType = supplicantState;
                    if (encryptType == 0) {
                        info.wiFiType = WiFiType.OPEN;
                    } else {
                        checkMyWifi(savedWifi, result, info);
                        // 连接状态的默认为我的
                        wiFiType = WiFiType.MINE;
                        // A listed BSSID upgrades the connected network to MINE_FREE unless
                        // encrypt is 3.
                        if (sFreeList != null
                                && sFreeList.contains(bssid)
                                && info.encrypt != 3) {
                            wiFiType = WiFiType.MINE_FREE;
                        }
                        info.wiFiType = wiFiType;
                    }
                    currentWifi.add(info);
                } else {
                    // Each network that is not connected goes to exactly one list: open ones to
                    // openWifi, saved ones to freeWifi as MINE_FREE or mineWifi as MINE, and
                    // unsaved ones to freeWifi as FREE or otherWifi as OTHER, with sFreeList
                    // deciding the free cases.
                    if (encryptType == 0) {
                        wiFiType = WiFiType.OPEN;
                        info.wiFiType = wiFiType;
                        openWifi.add(info);
                    } else if (checkMyWifi(savedWifi, result, info)) {
                        wiFiType = WiFiType.MINE;
                        if (sFreeList != null
                                && sFreeList.contains(bssid)
                                && info.encrypt != 3) {
                            wiFiType = WiFiType.MINE_FREE;
                            info.wiFiType = wiFiType;
                            freeWifi.add(info);
                        } else {
                            info.wiFiType = wiFiType;
                            mineWifi.add(info);
                        }
                    } else {
                        if (sFreeList != null
                                && sFreeList.contains(bssid)
                                && info.encrypt != 3) {
                            wiFiType = WiFiType.FREE;
                            info.wiFiType = wiFiType;
                            freeWifi.add(info);
                        } else {
                            wiFiType = WiFiType.OTHER;
                            info.wiFiType = wiFiType;
                            otherWifi.add(info);
                        }
                    }
                }
            }
        }
        // Cached even when scanResults was null, in which case every list is empty. Sorting leaves
        // currentWifi in its built order.
        baiduWifiList = wifiList;
        soreWifiList(wifiList);
        return wifiList;
    }

    /**
     * 获取wifi列表
     */
    public static List<WifiInfo> getWifiListAll(Context context) {
        // Flattens the lists in the order current, free, mine, open, other, each already sorted by
        // signal except current. Returns an empty list when getWifiList returns null.
        List<WifiInfo> wifiList = new ArrayList<WifiInfo>();
        WifiList list = getWifiList(context);
        if (list == null) {
            return wifiList;
        }
        wifiList.addAll(list.getCurrentWifi());
        wifiList.addAll(list.getFreeWifi());
        wifiList.addAll(list.getMineWifi());
        wifiList.addAll(list.getOpenWifi());
        wifiList.addAll(list.getOtherWifi());
        return wifiList;
    }

    /**
     * Uses the same bare-or-quoted SSID_security match as getNetworkId and returns true on the
     * first match. Returns false when Wi-Fi is off or no configurations are available.
     */
    private static boolean havePassword(ScanResult scanResult, Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            return false;
        }
        String targetSSID = "\"" + scanResult.SSID + "\"";
        String tragetEncrypt = scanResult.SSID + "_" + getSecurity(scanResult);
        String targetSSIDEncrypt = targetSSID + "_" + getSecurity(scanResult);
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        if (wifiConfigurations == null) {
            return false;
        }
        for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
            String encruptSSID = wifiConfiguration.SSID + "_" + getSecurity(wifiConfiguration);
            if (TextUtils.isEmpty(encruptSSID)) {
                continue;
            }
            if (!encruptSSID.equals(tragetEncrypt)
                    && !encruptSSID.equals(targetSSIDEncrypt)) {
                continue;
            }
            return true;
        }
        return false;
    }

    public static boolean isConnectWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        return isWifiConnect(context, wifiManager);
    }

    /**
     * Returns true only when the Wi-Fi state is WIFI_STATE_ENABLED and ConnectivityManager reports
     * the Wi-Fi network as connected; any other state, including enabling, gives false.
     */
    public static boolean isWifiConnect(Context context, WifiManager wifiManager) {
        int wifiState = wifiManager.getWifiState();
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifiInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Reads the id stored by findSaveWifi: an id of 0 or above means type 1, and -1 means type 2.
     * The key must be present, since unboxing a missing value throws.
     */
    private static void setMyWifiType(Map<String, Integer> savedWifi, String eSSID, WifiInfo info) {
        if (savedWifi.get(eSSID) > -1) {
            info.type = 1;
        } else {
            info.type = 2;
        }
    }

    /**
     * Sorts the free, mine, open and other lists in place by descending signal; currentWifi is
     * left as built.
     */
    private static void soreWifiList(WifiList wifiList) {
        if (wifiList == null) {
            return;
        }
        List<WifiInfo> freeWifi = wifiList.getFreeWifi();
        if (freeWifi != null) {
            sortByLevel(freeWifi);
        }
        List<WifiInfo> mineWifi = wifiList.getMineWifi();
        if (mineWifi != null) {
            sortByLevel(mineWifi);
        }
        List<WifiInfo> openWifi = wifiList.getOpenWifi();
        if (openWifi != null) {
            sortByLevel(openWifi);
        }
        List<WifiInfo> otherWifi = wifiList.getOtherWifi();
        if (otherWifi != null) {
            sortByLevel(otherWifi);
        }
    }

    private static void sortByLevel(List<WifiInfo> wifiInfoList) {
        Collections.sort(wifiInfoList, new Comparator<WifiInfo>() {
            @Override
            public int compare(WifiInfo lhs, WifiInfo rhs) {
                int lhsLevel = lhs.signal;
                int rhsLevel = rhs.signal;
                // Gives descending order; the subtraction cannot overflow because signals come
                // from calSignalLevel with 100 levels and lie in 0–99.
                return rhsLevel - lhsLevel;
            }
        });
    }

    /**
     * Uses the same codes as the ScanResult overload: PSK key management gives 2, EAP or 802.1X
     * gives 3, a first WEP key gives 1, otherwise 0. PSK is tested first, so a configuration
     * allowing both PSK and EAP gives 2.
     */
    private static int getSecurity(WifiConfiguration config) {
        if (null == config) {
            return 0;
        }
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            return 2;
        }
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
            return 3;
        }
        return (config.wepKeys[0] != null) ? 1 : 0;
    }

    /**
     * 信号强度换算
     */
    protected static int calSignalLevel(int rssi, int numLevels) {
        // Maps an RSSI in dBm linearly from -100..-55 onto 0..numLevels-1 and truncates the
        // result. With numLevels 100, -70 gives 30*99/45 = 66 and -80 gives 44; -100 or lower
        // gives 0, and -55 or higher gives 99.
        if (rssi <= -100) {
            return 0;
        } else if (rssi >= -55) {
            return numLevels - 1;
        } else {
            float inputRange = (-55) - (-100);
            float outputRange = (numLevels - 1);
            return (int) ((float) (rssi - (-100)) * outputRange / inputRange);
        }
    }
}
