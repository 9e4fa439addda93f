package com.braterix.wifi.sdk.lib.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * WiFi calls for the service and its notification, on WifiManagerUtil.
 */
public class ServiceUtil {

    private static final ServiceUtil INSTANCE = new ServiceUtil();

    private ServiceUtil() {
    }

    public static ServiceUtil getInstance() {
        return INSTANCE;
    }

    public WifiInfo getCurrentWifiInfo(Context context) {
        return WifiManagerUtil.getCurrentWifiInfo(context);
    }

    public int calSignalLevel(int rssi, int levels) {
        return WifiManagerUtil.calSignalLevel(rssi, levels);
    }

    public boolean isWifiEnable(Context context) {
        return WifiManagerUtil.isWifiEnable(context);
    }

    public void closeWifi(Context context) {
        WifiManagerUtil.closeWifi(context);
    }

    /**
     * As WifiManagerUtil.openWifi, without an Activity: the hotspot is switched off first, but no
     * write-settings page can be opened from here.
     */
    public void openWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (WifiManagerUtil.isWifiApEnabled(wifiManager)) {
            WifiManagerUtil.setWifiApStatus(wifiManager, false);
        }
        wifiManager.setWifiEnabled(true);
    }
}
