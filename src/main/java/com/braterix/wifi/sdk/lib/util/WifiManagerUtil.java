/*
 * Helpers over WifiManager and ConnectivityManager that toggle Wi-Fi and the hotspot, read scan
 * results and the current connection, classify security and forget saved networks. Each call
 * fetches its system service anew, so the class holds no fields of its own. getCurrentWifi joins
 * the framework's connection info with the caller's WifiList and falls back to isOpenWifi.
 * isOpenWifi scans the saved configurations and grades them through getSecurity. Hotspot state is
 * read and set by reflection on hidden WifiManager methods.
 */
package com.braterix.wifi.sdk.lib.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.braterix.wifi.sdk.lib.impl.WiFiType;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.model.WifiList;

import java.lang.reflect.Method;
import java.util.List;

import www.yiba.com.wifisdk.utils.WifiUtils;

public class WifiManagerUtil {


    //关闭wifi
    public static boolean closeWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.setWifiEnabled(false);
    }


    /**
     * 判断是否可用
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager mgrConn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgrConn.getActiveNetworkInfo();
        // True only if an active network exists and reports itself available; with no active
        // network the result is false.
        return info != null && info.isAvailable();
    }


    //断开wifi
    public static void disconnectWifi(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiManager.disconnect();
    }


    /**
     * 获取wifi网络的加密方式
     *
     * @param config
     * @return 0 无密码, 1 WEP, 2 WPA, 3 EAP
     */
    public static int getSecurity(WifiConfiguration config) {
        // Order matters: a configuration allowing both WPA_PSK and EAP key management is reported
        // as 2, not 3.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return 2;  //WPA 加密
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 3; //EAP加密
        }
        // With no WPA or EAP key management, a non-null first WEP key slot marks WEP; otherwise
        // the network counts as open (0).
        return (config.wepKeys[0] != null) ? 1 : 0; //判断是不是WEP加密
    }


    public static boolean forget(final Context context, final WifiInfo wifiInfo) {
        // Passes straight to forgetLessM, so both return the same result.
        boolean forgetWifiResult = forgetLessM(context, wifiInfo);
        return forgetWifiResult;
    }


    public static boolean forgetLessM(Context context, WifiInfo wifiInfo) {
        boolean forgetWifiResult;
        // A missing bssid, info or context returns false before any system call; the saved network
        // is then looked up by the scanResult, not the bssid.
        if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.bssid) || context == null) {
            return false;
        }

        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        forgetWifiResult = mWifiManager.removeNetwork(WifiUtil.getNetworkId(context.getApplicationContext(), wifiInfo.scanResult));
        return forgetWifiResult;
    }

    /**
     * 获取当前连接的wifi信息
     *
     * @param context
     * @return
     */
    public static WifiInfo getCurrentWifi(Context context, WifiList wifiList) {

        if (context == null) {
            return null;
        }

        android.net.wifi.WifiInfo wifiInfo = getCurrentWifiInfo(context);

        if (wifiInfo == null) {
            return null;
        }

        //判断wifiList是否为空
        if (wifiList == null) {
            return null;
        }

        // Concatenating with an empty string always yields a String for the checks below.
        String ssid = wifiInfo.getSSID() + "";

        // Strips the double quotes the framework puts around a quoted SSID, so it compares equal
        // to plain names in the list.
        if (ssid.contains("\"")) {
            ssid = ssid.replaceAll("\"", "");
        }

        String bssid = wifiInfo.getBSSID();
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(bssid)) {
            return null;
        }
        // An all-zero BSSID or the "<unknown ssid>" placeholder both yield null rather than an
        // entry.
        if ("00:00:00:00:00:00".equals(bssid)) {
            return null;
        }
        if ("<unknown ssid>".equals(ssid)) {
            return null;
        }

        //从已经连接的wifi列表中找与ssid相符合的wifi连接
        List<WifiInfo> connectedWifis = wifiList.getCurrentWifi();
        // Only the first entry of the connected list is compared, and only by SSID.
        if (connectedWifis != null && connectedWifis.size() > 0) {
            WifiInfo cwi = connectedWifis.get(0);
            if (cwi.ssid.equals(ssid)) {
                return cwi;
            }
        }

        //没找到在已连接wifi列表中的wifi连接
        int Id = wifiInfo.getNetworkId();
        // With no match, a fresh entry is built; a network with no saved open configuration is
        // typed MINE.
        WifiInfo cWifi = new WifiInfo();
        cWifi.ssid = ssid;
        cWifi.bssid = wifiInfo.getBSSID();
        if (isOpenWifi(context, Id)) {
            cWifi.wiFiType = WiFiType.OPEN;
        } else {
            cWifi.wiFiType = WiFiType.MINE;
        }

        return cWifi;
    }


    //获取当前连接的wifi信息
    public static android.net.wifi.WifiInfo getCurrentWifiInfo(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return mWifiManager.getConnectionInfo();
    }

    /**
     * 扫描到的wifi列表
     *
     * @return
     */
    public static List<ScanResult> getScanResultList(Context context) {

        // Scan results need location permission only when both the app's target and the device run
        // API 23 or higher; without it this returns null, not an empty list.
        if (DensityUtils.targetVersion(context) >= 23 && Build.VERSION.SDK_INT >= 23) {
            if (!PermissionUtil.hasLocationPermission(context)) {
                return null;
            }
        }

        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return mWifiManager.getScanResults();
    }

    /**
     * 判断当前wifi是否为开放wifi
     *
     * @return
     */
    public static boolean isOpenWifi(Context context, int Id) {
        boolean isOpenWifi = false;

        // With Wi-Fi disabled, or with no saved configuration for this network id, the result
        // stays false.
        if (!WifiManagerUtil.isWifiEnable(context)) {
            return isOpenWifi;
        }

        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        //根据网络ID 获取加密状态

        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                // The first configuration whose network id matches decides the answer, and the
                // loop stops there.
                if (existingConfig.networkId == Id) {

                    //加密状态
                    int encrypt = getSecurity(existingConfig);

                    //判断是否是wifi开放网络
                    if (encrypt == 0) {
                        isOpenWifi = true;
                    } else {
                        isOpenWifi = false;
                    }

                    break;
                }
            }
        }
        return isOpenWifi;
    }


    //wifi是否可用
    public static boolean isWifiEnable(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return mWifiManager.isWifiEnabled();
    }

    /**
     * 打开无线网
     */
    public static boolean openWifi(Activity context) {
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // An active hotspot is switched off first, after asking for the write-settings permission,
        // before Wi-Fi is enabled.
        if (isWifiApEnabled(mWifiManager)) {
            PermissionUtil.requestWriteSettingPermission(context);
            setWifiApStatus(mWifiManager, false);
        }
        return mWifiManager.setWifiEnabled(true);
    }


    /**
     * 计算信号强度
     *
     * @param mWifiInfo
     * @return
     */
    public static int calSignalLevel(int mWifiInfo, int levels) {

        // Maps RSSI in dBm onto 0..levels-1 linearly across the 45 dB span from -100 to -55. E.g.
        // -70 with 5 levels gives (30 * 4) / 45 = 2.67, truncated to 2; -56 gives 3.
        if (mWifiInfo <= -100) {
            return 0;
        } else if (mWifiInfo >= -55) {
            return levels - 1;
        } else {

            float singleClass = 45;

            return (int) ((mWifiInfo - (-100f)) * (levels - 1) / singleClass);
        }
    }

    public static void removeNetwork(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Removes whatever network id WifiUtils last stored in its shared static field.
        mWifiManager.removeNetwork(WifiUtils.s_curNetworkId);
    }

    public static boolean isWifiApEnabled(WifiManager mWifiManager) {
        try {
            // isWifiApEnabled is looked up by reflection; any failure is printed and treated as
            // false.
            Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setWifiApStatus(WifiManager mWifiManager, boolean enabled) {
        try {
            Method method1 = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            method1.setAccessible(true);
            // The current hotspot configuration is read and passed back unchanged, so only the
            // enabled flag changes; errors are printed and swallowed.
            WifiConfiguration config = (WifiConfiguration) method1.invoke(mWifiManager);
            Method method2 = mWifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            method2.invoke(mWifiManager, config, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断wifi网络是否已成功连接
     *
     * @param mContext
     * @return true 已连接WIFI
     */
    public static boolean isWiFiConnect(Context mContext) {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {

            // True only when the active network is Wi-Fi; mobile, any other type or no active
            // network all give false.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return false;
            }
        }
        return false;
    }


    public static boolean isMobileType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    /**
     * 判断移动数据是否已连接
     *
     * @param mContext
     * @return true 已连接移动数据
     */
    public static boolean isMobileConnected(Context mContext) {
        boolean isConnected = false;
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Any exception, including a null NetworkInfo for the mobile type, leaves the result
            // false.
            isConnected = mobNetInfo.isConnected();
        } catch (Exception e) {
        }
        return isConnected;
    }

    /**
     * 是否是加密wifi
     *
     * @param capabilities
     * @return true 加密网络
     */
    public static boolean isNotOpenNetwork(String capabilities) {
        // Plain substring matching on the capabilities text; null or text without any of these
        // key-management markers counts as open.
        return capabilities != null &&
                (capabilities.contains("KeyMgmt: WPA-PSK")
                        || capabilities.contains("KeyMgmt: WPA2-PSK")
                        || capabilities.contains("KeyMgmt: WPA_PSK")
                        || capabilities.contains("KeyMgmt: WPA2_PSK")
                        || capabilities.contains("KeyMgmt: WEP")
                        || capabilities.contains("KeyMgmt: PSK")
                        || capabilities.contains("KeyMgmt: EAP"));
    }

}
