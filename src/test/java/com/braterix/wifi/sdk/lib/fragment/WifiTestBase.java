/*
 * Builds and tears down what every WiFi screen test shares. startHost runs before each test: it
 * starts a local server, points the app's server base at it through a system property, and clears
 * the static free list. stopHost destroys any opened activity, resets the login flag and the
 * property, and stops the server. Tests call around() to shape the device's WiFi and open() to
 * launch the screen, then follow the app's asynchronous work with waits that poll a condition
 * while draining the main looper. rows() turns the adapter into strings such as "header:1" or
 * "FREE Cafe-Guest", so a whole list is compared in one assertion.
 */
package com.braterix.wifi.sdk.lib.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.activity.YiBaActivity;
import com.braterix.wifi.sdk.lib.adapter.WiFiAdapter;
import com.braterix.wifi.sdk.lib.model.ListItem;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.util.WifiUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;
import localserver.WifiRoutes;
import www.yiba.com.analytics.http.ServerBase;
import www.yiba.com.wifimap.HostDevice;
import www.yiba.com.wifisdk.utils.WifiBus;

/**
 * The host for the WiFi screen's tests: the local server, the device's WiFi (networks around, a
 * saved one) and the WiFi screen as the app starts it.
 */
public abstract class WifiTestBase {
    /**
     * network() turns these names into scan results; status codes and HostDevice.connectTo use the
     * two BSSIDs.
     */
    static final String CAFE = "Cafe-Guest", MALL = "Mall-WiFi", HOME = "Home", NEIGHBOUR = "Neighbour", CORP = "Corp";
    static final String CAFE_BSSID = "a4:2b:b0:10:20:31", HOME_BSSID = "11:22:33:44:55:66";

    LocalServer server;
    Application app;
    WifiManager wifiManager;
    ActivityController<? extends YiBaActivity> controller;
    YiBaActivity activity;

    @Before
    public void startHost() throws Exception {
        server = new LocalServer(0).start();
        System.setProperty(ServerBase.PROPERTY, server.getBase());
        app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The free list is static and outlives a test, so it is emptied here, before a new screen
        // can read it.
        WifiUtil.sFreeList.clear();
    }

    @After
    public void stopHost() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        WifiRoutes.loginRequired = false;
        System.clearProperty(ServerBase.PROPERTY);
        server.stop();
    }

    /**
     * The capabilities string decides each network's kind: PSK for CAFE, HOME and the default,
     * open "[ESS]" for MALL, EAP for CORP on 5180 MHz; any other name, such as NEIGHBOUR, gets the
     * default BSSID.
     */
    static ScanResult network(String ssid) {
        switch (ssid) {
            case CAFE: return HostDevice.scanResult(CAFE, CAFE_BSSID, "[WPA2-PSK-CCMP][ESS]", -50, 2412);
            case MALL: return HostDevice.scanResult(MALL, "00:1a:2b:3c:4d:5e", "[ESS]", -60, 2437);
            case HOME: return HostDevice.scanResult(HOME, HOME_BSSID, "[WPA2-PSK-CCMP][ESS]", -45, 2462);
            case CORP: return HostDevice.scanResult(CORP, "33:44:55:66:77:88", "[WPA2-EAP-CCMP][ESS]", -65, 5180);
            default: return HostDevice.scanResult(ssid, "22:33:44:55:66:77", "[WPA2-PSK-CCMP][ESS]", -70, 2412);
        }
    }

    /** WiFi on with these networks around, location allowed, HOME saved. */
    void around(String... ssids) {
        // Granting location up front lets the screen go past its location panel straight to
        // scanning.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            results.add(network(ssid));
        }
        HostDevice.setWifi(app, true, results);
        // HOME is saved on every call, whether or not it is around, with SSID and key quoted as
        // WifiConfiguration stores them.
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"" + HOME + "\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        home.preSharedKey = "\"home-secret\"";
        wifiManager.addNetwork(home);
    }

    YiBaActivity open() throws Exception {
        return open(YiBaActivity.class);
    }

    YiBaActivity open(Class<? extends YiBaActivity> type) throws Exception {
        // setup() takes the activity through create, start, resume and visible; the controller is
        // kept so stopHost can destroy it.
        controller = Robolectric.buildActivity(type).setup();
        activity = controller.get();
        return activity;
    }

    RecyclerView list() {
        return activity.findViewById(R.id.yiba_wifi_recyclerview);
    }

    WiFiAdapter adapter() {
        return (WiFiAdapter) list().getAdapter();
    }

    /** The list's rows: "header:1", "tip", "ad:5", or a network's "TYPE ssid". */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        WiFiAdapter adapter = adapter();
        // An adapter that is still null yields an empty list, so a wait can start before the list
        // exists.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            ListItem item = adapter.getItem(i);
            // Item type 0 is a network, 2 a group header whose object is its number, 3 the tip;
            // any other type is labelled "ad:" with that type.
            if (item.getItemType() == 0) {
                WifiInfo info = (WifiInfo) item.getObject();
                rows.add(info.wiFiType + " " + info.ssid);
            } else if (item.getItemType() == 2) {
                rows.add("header:" + item.getObject());
            } else {
                rows.add(item.getItemType() == 3 ? "tip" : "ad:" + item.getItemType());
            }
        }
        return rows;
    }

    void waitForRows(final String... expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows().equals(Arrays.asList(expected));
            }
        });
    }

    /** Taps the network's row. */
    void tap(final String ssid) throws Exception {
        // a refresh may be rebuilding the list: give the row time to come back
        for (int i = 0; i < 500 && !rows().toString().contains(ssid); i++) {
            // Retries up to 500 times, 10 ms apart, about 5 seconds; the check is a substring
            // match over the joined rows, so the exact search below can still fail.
            idle();
            Thread.sleep(10);
        }
        RecyclerView list = list();
        for (int i = 0; i < adapter().getItemCount(); i++) {
            Object object = adapter().getItem(i).getObject();
            if (object instanceof WifiInfo && ssid.equals(((WifiInfo) object).ssid)) {
                list.scrollToPosition(i);
                // An explicit 480 by 4000 px measure and layout creates the view holder for
                // position i, which findViewHolderForAdapterPosition needs to return a row.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 4000);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
                return;
            }
        }
        // Lists the current rows so a missing network can be told apart from a list that never
        // loaded.
        throw new AssertionError("no row " + ssid + " in " + rows());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 1000 times, draining the looper and sleeping 10 ms between checks, about 10
        // seconds, so the server and background tasks can progress; the final check fails the test
        // on timeout.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Waits for a dialog of that class to be showing, and returns it. */
    static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The latest dialog must be of that class and still showing; a dismissed one does
                // not count.
                Dialog dialog = ShadowDialog.getLatestDialog();
                return type.isInstance(dialog) && dialog.isShowing();
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Waits until the app has saved that network (with that PSK, when given) and enabled it; its id. */
    int waitForEnabled(final String ssid, final String psk) throws Exception {
        // A one-slot array carries the id out of the anonymous class; -1 stays only if the wait
        // fails.
        final int[] id = {-1};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
                    // The SSID is compared in quotes; a null psk skips the key check, as for open,
                    // EAP and already-saved networks, and a network that is saved but not enabled
                    // does not count.
                    if (config.SSID.equals("\"" + ssid + "\"") && (psk == null || ("\"" + psk + "\"").equals(config.preSharedKey))
                            && shadowOf(wifiManager).isNetworkEnabled(config.networkId)) {
                        id[0] = config.networkId;
                        return true;
                    }
                }
                return false;
            }
        });
        return id[0];
    }

    /** The supplicant rejects the password of the network being connected. */
    void rejectPassword() {
        // Broadcasts a supplicant state change with the authentication error, as a rejected
        // password would produce.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        idle();
    }

    /** The device is on no network (an attempt that failed leaves it so). */
    void disconnect() {
        // A fresh ShadowWifiInfo reports no network; the broadcast makes the app read the
        // connection info again.
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance());
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        idle();
    }

    /** A status code from the engine, as WifiBus delivers it. */
    void status(int code, String bssid) {
        // Delivers the code in process as the engine would, then drains the looper so handlers on
        // the main thread have run.
        WifiBus.getInstance().notifyChange(code, bssid);
        idle();
    }

    WifiFragment fragment() {
        // Searches only the activity's top-level fragments and fails when no WifiFragment is among
        // them.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WifiFragment) {
                return (WifiFragment) fragment;
            }
        }
        throw new AssertionError("no WifiFragment");
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    void waitForState(final String state) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Requires an exact match of the header's state text, so a partial or translated
                // label fails the wait.
                return text(activity.getWindow().getDecorView(), R.id.wifi_state_tv).equals(state);
            }
        });
    }
}
