/*
 * Checks how WifiUtil.getWifiList sorts a faked scan into current, free, mine, open and other
 * groups. It first expects no list without location permission, then grants it, sets eight scan
 * results through HostDevice, saves three networks as WPA-PSK configurations, connects to one and
 * fills WifiUtil's static sFreeList with BSSIDs. Each group is compared as one string built by
 * describe, and the list is expected to vanish again once WiFi is off.
 */
package com.braterix.wifi.sdk.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.model.WifiList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import www.yiba.com.wifimap.HostDevice;

/** WifiUtil.getWifiList's grouping: current, free, mine (and mine-free), open and other. */
@RunWith(RobolectricTestRunner.class)
public class WifiListGroupingTest {

    /**
     * Joins ssid, wiFiType, encrypt and type with colons per entry, so one assertEquals checks a
     * group's order and all four fields at once.
     */
    private static String describe(List<WifiInfo> infos) {
        List<String> out = new ArrayList<>();
        for (WifiInfo info : infos) {
            out.add(info.ssid + ":" + info.wiFiType + ":" + info.encrypt + ":" + info.type);
        }
        return out.toString();
    }

    private static void save(WifiManager wifiManager, String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration.SSID holds the name in double quotes, unlike the bare SSID of a scan
        // result.
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiManager.addNetwork(config);
    }

    @Test
    public void groupsByFreeSavedOpenAndEncryption() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Nothing is granted yet, so this null comes from the missing location permission and not
        // from an empty scan.
        assertNull("no location permission, no list", WifiUtil.getWifiList(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HostDevice.setWifi(app, true, Arrays.asList(
                HostDevice.scanResult("Shared", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                HostDevice.scanResult("Saved", "00:00:00:00:00:02", "[WPA-PSK-TKIP][ESS]", -60, 2412),
                HostDevice.scanResult("SavedShared", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -65, 2412),
                HostDevice.scanResult("Open", "00:00:00:00:00:04", "[ESS]", -70, 2412),
                HostDevice.scanResult("Wep", "00:00:00:00:00:05", "[WEP][ESS]", -80, 2412),
                HostDevice.scanResult("Corp", "00:00:00:00:00:06", "[WPA2-EAP-CCMP][ESS]", -75, 2412),
                HostDevice.scanResult("Corp", "00:00:00:00:00:07", "[WPA2-EAP-CCMP][ESS]", -40, 2412),
                HostDevice.scanResult("Home", "00:00:00:00:00:08", "[WPA2-PSK-CCMP][ESS]", -45, 2412)));
        save(wifiManager, "Saved");
        save(wifiManager, "SavedShared");
        save(wifiManager, "Home");
        // Home is also saved, yet the expectations show it only among current networks and not
        // among mine.
        HostDevice.connectTo(app, "Home", "00:00:00:00:00:08", -45);
        // sFreeList is static and outlives the test, so it is emptied before filling and again at
        // the end.
        WifiUtil.sFreeList.clear();
        // An enterprise network is never free, even when the server knows it.
        WifiUtil.sFreeList.addAll(Arrays.asList("00:00:00:00:00:01", "00:00:00:00:00:03", "00:00:00:00:00:07"));

        WifiList list = WifiUtil.getWifiList(app);
        assertEquals("[Home:MINE:1:1]", describe(list.getCurrentWifi()));
        // SavedShared is both saved and in sFreeList, so it lands in the free group as MINE_FREE
        // rather than in mine.
        assertEquals("[Shared:FREE:1:0, SavedShared:MINE_FREE:1:1]", describe(list.getFreeWifi()));
        assertEquals("[Saved:MINE:1:1]", describe(list.getMineWifi()));
        assertEquals("[Open:OPEN:0:0]", describe(list.getOpenWifi()));
        // Same SSID and security: the stronger access point stands for both.
        assertEquals("[Corp:OTHER:3:0, Wep:OTHER:2:0]", describe(list.getOtherWifi()));
        // Of the two Corp entries the one at -40 (BSSID 07) is kept over the one at -75 (06), and
        // it stays OTHER although 07 is in sFreeList.
        assertEquals("00:00:00:00:00:07", list.getOtherWifi().get(0).bssid);
        // 4 equals the free (2), mine (1) and open (1) groups together; the current network is not
        // part of that count.
        assertEquals(4, WifiUtil.getFreeMineOpenList(list));

        wifiManager.setWifiEnabled(false);
        assertNull("WiFi off, no list", WifiUtil.getWifiList(app));
        WifiUtil.sFreeList.clear();
    }
}
