/*
 * Answers Wi-Fi questions for the app through the platform ConnectivityManager and WifiManager
 * services, reached through one lazily created shared instance. Each method fetches its system
 * service afresh from the Context or Activity passed in and keeps no state between calls. The
 * queries cover whether the active network is Wi-Fi, whether Wi-Fi is enabled, the current network
 * id, BSSID and SSID, this device's IP and MAC packed into a DeviceInfo, and whether a saved
 * network has no security. The hotspot helpers work through reflection, and isWifiEnable uses them
 * to switch the hotspot off before it reads the Wi-Fi state.
 */
package com.braterix.wifi.detect.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.braterix.conncountlib.utils.WIFIConnectCountUtil;
import com.braterix.wifi.detect.R;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.List;

public class ConnUtil {

    private ConnUtil() {
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation creates the instance exactly once.
     */
    static class SingleHolder{
        private static ConnUtil connUtil=new ConnUtil();
    }
    public static ConnUtil getInstance(){
        return SingleHolder.connUtil;
    }
    /**
     * 是否处于wifi连接状态
     *
     * @param mContext
     * @return
     */
    public boolean isWiFiConnect(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which gives false.
        // The mobile branch is empty, so every non-Wi-Fi type also returns false.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            }
        }
        return false;
    }

    /**
     * 检测wifi是否打开
     *
     * @param activity
     * @return
     */
    public boolean isWifiEnable(Activity activity) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Calling this has a side effect: if the hotspot is on, it is switched off before the
        // Wi-Fi state is read.
        if (isWifiApEnabled(wifiManager)) {//判断热点是否开启，wifi列表获取不了
            setWifiApStatus(wifiManager, false);
        }
        return wifiManager.isWifiEnabled();
    }

    /**
     * 热点是否开启
     *
     * @param wifiManager
     * @return
     */
    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        try {
            // isWifiApEnabled is not part of the public WifiManager API, so it is looked up by
            // name. Any failure, such as a missing method or a denied call, is caught and the
            // method reports false.
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置热点状态
     *
     * @param wifiManager
     * @param enabled
     */
    public static void setWifiApStatus(WifiManager wifiManager, boolean enabled) {
        try {
            // The current hotspot configuration is read first so that setWifiApEnabled is called
            // with it. Exceptions are only printed, so the caller cannot tell whether the toggle
            // happened.
            Method method1 = wifiManager.getClass().getMethod("getWifiApConfiguration");
            method1.setAccessible(true);
            WifiConfiguration config = (WifiConfiguration) method1.invoke(wifiManager);
            Method method2 = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method2.invoke(wifiManager, config, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开WiFi
     *
     * @param activity
     * @return
     */
    public boolean openWifi(Activity activity) {
        boolean isOpenWifi;
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        isOpenWifi = wifiManager.setWifiEnabled(true);
        return isOpenWifi;
    }

    /**
     * 取当前网络id
     *
     * @return
     */
    public int getCurNetworkId(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiInfo reports -1 here when no network is connected.
        return wifiInfo.getNetworkId();
    }

    /**
     * 取当前wifi的mac,BSSID同bssid,不包括引号
     *
     * @return
     */
    public String getCurWifiBssid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String bssid = wifiInfo.getBSSID();
        return bssid;
    }

    /**
     * 取当前的ssid,SSID同ssid,不包括引号
     *
     * @return
     */
    public String getCurWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // There are three null cases: an empty SSID or BSSID, an all-zero BSSID, and the "<unknown
        // ssid>" placeholder. Otherwise every double quote is stripped, so "\"Home\"" becomes
        // Home. getCurWifiBssid applies none of these filters.
        if ((TextUtils.isEmpty(wifiInfo.getSSID()) || TextUtils.isEmpty(wifiInfo.getBSSID()))) {
            return null;
        }
        if ("00:00:00:00:00:00".equals(wifiInfo.getBSSID())) {
            return null;
        }
        if ("<unknown ssid>".equals(wifiInfo.getSSID())) {
            return null;
        }
        return wifiInfo.getSSID().replace("\"", "");
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * 获取本机ip/mac
     * 无法获取Mac地址时系统返回"02:00:00:00:00:00"，此时改从网络接口读取
     *
     * @param context
     * @return
     */
    public WIFIConnectCountUtil.DeviceInfo getMyDevice(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns null while Wi-Fi is off. When Wi-Fi is on but not connected, the IP can still
        // format as 0.0.0.0.
        if (!manager.isWifiEnabled()) {
            return null;
        }
        WifiInfo info = manager.getConnectionInfo();
        String ip = intToIp(info.getIpAddress());
        String mac = info.getMacAddress();
        if (TextUtils.equals(mac, "02:00:00:00:00:00")) {//系统禁止获取MAC地址
            String interfaceMac = getMacAddress();
            // If the interface lookup returns "", the placeholder MAC is kept.
            if (!TextUtils.isEmpty(interfaceMac)) {
                mac = interfaceMac;
            }
        }
        // The device name comes from a string resource, not from the hardware.
        String appName = context.getString(R.string.yiba_my_device);
        WIFIConnectCountUtil.DeviceInfo myDevice = new WIFIConnectCountUtil.DeviceInfo(ip, appName, mac);
        return myDevice;
    }

    /**
     * 通过网络接口获取wlan0的mac地址
     *
     * @return mac address
     */
    private String getMacAddress() {
        try {
            // Scans every interface and formats each non-empty hardware address, but returns only
            // the one named wlan0. Otherwise it returns "", including when a SocketException
            // occurs.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X applied to a byte adds 256 to negative values, so each byte gives two
                    // uppercase hex digits and a colon. For example, {0x0A, 0xAB} builds "0A:AB:".
                    builder.append(String.format("%02X:", b));
                }
                if (builder.length() > 0) {
                    // Drops the trailing colon left by the last byte.
                    builder.deleteCharAt(builder.length() - 1);
                }
                String mac = builder.toString();
                Log.d("mac", "interfaceName=" + networkInterface.getName() + ", mac=" + mac);
                // wlan0表示wifi硬件接口，其它平台使用可修改
                if (TextUtils.equals(networkInterface.getName(), "wlan0")) {
                    return mac;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getSecurity(WifiConfiguration config) {
        // The checks run in order, so a config allowing both WPA_PSK and WPA_EAP returns 2. The
        // result is 1 only when no key management bit matched and wepKeys[0] is set; otherwise it
        // is 0.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return 2;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 3;
        }
        return (config.wepKeys[0] != null) ? 1 : 0;
    }

    /**
     * 判断已配置网络列表里wifi的加密方式，从而判断当前热点是否为开放的是wifi
     *
     * @param context
     * @param networkId
     * @return
     */
    public boolean isOpenWifi(Context context, int networkId) {
        boolean isOpen = false;
        // getConfiguredNetworks may return null, which gives false. A networkId matching no entry
        // also gives false, and the first matching entry decides the result.
        List<WifiConfiguration> list = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks();
        if (list == null) {
            return false;
        }
        for (WifiConfiguration config : list) {
            if (config == null) {
                continue;
            }
            if (config.networkId == networkId) {
                int security = getSecurity(config);
                if (security == 0) {
                    isOpen = true;
                } else {
                    isOpen = false;
                }
                break;
            }
        }
        return isOpen;
    }

}
