package com.braterix.wifi.detect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import localserver.LocalServer;
import www.yiba.com.analytics.http.ServerBase;
import www.yiba.com.wifimap.HostDevice;

/**
 * The host of the detect tests: the local server as the app's servers, and the device's Wi-Fi. The
 * device's address is on loopback (127.0.0.x), so the device scan's /24 probe stays on this
 * machine; the ARP table is this machine's own.
 */
public final class DetectHost {
    public static final String MY_MAC = "F4:F5:D8:12:34:56";
    public static final String MY_VENDOR = "Google, Inc.";

    private DetectHost() {
    }

    public static LocalServer startServer() throws Exception {
        LocalServer server = new LocalServer(0).start();
        System.setProperty(ServerBase.PROPERTY, server.getBase());
        return server;
    }

    public static void stopServer(LocalServer server) {
        System.clearProperty(ServerBase.PROPERTY);
        server.stop();
    }

    /** Wi-Fi on and connected to ssid (in range, open or WPA-PSK) as HostDevice connects: 127.0.0.9, gateway 127.0.0.1. */
    public static void connect(Context context, String ssid, String bssid, boolean open) throws Exception {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(open ? WifiConfiguration.KeyMgmt.NONE : WifiConfiguration.KeyMgmt.WPA_PSK);
        int networkId = wifiManager.addNetwork(config);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(
                HostDevice.scanResult(ssid, bssid, open ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        WifiInfo info = HostDevice.connectTo(context, ssid, bssid, -50);
        shadowOf(info).setMacAddress(MY_MAC);
        shadowOf(info).setNetworkId(networkId);
    }

    /** Runs the main looper (its clock 50 ms a step) until the condition holds, at most about 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
