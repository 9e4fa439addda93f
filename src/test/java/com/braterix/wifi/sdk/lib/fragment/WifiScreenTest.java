/*
 * Checks the WiFi screen rather than a single connection. It covers the tab bar with and without a
 * host-supplied speed tab, the grouping and ad row of the network list, free marks from the local
 * server, the panel shown for each WiFi and location state, and the dialog each kind of row opens.
 * SpeedTabActivity sets its callback ahead of super.onCreate, and the screen then shows two tabs
 * instead of one. Panels are read through their visibility and compared with a single-element
 * list, so a wait fails while any second panel is still visible.
 */
package com.braterix.wifi.sdk.lib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.activity.ShareManagerActivity;
import com.braterix.wifi.sdk.lib.activity.YiBaActivity;
import com.braterix.wifi.sdk.lib.ad.AdPosition;
import com.braterix.wifi.sdk.lib.ad.AdViewHelp;
import com.braterix.wifi.sdk.lib.dialog.ConnectWifiDialog;
import com.braterix.wifi.sdk.lib.dialog.EAPConnectWifiDialog;
import com.braterix.wifi.sdk.lib.dialog.freewifi.FreeWifiConnectDialog;
import com.braterix.wifi.sdk.lib.dialog.mywifi.MyWifiConnectDialog;
import com.braterix.wifi.sdk.lib.dialog.open.OpenWifiConnectDialog;
import com.braterix.wifi.sdk.lib.manager.IWiFiEventCallback;
import com.braterix.wifi.sdk.lib.util.WifiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import www.yiba.com.wifimap.HostDevice;

/** The WiFi screen: tabs, the grouped list, its states, free marks and the rows' flows. */
@RunWith(RobolectricTestRunner.class)
public class WifiScreenTest extends WifiTestBase {

    /** A host that supplies a speed tab, as the app's screen does before YiBaActivity starts. */
    public static class SpeedTabActivity extends YiBaActivity {
        /**
         * Only the two speed-tab methods matter to these tests; the fragment is empty and reports
         * are ignored.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setWiFiEventCallback(new IWiFiEventCallback() {
                public Fragment createSpeedTestFragment() {
                    return new Fragment();
                }

                public String getSpeedFragmentTabName() {
                    return "Speed";
                }

                public void onReport(int type) {
                }
            });
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void screenAsksForLocationAndHasOneTab() throws Exception {
        wifiOnWithoutNetworks();
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.yiba_viewpager_tips_layout).getVisibility());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("WiFi", pager.getAdapter().getPageTitle(0));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without a speed tab the screen asks for location at creation with request code 2;
        // answering with both permissions granted makes the app send an event to the local server,
        // which the wait finds by its name.
        assertEquals(2, request.requestCode);
        activity.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.eventNames().contains("列表页同意地理位置权限");
            }
        });
    }

    private void wifiOnWithoutNetworks() {
        HostDevice.setWifi(app, true, new ArrayList<ScanResult>());
    }

    @Test
    public void speedTabIndicatorAndMoreMenu() throws Exception {
        around(MALL);
        open(SpeedTabActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yiba_viewpager_tips_layout).getVisibility());
        assertEquals("Speed", text(activity.getWindow().getDecorView(), R.id.yiba_viewpager_tab1_tv));
        assertEquals("WiFi", text(activity.getWindow().getDecorView(), R.id.yiba_viewpager_tab2_tv));
        View indicator = activity.findViewById(R.id.yiba_viewpager_indicator);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // With two tabs the indicator is half the screen width; after switching to the WiFi tab
        // its start margin has moved by that same half width.
        assertEquals(width / 2, indicator.getLayoutParams().width);
        activity.findViewById(R.id.yiba_viewpager_tab2_rel).performClick();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pager's smooth scroll only advances when computeScroll runs and looper time passes,
        // so 60 steps of 20 ms, 1.2 seconds in all, let it settle on page 1.
        for (int i = 0; i < 60; i++) {
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(1, pager.getCurrentItem());
        assertEquals(width / 2, ((RelativeLayout.LayoutParams) indicator.getLayoutParams()).getMarginStart());
        assertEquals(activity.getResources().getColor(R.color.yiba_viewpager_tip_selected),
                ((TextView) activity.findViewById(R.id.yiba_viewpager_tab2_tv)).getCurrentTextColor());

        // The more image opens a popup whose share item starts ShareManagerActivity.
        activity.findViewById(R.id.yiba_right_more_image).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.yiba_wifi_manager_share).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareManagerActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void listGroupsNetworksWithAdRow() throws Exception {
        around(CAFE, MALL, HOME, NEIGHBOUR, CORP);
        // Registering a view for this ad position makes the adapter add a row of item type 5 after
        // the last network; releaseViews clears the static registration for the following tests.
        AdViewHelp.setView(app, AdPosition.LIST_WIFI_TO_CUSTOM, new View(app));
        open();
        waitForRows("header:1", "FREE Cafe-Guest", "MINE Home", "OPEN Mall-WiFi",
                "header:2", "OTHER Corp", "OTHER Neighbour", "ad:5");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yiba_wififragment_wifi_rel).getVisibility());
        AdViewHelp.releaseViews();
    }

    @Test
    public void freeLookupMarksNetworksAndListShowsWithoutServer() throws Exception {
        around(CAFE, NEIGHBOUR);
        open();
        waitForRows("header:1", "FREE Cafe-Guest", "header:2", "OTHER Neighbour");
        // The server's free lookup puts CAFE's BSSID in the static free list, and its row,
        // position 1 after the first header, shows the free icon.
        assertTrue(WifiUtil.sFreeList.contains(CAFE_BSSID));
        View cafeRow = list().findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, cafeRow.findViewById(R.id.yiba_freeicon_iamge).getVisibility());
        controller.pause().stop().destroy();

        // With the static list cleared and the server stopped, a reopened screen has no free
        // results: CAFE falls back to OTHER, a tip row appears, and the list still shows.
        WifiUtil.sFreeList.clear();
        server.stop();
        open();
        waitForRows("header:1", "tip", "header:2", "OTHER Cafe-Guest", "OTHER Neighbour");
    }

    private List<String> panels() {
        // Names the visible panels in a fixed order, so a state can be compared as one readable
        // list such as [list].
        List<String> shown = new ArrayList<>();
        int[] ids = {R.id.yiba_wififragment_wifi_rel, R.id.yiba_wifi_no_open_rel, R.id.yiba_location_rel, R.id.yiba_loading_rel};
        String[] names = {"list", "off", "location", "loading"};
        for (int i = 0; i < ids.length; i++) {
            if (activity.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                shown.add(names[i]);
            }
        }
        return shown;
    }

    private void waitForPanel(final String panel) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return panels().equals(Collections.singletonList(panel));
            }
        });
    }

    private void wifiSwitched(int state) {
        // Broadcasts a WiFi state change carrying the given state, then drains the looper so the
        // screen's receiver has run.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        idle();
    }

    @Test
    public void panelFollowsWifiSwitch() throws Exception {
        around(MALL);
        wifiManager.setWifiEnabled(false);
        open();
        waitForPanel("off");
        // The button turns WiFi on through WifiManager; the test then sends the matching state
        // broadcast itself, after which the list panel shows.
        activity.findViewById(R.id.yiba_openWifi_tv).performClick();
        assertTrue(wifiManager.isWifiEnabled());
        wifiSwitched(WifiManager.WIFI_STATE_ENABLED);
        waitForPanel("list");
        // WifiManager's DISABLED is 1, the switch interface's ENABLED: the state is translated.
        wifiManager.setWifiEnabled(false);
        wifiSwitched(WifiManager.WIFI_STATE_DISABLED);
        waitForPanel("off");
    }

    @Test
    public void panelFollowsLocationAndScan() throws Exception {
        wifiOnWithoutNetworks();
        open();
        // Without location permission the screen starts an activity with this action and entrance
        // 2, and after the WiFi-on broadcast it shows the location panel.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.braterix.no.location.permission.Action", asked.getAction());
        assertEquals(2, asked.getIntExtra("entrance", 0));
        wifiSwitched(WifiManager.WIFI_STATE_ENABLED);
        waitForPanel("location");

        // Once permission is granted, a freshly opened screen shows the loading panel; with no
        // networks around, 10 seconds of looper time later it shows the location panel again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.pause().stop().destroy();
        open();
        waitForPanel("loading");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitForPanel("location");
    }

    @Test
    public void rowsOpenTheirConnectFlow() throws Exception {
        around(CAFE, MALL, HOME, NEIGHBOUR, CORP);
        open();
        waitForRows("header:1", "FREE Cafe-Guest", "MINE Home", "OPEN Mall-WiFi", "header:2", "OTHER Corp", "OTHER Neighbour");
        // One row of each kind opens its own dialog; each wait checks only the latest dialog, so
        // the earlier ones may still be open behind it.
        tap(NEIGHBOUR);
        waitForDialog(ConnectWifiDialog.class);
        tap(CORP);
        waitForDialog(EAPConnectWifiDialog.class);
        tap(MALL);
        waitForDialog(OpenWifiConnectDialog.class);
        tap(HOME);
        waitForDialog(MyWifiConnectDialog.class);
        tap(CAFE);
        assertFalse(waitForDialog(FreeWifiConnectDialog.class) == null);
    }
}
