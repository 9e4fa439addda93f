/*
 * Robolectric tests that drive the WiFi screen's detect tab from the page to the result detail
 * against the local server. Each test starts the server through DetectHost, grants location
 * permissions and resets the static state in DetectBiz and WifiDetectFragment. The helpers chain
 * together: openTab builds WiFiActivity and waits until the tab's circle has a click listener.
 * detect clicks a start view, then polls the activity's started intents until DetectResultActivity
 * appears and builds that activity from the captured intent. openDetail taps a result field and
 * builds ResultDetailActivity. Tests compare the tab, result and detail views against DetectBiz's
 * static results, and some edit the server's collections under its lock to force a speed timeout
 * or a failed check.
 */
package com.braterix.wifi.detect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braterix.wifi.detect.DetectHost;
import com.braterix.wifi.detect.R;
import com.braterix.wifi.detect.activity.DetectResultActivity;
import com.braterix.wifi.detect.activity.ResultDetailActivity;
import com.braterix.wifi.detect.business.DetectBiz;
import com.braterix.wifi.detect.utils.MathUtil;
import com.braterix.wifi.sdk.lib.activity.WebActivity;
import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import localserver.LocalServer;
import www.yiba.com.wifimap.activity.WiFiActivity;

/**
 * The detect tab, the first tab of the app's WiFi screen: the page, a whole detection (safety
 * check, speed test, devices) and the result screens, on the host's Wi-Fi and ARP table with the
 * local server.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDetectFragmentTest {
    /**
     * Used both to connect and as the first element of the cached verdict record, so the record
     * written in the first test matches the connected network.
     */
    private static final String BSSID = "a4:2b:b0:10:00:03";
    private LocalServer server;
    private Application app;
    private ActivityController<WiFiActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = DetectHost.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // These statics outlive a single test, so a detection still marked running or an unsafe
        // flag from an earlier test would carry into this one.
        DetectBiz.isRunning = false;
        DetectBiz.isArpSafe = true;
        WifiDetectFragment.curAnim = -1;
    }

    @After
    public void tearDown() {
        // controller stays null in tests that never open the tab, such as the result-screen and
        // no-activity tests.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Also clears ServerBase.PROPERTY, so the next test's startServer sets the base for its
        // own fresh port.
        DetectHost.stopServer(server);
    }

    private WifiDetectFragment openTab() throws Exception {
        // setup() runs create, start, resume and visible, so the pager's fragments are already
        // attached when they are listed below.
        controller = Robolectric.buildActivity(WiFiActivity.class).setup();
        WifiDetectFragment tab = null;
        // If several fragments match, the last one wins; if none match, the assertNotNull below
        // fails the test.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WifiDetectFragment) {
                tab = (WifiDetectFragment) fragment;
            }
        }
        assertNotNull(tab);
        // The lambda can't capture tab because it is reassigned in the loop, so an effectively
        // final copy is taken.
        final WifiDetectFragment detect = tab;
        // The tab binds its views and listeners 300 ms after it is shown.
        DetectHost.waitFor(() -> detect.getView().findViewById(R.id.fl_test).hasOnClickListeners());
        return detect;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the circle and waits for the result screen; returns the activity it opens. */
    private Activity detect(WifiDetectFragment tab) throws Exception {
        return detect(tab.getView().findViewById(R.id.fl_test));
    }

    private Activity detect(View start) throws Exception {
        // isRunning must be set by the click itself, before any looper time passes, so the
        // assertion right after proves the detection started.
        start.performClick();
        assertTrue(DetectBiz.isRunning);
        // A one-element array lets the lambda keep the matching intent; intents for other classes
        // are consumed by getNextStartedActivity and skipped.
        Intent[] started = new Intent[1];
        DetectHost.waitFor(() -> {
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(DetectResultActivity.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // Robolectric records started activities but doesn't launch them, so the result screen is
        // built here from the captured intent with its extras.
        return Robolectric.buildActivity(DetectResultActivity.class, started[0]).setup().get();
    }

    private Activity openDetail(Activity result, int tapped) {
        result.findViewById(tapped).performClick();
        // Only the first intent started after the tap is checked, and it has to target
        // ResultDetailActivity.
        Intent intent = shadowOf(result).getNextStartedActivity();
        assertEquals(ResultDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ResultDetailActivity.class, intent).setup().get();
    }

    @Test
    public void pageShowsTheWifiStateAndTheVerdictCachedForTheNetwork() throws Exception {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is off before the tab is created, so its first title reflects the disabled state.
        wifiManager.setWifiEnabled(false);
        WifiDetectFragment off = openTab();
        assertEquals("Please turn on WiFi", text(off.getView(), R.id.test_title));

        wifiManager.setWifiEnabled(true);
        // Wi-Fi enabled with no active network models a disconnected state; the broadcast makes
        // the tab read the state again.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        DetectHost.waitFor(() -> text(off.getView(), R.id.test_title).equals("WiFi disconnected"));

        DetectHost.connect(app, "HomeNet", BSSID, false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        DetectHost.waitFor(() -> text(off.getView(), R.id.test_title).equals("Detect"));
        assertEquals("Connected to HomeNet", text(off.getView(), R.id.yiba_wifi_connect_info));

        // A verdict of two days ago for this network, stored in English as the tab stores it.
        String record = "[[\"" + BSSID + "\",\"Risky\",\"" + (System.currentTimeMillis() - 2 * 24 * 3600 * 1000L) + "\"]]";
        // The record is a JSON array of [bssid, verdict, millis], here with now minus 172800000
        // ms; commit writes it synchronously so the rebuilt tab can read it.
        app.getSharedPreferences("detect_wifi_file", Context.MODE_PRIVATE).edit().putString("detect_wifi", record).commit();
        // The tab is destroyed and opened again so it reads the cached verdict on creation;
        // openTab replaces controller, so tearDown destroys the new activity.
        controller.pause().stop().destroy();
        assertEquals("Risky", text(openTab().getView(), R.id.test_title));
    }

    @Test
    public void aDetectionRunsFromTheTabToTheResultDetail() throws Exception {
        DetectHost.connect(app, "HomeNet", BSSID, false);
        WifiDetectFragment tab = openTab();
        Activity result = detect(tab);

        // The run took place on the loopback network, whose ARP table is this machine's own, so
        // the ARP check is expected to stay safe.
        assertTrue(DetectBiz.isArpSafe);
        assertTrue(DetectBiz.s_speed > 0);
        assertEquals(MathUtil.formatSpeed(DetectBiz.s_speed), DetectBiz.s_speedFormat);
        // The first device listed is the phone itself, with the vendor DetectHost gives for
        // MY_MAC.
        assertEquals("My device", DetectBiz.s_deviceInfos.get(0).hostName);
        assertEquals(DetectHost.MY_VENDOR, DetectBiz.s_deviceInfos.get(0).vendor);
        assertEquals(DetectBiz.s_deviceInfos.size(), DetectBiz.s_deviceCount);
        assertEquals("Safe", text(tab.getView(), R.id.yiba_safe));
        assertEquals(DetectBiz.s_speedFormat, text(tab.getView(), R.id.yiba_rate));
        assertEquals(String.valueOf(DetectBiz.s_deviceCount), text(tab.getView(), R.id.yiba_conn_count));

        assertEquals("Safe", text(result.getWindow().getDecorView(), R.id.safe));
        assertEquals(DetectBiz.s_speedFormat, text(result.getWindow().getDecorView(), R.id.speed));
        assertEquals(String.valueOf(DetectBiz.s_deviceCount), text(result.getWindow().getDecorView(), R.id.conn_count));
        // A safe verdict hides the safety status row on the result screen.
        assertEquals(View.GONE, result.findViewById(R.id.yiba_safe_status).getVisibility());

        Activity detail = openDetail(result, R.id.speed);
        // The detail screen sets the node bar's description later, so the test waits for it before
        // reading anything.
        DetectHost.waitFor(() -> detail.findViewById(R.id.node_pb).getContentDescription() != null);
        TextView level = detail.findViewById(R.id.safe_level);
        assertEquals("Safe", level.getText().toString());
        assertEquals(Color.parseColor("#44BB22"), level.getCurrentTextColor());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_safe_open).getVisibility());
        assertEquals(DetectBiz.s_speedFormat, text(detail.getWindow().getDecorView(), R.id.speed_value));
        // Buckets the speed by s_speed / 8192: for example 2000000 gives 244, which is under 300
        // but not under 100, so node 2 ("Music"); anything below 81920 gives node 0 ("Chat").
        int node = DetectBiz.s_speed / 8192 < 10 ? 0 : DetectBiz.s_speed / 8192 < 100 ? 1 : DetectBiz.s_speed / 8192 < 300 ? 2 : 3;
        assertEquals(new String[]{"Chat", "Novel", "Music", "Video"}[node], detail.findViewById(R.id.node_pb).getContentDescription());
        RecyclerView devices = detail.findViewById(R.id.online_device_list);
        assertEquals(DetectBiz.s_deviceCount, devices.getAdapter().getItemCount());
        View first = devices.getLayoutManager().findViewByPosition(0);
        assertEquals("My device", text(first, com.braterix.conncountlib.R.id.device_name));
    }

    @Test
    public void anOpenNetworkIsRiskyAndARunAfterASpeedTimeoutWorks() throws Exception {
        // No speed-test host list at first: the speed step times out after 10 s.
        JsonArray clients;
        // Keeps a deep copy of the speed-test hosts for restoring later, then removes the first
        // entry so the speed step has no host.
        synchronized (server) {
            clients = server.collection("speedTestClients").deepCopy();
            server.collection("speedTestClients").remove(0);
        }
        DetectHost.connect(app, "CityLibrary-Free", BSSID, true);
        WifiDetectFragment tab = openTab();
        Activity result = detect(tab);
        // A speed step that timed out shows as "0KB/s".
        assertEquals("0KB/s", text(result.getWindow().getDecorView(), R.id.speed));
        Activity detail = openDetail(result, R.id.speed);
        // At zero speed the detail screen shows the tip and hides the node bar.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.zero_speed_tip1).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.node_pb).getVisibility());

        synchronized (server) {
            // Restores the hosts so the second run on the same tab measures a real speed.
            server.collection("speedTestClients").addAll(clients);
        }
        // detect() asserts isRunning again, so the first detection has to have finished and let a
        // new one start.
        result = detect(tab);
        assertTrue(DetectBiz.s_speed > 0);
        // An open network is judged Risky: the status row is shown and the verdict is stored under
        // "detect_wifi".
        assertEquals("Risky", text(result.getWindow().getDecorView(), R.id.safe));
        assertEquals(View.VISIBLE, result.findViewById(R.id.yiba_safe_status).getVisibility());
        assertTrue(app.getSharedPreferences("detect_wifi_file", Context.MODE_PRIVATE).getString("detect_wifi", "").contains("\"Risky\""));

        detail = openDetail(result, R.id.safe);
        TextView level = detail.findViewById(R.id.safe_level);
        assertEquals("Risky", level.getText().toString());
        // The level colour follows the verdict: Safe is #44BB22, Risky is #FFC729 and Unsafe is
        // #FF4229.
        assertEquals(Color.parseColor("#FFC729"), level.getCurrentTextColor());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_safe_open).getVisibility());
        // The verify button is only visible for an open network and opens WebActivity titled
        // "Authentication".
        detail.findViewById(R.id.verify_wifi).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Authentication", web.getStringExtra(WebActivity.TITLE_TAG));
    }

    @Test
    public void aFailedCheckMakesTheNetworkUnsafe() throws Exception {
        synchronized (server) {
            JsonArray addresses = new JsonArray();
            addresses.add("192.0.2.99");
            server.collection("dnsProbes").get(0).getAsJsonObject().add("addresses", addresses);
        }
        DetectHost.connect(app, "CityLibrary-Free", BSSID, true);
        WifiDetectFragment tab = openTab();
        // Started from the detect icon of the current network in the WiFi list.
        View detectIcon = controller.get().findViewById(com.braterix.wifi.sdk.lib.R.id.yiba_wifi_current_wifi_share);
        DetectHost.waitFor(() -> detectIcon.isShown());
        Activity result = detect(detectIcon);
        // The entrance tag records that the run came from the list's icon rather than from the
        // tab's circle.
        assertEquals(2, WiFiSDKManager.detectEntranceTag);
        assertFalse(DetectBiz.isArpSafe);
        assertEquals("Unsafe", text(tab.getView(), R.id.yiba_safe));
        assertEquals("Unsafe", text(result.getWindow().getDecorView(), R.id.safe));
        // Any result field opens the detail screen; its level follows isArpSafe, whatever the
        // network's encryption.
        Activity detail = openDetail(result, R.id.conn_count);
        TextView level = detail.findViewById(R.id.safe_level);
        assertEquals("Unsafe", level.getText().toString());
        assertEquals(Color.parseColor("#FF4229"), level.getCurrentTextColor());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_safe_open).getVisibility());
    }

    @Test
    public void thePageShowsTheBottomIconsTheSdkWasGiven() throws Exception {
        // These statics are set before the tab is opened, and the finally block resets them to -1
        // even when an assertion fails.
        WiFiSDKManager.s_ic_safe = R.drawable.security;
        WiFiSDKManager.s_ic_speed = R.drawable.speed;
        try {
            DetectHost.connect(app, "HomeNet", BSSID, false);
            WifiDetectFragment tab = openTab();
            assertNotNull(tab.getView().findViewById(R.id.yiba_safe).getBackground());
            assertNotNull(tab.getView().findViewById(R.id.yiba_rate).getBackground());
        } finally {
            WiFiSDKManager.s_ic_safe = -1;
            WiFiSDKManager.s_ic_speed = -1;
        }
    }

    @Test
    public void theResultScreenTakesTheHostsWhiteBackground() {
        // s_bgColor is read when the screen is built, so no intent or server state is needed; the
        // finally block restores null.
        WiFiSDKManager.s_bgColor = Color.WHITE;
        try {
            Activity result = Robolectric.buildActivity(DetectResultActivity.class).setup().get();
            assertEquals(Color.WHITE, ((ColorDrawable) result.findViewById(R.id.yiba_activity_result).getBackground()).getColor());
        } finally {
            WiFiSDKManager.s_bgColor = null;
        }
    }

    @Test
    public void detectionSetUpForAPageWithoutActivityDoesNothing() {
        // A fragment that was never attached has no activity, and init, resume and release must
        // each return without throwing.
        DetectBiz detectBiz = new DetectBiz(new WifiDetectFragment());
        detectBiz.init();
        detectBiz.resume();
        detectBiz.release();
    }
}
