/*
 * Tests the online devices screen and VendorLookup against the local server that DetectHost
 * starts. setUp clears VendorLookup's static map and file path, so each test starts with no vendor
 * list. loadVendorList first initialises WIFIConnectCountUtil with Wi-Fi off, then connects
 * through DetectHost, initialises it again and waits until this device's MAC has a vendor. The
 * list test opens the screen from the WiFi activity's current-network menu, waits for the progress
 * bar to go, and checks the first row and the ARP table.
 */
package com.braterix.conncountlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braterix.conncountlib.R;
import com.braterix.conncountlib.scan.VendorLookup;
import com.braterix.conncountlib.utils.WIFIConnectCountUtil;
import com.braterix.wifi.detect.DetectHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import localserver.LocalServer;
import www.yiba.com.wifimap.activity.WiFiActivity;

/** The online devices screen and the vendor list it names devices from. */
@RunWith(RobolectricTestRunner.class)
public class OnlineDeviceActivityTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = DetectHost.startServer();
        app = RuntimeEnvironment.getApplication();
        // The vendor map is static, so it is cleared along with filePath to undo a list loaded in
        // an earlier test.
        ReflectionHelpers.setStaticField(VendorLookup.class, "vendorMap", null);
        VendorLookup.filePath = "";
    }

    @After
    public void tearDown() {
        DetectHost.stopServer(server);
    }

    /** The vendor list loads once Wi-Fi is on, though a first load with no file came before. */
    private void loadVendorList() throws Exception {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With Wi-Fi off, this first initialisation finds no vendor file.
        WIFIConnectCountUtil.getInstance().init(app);
        DetectHost.connect(app, "HomeNet", "a4:2b:b0:10:00:03", false);
        // The second initialisation, made after connecting, must load the list even though the
        // first one came up empty.
        WIFIConnectCountUtil.getInstance().init(app);
        DetectHost.waitFor(() -> !VendorLookup.getInstance().getVendor(DetectHost.MY_MAC).isEmpty());
    }

    @Test
    public void vendorNamesLoadAfterAnEmptyFirstLoad() throws Exception {
        loadVendorList();
        // The lookup finds a vendor from a lowercase MAC with dashes as well as from an uppercase
        // one with colons.
        assertEquals(DetectHost.MY_VENDOR, VendorLookup.getInstance().getVendor("f4-f5-d8-00-00-01"));
        assertEquals("Raspberry Pi Foundation", VendorLookup.getInstance().getVendor("B8:27:EB:AA:BB:CC"));
        // A MAC that is not in the list gives an empty string, not null.
        assertEquals("", VendorLookup.getInstance().getVendor("02:FC:00:00:00:05"));
    }

    @Test
    public void listsThisDeviceFirstThenTheArpTablesDevicesWithTheCount() throws Exception {
        loadVendorList();
        // Opened from the current network's menu in the WiFi list.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WiFiActivity wifi = Robolectric.buildActivity(WiFiActivity.class).setup().get();
        View menu = wifi.findViewById(com.braterix.wifi.sdk.lib.R.id.yiba_wifi_current_wifi_menu);
        // The current-network menu is clicked only after it is shown.
        DetectHost.waitFor(() -> menu.isShown());
        menu.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(com.braterix.wifi.sdk.lib.R.id.yiba_online_device).performClick();
        // Robolectric records the intent the click starts but does not launch the activity, so the
        // test builds it from that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OnlineDeviceActivity.class.getName(), intent.getComponent().getClassName());
        OnlineDeviceActivity activity = Robolectric.buildActivity(OnlineDeviceActivity.class, intent).setup().get();
        // The progress bar going to GONE marks the end of the device scan.
        DetectHost.waitFor(() -> activity.findViewById(R.id.pb_device).getVisibility() == View.GONE);

        RecyclerView list = activity.findViewById(R.id.online_device_list);
        int count = list.getAdapter().getItemCount();
        // The count label must show the adapter's item count.
        assertEquals(String.valueOf(count), ((TextView) activity.findViewById(R.id.online_device_number)).getText().toString());
        View first = list.getLayoutManager().findViewByPosition(0);
        // Row 0 is this device, with its fixed IP and its MAC followed by the vendor in brackets.
        assertEquals("My device", ((TextView) first.findViewById(R.id.device_name)).getText().toString());
        assertEquals("127.0.0.9", ((TextView) first.findViewById(R.id.deivce_ip)).getText().toString());
        assertEquals(DetectHost.MY_MAC + " (" + DetectHost.MY_VENDOR + ")", ((TextView) first.findViewById(R.id.deivce_mac)).getText().toString());
        String arp = new String(Files.readAllBytes(Paths.get("/proc/net/arp")), StandardCharsets.UTF_8);
        for (int i = 1; i < count; i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            assertTrue(arp.contains(((TextView) row.findViewById(R.id.deivce_ip)).getText() + " "));
        }
    }
}
