/*
 * Robolectric tests for the WiFi tab's own ads, run against an AdServer started for the positions
 * each test names. openWifiScreen sets up a scan with Home, saved as a WPA network, and an open
 * Mall-WiFi. It then builds WiFiActivity, finds its WifiAdFragment and waits until the list holds
 * Home. The tests then cover several cases. Connecting to Home brings the full-screen dialog once.
 * Banners of types AD3 and AD4 sit where the stored feed positions put them. A click on the AD5
 * banner opens the store, is reported, and removes the banner. The helpers look rows up through
 * the adapter's items, since row order changes as ads arrive.
 */
package com.braterix.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braterix.adlibrary.AdServer;
import com.braterix.adlibrary.util.FileUtil;
import com.braterix.ui.R;
import com.braterix.ui.dialog.AdClickToApplovinTask;
import com.braterix.ui.dialog.AdFullScreenBaseFragment;
import com.braterix.ui.dialog.AdFullScreenChildFragment;
import com.braterix.wifi.sdk.lib.ad.dialog.ConnectedAdFragment;
import com.braterix.wifi.sdk.lib.adapter.WiFiAdapter;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.util.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import www.yiba.com.wifimap.HostDevice;
import www.yiba.com.wifimap.activity.WiFiActivity;

/** The app's own ads on the WiFi tab: the full-screen ad after a connection, the list's banners, their clicks. */
@RunWith(RobolectricTestRunner.class)
public class WifiAdFragmentTest {

    /**
     * The same BSSID is used in the scan and in connectTo, so the simulated connection matches the
     * Home row.
     */
    private static final String HOME_BSSID = "11:22:33:44:55:66";
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer ads;
    private ActivityController<WiFiActivity> controller;
    private WifiAdFragment tab;

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ads.stop();
    }

    /** The WiFi screen with Home (saved) and an open Mall-WiFi around, its WiFi tab. */
    private void openWifiScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        List<ScanResult> around = new ArrayList<>(Arrays.asList(
                HostDevice.scanResult("Home", HOME_BSSID, "[WPA2-PSK-CCMP][ESS]", -45, 2462),
                HostDevice.scanResult("Mall-WiFi", "00:1a:2b:3c:4d:5e", "[ESS]", -60, 2437)));
        // WiFi is switched on, and these two networks become the scan results.
        HostDevice.setWifi(app, true, around);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        home.preSharedKey = "\"home-secret\"";
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).addNetwork(home);
        controller = Robolectric.buildActivity(WiFiActivity.class).setup();
        // The tab is found by type among the activity's fragments. If there are several, the last
        // one wins.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WifiAdFragment) {
                tab = (WifiAdFragment) fragment;
            }
        }
        // The list fills asynchronously. adapter() returns null until the tab has a view, so this
        // wait can start before the tab is created.
        assertTrue(AdServer.waitFor(() -> adapter() != null && rowOf("Home") >= 0));
    }

    private RecyclerView list() {
        return (RecyclerView) tab.getView().findViewById(com.braterix.wifi.sdk.lib.R.id.yiba_wifi_recyclerview);
    }

    private WiFiAdapter adapter() {
        return tab.getView() == null ? null : (WiFiAdapter) list().getAdapter();
    }

    private int rowOf(String ssid) {
        // Header and ad rows hold objects that are not WifiInfo and are skipped. The first
        // matching SSID wins, and -1 means no row.
        for (int i = 0; i < adapter().getItemCount(); i++) {
            Object object = adapter().getItem(i).getObject();
            if (object instanceof WifiInfo && ssid.equals(((WifiInfo) object).ssid)) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the list's row of that ad type (WiFiAdapter.TYPE_AD3..5), or -1. */
    private int adRow(int type) {
        // Returns the first row of that type, so a list with two banners of the same type reports
        // only the upper one.
        for (int i = 0; i < adapter().getItemCount(); i++) {
            if (adapter().getItem(i).getItemType() == type) {
                return i;
            }
        }
        return -1;
    }

    private View adView(int type) {
        // An ad row's item object is the banner View itself.
        return (View) adapter().getItem(adRow(type)).getObject();
    }

    @Test
    public void connectingShowsTheFullScreenAdOnce() throws Exception {
        // Position 1 is the full-screen connect ad, and 1001 is the watermark switch named below.
        ads = AdServer.start(app, 1, 1001);
        openWifiScreen();
        RecyclerView list = list();
        // A RecyclerView creates no view holders until it is measured and laid out. A 4000-pixel
        // height makes room for every row, so the holder lookup below is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(rowOf("Home")).itemView.performClick();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The click only starts a connection attempt. The test waits until the saved network is
        // enabled or a network id is reported.
        assertTrue(AdServer.waitFor(() -> wifiManager.getConnectionInfo().getNetworkId() >= 0
                || shadowOf(wifiManager).isNetworkEnabled(wifiManager.getConfiguredNetworks().get(0).networkId)));
        // The device is now reported as connected to Home, which brings up the connect ad.
        HostDevice.connectTo(app, "Home", HOME_BSSID, -45);

        // The dialog counts as shown only once its child fragment exists, has a view, and shows
        // the ad's title.
        assertTrue(AdServer.waitFor(() -> AdServer.find(tab.getChildFragmentManager(), AdFullScreenChildFragment.class) != null
                && AdServer.find(tab.getChildFragmentManager(), AdFullScreenChildFragment.class).getView() != null
                && "Puzzle Island".equals(AdServer.text(AdServer.find(tab.getChildFragmentManager(), AdFullScreenChildFragment.class).getView(), R.id.yiba_ad_fullscreen_tv_title))));
        ConnectedAdFragment dialog = (ConnectedAdFragment) tab.getChildFragmentManager().findFragmentByTag("connected_wifi");
        assertTrue(dialog.getDialog().isShowing());
        View base = AdServer.find(tab.getChildFragmentManager(), AdFullScreenBaseFragment.class).getView();
        // The text names the SSID from the connection.
        assertEquals("Connected to Home", AdServer.text(base, R.id.yiba_ad_fullscreen_tv_show_connect));
        // The watermark switch (1001) is on and no logo file is stored: the bundled logo shows.
        assertEquals(View.VISIBLE, base.findViewById(R.id.yiba_ad_fullscreen_ad_logo_slogan).getVisibility());
        // An impression goes both to the event log and to the ad's tracking address.
        assertTrue(AdServer.waitFor(() -> ads.events().contains("impression@1") && ads.tracks().contains("impression?ad=puzzle-island")));

        base.findViewById(R.id.yiba_sdk_ad_fullscreen_close).performClick();
        assertTrue(AdServer.waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("connected_wifi") == null));
        // The view time is reported only after the dialog is closed.
        assertTrue(AdServer.waitFor(() -> ads.events().contains("view_time@1")));
        // Not again for the same connection.
        tab.showConnectAd("Home");
        // Idling the main looper runs any fragment commit that showConnectAd posted. Without it,
        // the null check could pass just because the commit is still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(tab.getChildFragmentManager().findFragmentByTag("connected_wifi"));
    }

    @Test
    public void bannersFillTheListWhereTheFeedConfigPlacesThem() throws Exception {
        // Positions 3 and 4 are the list's head banner and in-list banner.
        ads = AdServer.start(app, 3, 4);
        openWifiScreen();
        // Rows: head banner, available header, Home, in-list banner (second available row), Mall-WiFi.
        assertTrue(AdServer.waitFor(() -> adRow(WiFiAdapter.TYPE_AD3) == 0 && adRow(WiFiAdapter.TYPE_AD4) == 3));
        // Default 3 matches neither expected value, so a missing key fails the check. The stored 1
        // and 2 agree with the rows: the banner comes after the header and the first available
        // network.
        assertEquals(1, SPUtils.get(app, "TYPEPOSITION", 3));
        assertEquals(2, SPUtils.get(app, "WIFIPOSITION", 3));

        View head = adView(WiFiAdapter.TYPE_AD3);
        assertEquals("Weather Now", AdServer.text(head, com.braterix.wifi.sdk.lib.R.id.yiba_ad_title));
        assertEquals("Hourly forecast for where you are.", AdServer.text(head, com.braterix.wifi.sdk.lib.R.id.yiba_ad_desc));
        assertEquals("Get", AdServer.text(head, com.braterix.wifi.sdk.lib.R.id.yiba_ad_install));
        // The icon arrives after the banner is built.
        assertTrue(AdServer.waitFor(() -> ((ImageView) head.findViewById(com.braterix.wifi.sdk.lib.R.id.yiba_ad_icon)).getDrawable() != null));

        // The AD4 banner is a WebView showing a cached reply file from the ad_file cache, not a
        // remote page.
        WebView page = adView(WiFiAdapter.TYPE_AD4).findViewById(com.braterix.ad.R.id.yiba_ad_banner_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL is the failure message, so a wrong address appears in the test output.
        assertTrue(url, url.startsWith("file://") && url.endsWith("/ad/ad_file/ad.info11"));
        assertTrue(AdServer.waitFor(() -> ads.events().containsAll(Arrays.asList("impression@3", "impression@4"))));
    }

    @Test
    public void bannerClickOpensTheStoreAndReportsTheClick() throws Exception {
        // Position 5 is the bottom banner.
        ads = AdServer.start(app, 5);
        openWifiScreen();
        assertTrue(AdServer.waitFor(() -> adRow(WiFiAdapter.TYPE_AD5) >= 0));
        View bottom = adView(WiFiAdapter.TYPE_AD5);
        assertEquals("Quick Notes", AdServer.text(bottom, com.braterix.wifi.sdk.lib.R.id.yiba_ad_title));
        // The install label is the app's own download string.
        assertEquals(app.getString(com.braterix.wifi.sdk.lib.R.string.yiba_ad_download), AdServer.text(bottom, com.braterix.wifi.sdk.lib.R.id.yiba_ad_install));
        // Earlier starts are cleared, so getNextStartedActivity returns the activity the click
        // starts.
        shadowOf(app).clearNextStartedActivities();

        bottom.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link opens through an ACTION_VIEW intent carrying a market URI.
        assertEquals("market://details?id=com.example.notes", store.getDataString());
        // The click's tracking hit carries the ad's package name.
        assertTrue(AdServer.waitFor(() -> ads.events().containsAll(Arrays.asList("impression@5", "click@5"))
                && ads.tracks().containsAll(Arrays.asList("impression?ad=quick-notes", "click?ad=quick-notes&package_name=com.example.notes"))));
        // The ad is used up: its cached reply is deleted and its row leaves the list.
        assertFalse(new File(FileUtil.getCacheDirPath(app, "ad", "ad_file") + "ad.info5").exists());
        // The row leaves the list asynchronously, after the click has been handled.
        assertTrue(AdServer.waitFor(() -> adRow(WiFiAdapter.TYPE_AD5) == -1));

        // Store links keep only the package, not the parameters after it.
        assertEquals("market://details?id=com.example.notes",
                AdClickToApplovinTask.parsePackageName("https://track.example/c?package_name=com.example.notes&utm=list"));
        // A link without package_name comes back unchanged.
        assertEquals("https://www.example.com/travel", AdClickToApplovinTask.parsePackageName("https://www.example.com/travel"));
    }
}
