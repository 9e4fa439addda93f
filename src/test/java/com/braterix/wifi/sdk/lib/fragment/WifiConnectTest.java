/*
 * Drives the WiFi list's connect flows under Robolectric: each test puts networks around the
 * device with around(), opens the screen, waits for the grouped rows, taps one network and follows
 * the dialog that row raises. The outcome of each attempt is fed in from outside the app through
 * the base class's helpers. waitForEnabled first watches the shadow WifiManager until the app has
 * saved and enabled a configuration, and only then do HostDevice.connectTo, rejectPassword, status
 * or disconnect report how the attempt ends. The header text and the dialogs that follow are then
 * checked. The local server's "hotspots" collection supplies free-network passwords and receives
 * shared ones, so tests that edit or read it hold the server's lock.
 */
package com.braterix.wifi.sdk.lib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.activity.WebActivity;
import com.braterix.wifi.sdk.lib.dialog.ConnectWifiDialog;
import com.braterix.wifi.sdk.lib.dialog.EAPConnectWifiDialog;
import com.braterix.wifi.sdk.lib.dialog.PasswordErrorDialog;
import com.braterix.wifi.sdk.lib.dialog.freewifi.FreeWifiConnectDialog;
import com.braterix.wifi.sdk.lib.dialog.freewifi.FreeWifiConnectErrorDialog;
import com.braterix.wifi.sdk.lib.dialog.freewifi.WifiConnectNofindDialog;
import com.braterix.wifi.sdk.lib.dialog.mywifi.MyWifiConnectDialog;
import com.braterix.wifi.sdk.lib.dialog.mywifi.MyWifiConnectErrorDialog;
import com.braterix.wifi.sdk.lib.dialog.open.OpenWifiConnectDialog;
import com.braterix.wifi.sdk.lib.task.SaveSharedWifiTask;
import com.braterix.wifi.sdk.lib.util.EAPWifiConnectUtil;
import com.braterix.wifi.sdk.lib.util.SPUtils;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.concurrent.Callable;

import localserver.WifiRoutes;
import www.yiba.com.wifimap.HostDevice;

/** Connecting from the WiFi list: free, saved, typed, open, enterprise, and the header. */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectTest extends WifiTestBase {

    /**
     * Reads a TextView from whichever dialog Robolectric recorded last, so it must come after a
     * waitForDialog for the intended dialog; an older dialog that is still showing is not
     * searched.
     */
    private String dialogText(int id) {
        return text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    /**
     * Drains the main looper after the click, so the click's handlers and any dialog it opens have
     * run before the caller's next check.
     */
    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Scans the server's hotspots for the BSSID while holding the server's lock, as the other
     * edits of its collections here do; returns the first match's password, or null when no
     * hotspot has that BSSID.
     */
    private String hotspotPassword(String bssid) {
        synchronized (server) {
            for (JsonElement hotspot : server.collection("hotspots")) {
                if (hotspot.getAsJsonObject().get("bssid").getAsString().equals(bssid)) {
                    return hotspot.getAsJsonObject().get("password").getAsString();
                }
            }
        }
        return null;
    }

    @Test
    public void freeWifiConnectsWithServerPassword() throws Exception {
        around(CAFE);
        open();
        waitForRows("header:1", "FREE Cafe-Guest");
        tap(CAFE);
        Dialog dialog = waitForDialog(FreeWifiConnectDialog.class);
        // Passes once the app has saved CAFE with the password the local server holds for it and
        // enabled it; only then is the association simulated below.
        waitForEnabled(CAFE, "latte2024");
        // Step one (password) done, step two (connecting) running.
        waitFor(() -> dialog.findViewById(R.id.yiba_freewifi_getpw_iamge).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.yiba_freewifi_connecting_progress).getVisibility());
        waitForState("Connecting...");
        // Makes the device report being on CAFE at -50 dBm, which ends the attempt as "Connected"
        // and closes the progress dialog.
        HostDevice.connectTo(app, CAFE, CAFE_BSSID, -50);
        waitForState("Connected");
        assertFalse(dialog.isShowing());
        // The header at the top of the screen now names the joined network.
        assertEquals(CAFE, text(activity.getWindow().getDecorView(), R.id.wifi_name_tv));
    }

    @Test
    public void freeWifiWithoutPasswordOffersToTypeOne() throws Exception {
        around(CAFE);
        open();
        waitForRows("header:1", "FREE Cafe-Guest");
        synchronized (server) {
            // Blanking the server's first stored hotspot password before the tap makes the lookup
            // come back empty, so the free flow goes to its error dialog and the header shows a
            // failure instead of connecting.
            server.collection("hotspots").get(0).getAsJsonObject().addProperty("password", "");
        }
        tap(CAFE);
        Dialog error = waitForDialog(FreeWifiConnectErrorDialog.class);
        assertEquals(activity.getString(R.string.yiba_freewifi_getpassword_fail_tip), dialogText(R.id.yiba_freewifi_connnecterror_tip));
        assertEquals("Connection failed", text(activity.getWindow().getDecorView(), R.id.wifi_state_tv));
        // From the error dialog the user can type a password instead, which opens the ordinary
        // password dialog.
        click(error, R.id.yiba_freewifi_enterpassword_tv);
        waitForDialog(ConnectWifiDialog.class);
    }

    /**
     * The attempt under way, once it waits for the network, fails with that code: as after a
     * failed attempt, the device is on no network and the network is disabled.
     */
    private void failAttempt(int code) throws Exception {
        // Waiting for the enabled network first makes the code land on an attempt already under
        // way; disabling every configuration and clearing the connection reproduces what a failed
        // attempt leaves before the status for CAFE's BSSID is sent.
        waitForEnabled(CAFE, "latte2024");
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            wifiManager.disableNetwork(config.networkId);
        }
        disconnect();
        status(code, CAFE_BSSID);
    }

    @Test
    public void statusCodesRetryOnceThenShowErrors() throws Exception {
        around(CAFE);
        open();
        waitForRows("header:1", "FREE Cafe-Guest");
        tap(CAFE);
        // Code -5 is answered as an unknown failure: the first one starts the second of two
        // attempts, the next one ends in the error dialog with the unknown-failure tip.
        failAttempt(-5);
        // First unknown failure: the second attempt runs in the same dialog.
        assertTrue(dialogText(R.id.yiba_freewifi_connect_tv).endsWith("(2/2)"));
        waitForState("Connecting...");
        failAttempt(-5);
        // With both attempts used up, the retry counter does not start a third; the error dialog
        // replaces the progress dialog.
        waitForDialog(FreeWifiConnectErrorDialog.class);
        assertEquals(activity.getString(R.string.yiba_freewifi_connect_fail_unknow_tip), dialogText(R.id.yiba_freewifi_connnecterror_tip));
        // Forgotten in the system's settings, the network the attempt saved is free again.
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            wifiManager.removeNetwork(config.networkId);
        }
        disconnect();
        waitForRows("header:1", "FREE Cafe-Guest");

        // A new connection gets its own retry; a wrong password gets the wrong-password dialog.
        tap(CAFE);
        waitForDialog(FreeWifiConnectDialog.class);
        failAttempt(-5);
        assertTrue(dialogText(R.id.yiba_freewifi_connect_tv).endsWith("(2/2)"));
        // The fresh tap shows "(2/2)" again after one failure, so the retry count belongs to each
        // connection; a -3 on the retry gives the wrong-password tip and the app removes the
        // configuration it saved.
        failAttempt(-3);
        Dialog wrong = waitForDialog(FreeWifiConnectErrorDialog.class);
        assertEquals(activity.getString(R.string.yiba_freewifi_connect_password_wrong_tip), dialogText(R.id.yiba_freewifi_connnecterror_tip));
        click(wrong, R.id.yiba_freewifi_enterpassword_tv);
        waitForDialog(ConnectWifiDialog.class);
        // The app forgot the network, and the list shows it free again.
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        disconnect();
        waitForRows("header:1", "FREE Cafe-Guest");

        tap(CAFE);
        waitForDialog(FreeWifiConnectDialog.class);
        // Code -4 is sent as soon as the dialog shows, without waiting for the enabled network,
        // and leads to the not-found dialog.
        status(-4, CAFE_BSSID);
        waitForDialog(WifiConnectNofindDialog.class);
    }

    @Test
    public void savedNetworkUsesItsConfigurationAndAsksAgainOnWrongPassword() throws Exception {
        around(HOME);
        open();
        waitForRows("header:1", "MINE Home");
        // HOME is the one configuration around() saves, so its id is the first; the enabled id
        // matching it, with still one configuration, shows the app reuses the saved network
        // instead of adding another.
        int saved = wifiManager.getConfiguredNetworks().get(0).networkId;
        tap(HOME);
        waitForDialog(MyWifiConnectDialog.class);
        assertEquals(saved, waitForEnabled(HOME, null));
        assertEquals(1, wifiManager.getConfiguredNetworks().size());
        // After the rejection the app removes the saved configuration and asks for the password
        // again.
        rejectPassword();
        waitForDialog(PasswordErrorDialog.class);
        assertTrue("forgotten", wifiManager.getConfiguredNetworks().isEmpty());
    }

    /** A system that keeps networks it saved itself (the app may not remove them). */
    @Implements(WifiManager.class)
    public static class KeepingWifiManager extends ShadowWifiManager {
        @Implementation
        protected boolean removeNetwork(int netId) {
            // Refuses every removal and leaves the configuration in place, so the app's attempt to
            // forget the network fails.
            return false;
        }
    }

    @Test
    @Config(shadows = KeepingWifiManager.class)
    public void savedNetworkThatCannotBeForgottenOffersSystemSettings() throws Exception {
        around(HOME);
        open();
        waitForRows("header:1", "MINE Home");
        tap(HOME);
        waitForEnabled(HOME, null);
        rejectPassword();
        // The test passes once the WifiFragment has added a child fragment with that tag after the
        // app could not remove the network.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment().getChildFragmentManager().findFragmentByTag("WiFiDisconnectDialog") != null;
            }
        });
    }

    @Test
    public void typedPasswordConnectsAndIsSharedAfterwards() throws Exception {
        around(NEIGHBOUR);
        open();
        waitForRows("header:1", "tip", "header:2", "OTHER Neighbour");
        tap(NEIGHBOUR);
        Dialog dialog = waitForDialog(ConnectWifiDialog.class);
        EditText input = dialog.findViewById(R.id.yiba_wifiInput);
        // A 7-character password leaves Connect disabled and a 10-character one enables it, so the
        // button's length threshold lies between the two.
        input.setText("1234567");
        assertFalse(dialog.findViewById(R.id.yiba_rightButton).isEnabled());
        input.setText("wrongpass1");
        assertTrue(dialog.findViewById(R.id.yiba_rightButton).isEnabled());
        click(dialog, R.id.yiba_rightButton);
        waitForEnabled(NEIGHBOUR, "wrongpass1");
        rejectPassword();
        Dialog again = waitForDialog(PasswordErrorDialog.class);
        assertTrue("forgotten", wifiManager.getConfiguredNetworks().size() == 1);

        ((EditText) again.findViewById(R.id.yiba_wifiInput)).setText("neighbour1");
        // Ticking share before connecting makes the app, after a successful join, send the
        // password to the server and also store it under SaveSharedWifiTask's preference name; the
        // two waits at the end observe both.
        click(again, R.id.yiba_share_checkbox_image);
        click(again, R.id.yiba_rightButton);
        waitForEnabled(NEIGHBOUR, "neighbour1");
        // This BSSID is the default that network() gives NEIGHBOUR, and the server's hotspot for
        // it is where the shared password is expected.
        HostDevice.connectTo(app, NEIGHBOUR, "22:33:44:55:66:77", -70);
        waitForState("Connected");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "neighbour1".equals(hotspotPassword("22:33:44:55:66:77"));
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((String) SPUtils.get(app, SaveSharedWifiTask.SHARE_WIFI_SP_NAME, "")).contains("neighbour1");
            }
        });
    }

    @Test
    public void openNetworkChecksForLoginPage() throws Exception {
        around(MALL);
        open();
        waitForRows("header:1", "OPEN Mall-WiFi");
        tap(MALL);
        Dialog dialog = waitForDialog(OpenWifiConnectDialog.class);
        waitForEnabled(MALL, null);
        HostDevice.connectTo(app, MALL, "00:1a:2b:3c:4d:5e", -60);
        waitForState("Connected");
        assertFalse(dialog.isShowing());

        // Makes the local server answer the app's connectivity check as a login page; stopHost
        // resets the static flag so it cannot leak into other tests.
        WifiRoutes.loginRequired = true;
        disconnect();
        waitForRows("header:1", "OPEN Mall-WiFi");
        tap(MALL);
        waitForEnabled(MALL, null);
        HostDevice.connectTo(app, MALL, "00:1a:2b:3c:4d:5e", -60);
        waitForState("Verification needed");
        // After the check, the app starts WebActivity on its own with the login address in
        // "URL_TAG"; the header's verify button starts it a second time.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("http://www.baidu.com/", login.getStringExtra("URL_TAG"));
        activity.findViewById(R.id.yiba_wifi_current_wifi_verify).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enterpriseFieldsReachTheConfiguration() throws Exception {
        around(CORP);
        open();
        waitForRows("header:1", "tip", "header:2", "OTHER Corp");
        tap(CORP);
        Dialog dialog = waitForDialog(EAPConnectWifiDialog.class);
        // The fields scroll within the dialog's fixed height, and Connect stays on it.
        assertTrue(dialog.findViewById(R.id.yiba_rightButton).getGlobalVisibleRect(new Rect()));
        ((Spinner) dialog.findViewById(R.id.eap_security)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.eap_phase2)).setSelection(3);
        ((EditText) dialog.findViewById(R.id.yiba_wifi_username)).setText("alice");
        ((EditText) dialog.findViewById(R.id.yiba_wifiInput)).setText("s3cret");
        // Drains the looper so the spinners' selection listeners have run before Connect reads the
        // fields; the asserts below show that positions 2 and 3 configure TTLS with MSCHAPV2.
        idle();
        click(dialog, R.id.yiba_rightButton);
        int id = waitForEnabled(CORP, null);
        WifiEnterpriseConfig eap = shadowOf(wifiManager).getWifiConfiguration(id).enterpriseConfig;
        assertEquals("alice", eap.getIdentity());
        assertEquals("s3cret", eap.getPassword());
        assertEquals(WifiEnterpriseConfig.Eap.TTLS, eap.getEapMethod());
        assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, eap.getPhase2Method());
    }

    @Test
    public void theOrdinaryConnectSavesASharedKeyNetwork() {
        // Calls the utility directly, without the screen, and checks that the saved configuration
        // uses WPA-PSK only, with the passphrase wrapped in double quotes as WifiConfiguration
        // stores it.
        int id = EAPWifiConnectUtil.connect(app, -1, HOME, "home-pass", false);
        WifiConfiguration config = shadowOf(wifiManager).getWifiConfiguration(id);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertFalse(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
        assertEquals("\"home-pass\"", config.preSharedKey);
    }

    @Test
    public void headerFollowsStatusCancelAndForget() throws Exception {
        around(HOME, NEIGHBOUR);
        open();
        waitForRows("header:1", "MINE Home", "header:2", "OTHER Neighbour");
        View screen = activity.getWindow().getDecorView();
        tap(HOME);
        waitForState("Connecting...");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.yiba_wifi_current_close_image).getVisibility());
        // Code 4 turns the header to "Timed out" and shows the not-found dialog.
        status(4, HOME_BSSID);
        waitForState("Timed out");
        waitForDialog(WifiConnectNofindDialog.class);
        disconnect();
        waitForRows("header:1", "MINE Home", "header:2", "OTHER Neighbour");

        tap(HOME);
        Dialog connecting = waitForDialog(MyWifiConnectDialog.class);
        // The header's close image, visible while connecting, cancels the attempt: the progress
        // dialog closes and the header counts the 2 networks found as not connected.
        screen.findViewById(R.id.yiba_wifi_current_close_image).performClick();
        idle();
        assertFalse(connecting.isShowing());
        assertEquals("2 WiFi networks found, not connected", text(screen, R.id.yiba_wifi_noanywifi_tv));
        disconnect();
        waitForRows("header:1", "MINE Home", "header:2", "OTHER Neighbour");

        tap(HOME);
        waitForEnabled(HOME, null);
        status(-5, HOME_BSSID);
        waitForState("Connection failed");
        Dialog failed = waitForDialog(MyWifiConnectErrorDialog.class);
        // Here the error dialog's enter-password button restarts the connection to the saved
        // network instead of opening a password dialog, as the header returns to "Connecting...".
        click(failed, R.id.yiba_freewifi_enterpassword_tv);
        waitForState("Connecting...");
        HostDevice.connectTo(app, HOME, HOME_BSSID, -45);
        waitForState("Connected");

        screen.findViewById(R.id.yiba_wifi_current_wifi_menu).performClick();
        // The forget item in the header's popup menu removes the saved configuration; once
        // disconnected, Home is listed as OTHER under the second header, after the tip row.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.yiba_wifi_manager_forget).performClick();
        idle();
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.yiba_wifi_noanywifi_rel).getVisibility());
        disconnect();
        waitForRows("header:1", "tip", "header:2", "OTHER Home", "OTHER Neighbour");
    }
}
