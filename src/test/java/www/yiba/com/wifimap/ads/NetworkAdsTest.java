/*
 * Exercises the ad networks' views end to end, against a local server that both serves the ads and
 * records ad events. setUp starts the server, applies the default host device, joins a WiFi
 * network, and grants location. It also writes the ad switch that enables positions 1, 2, 4 and 6.
 * Because the SDK keeps its ad views in static slots, setUp and tearDown both release them so that
 * no ad leaks between tests. Each test drives an activity or dialog and then runs the main looper.
 * Where loading or reporting happens off the main thread, the test polls with waitFor until the
 * expected view or event appears.
 */
package www.yiba.com.wifimap.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braterix.ad.R;
import com.braterix.wifi.detect.activity.DetectResultActivity;
import com.braterix.wifi.detect.view.AdShowView;
import com.braterix.wifi.sdk.lib.ad.AdViewFactory;
import com.braterix.wifi.sdk.lib.ad.AdViewHelp;
import com.braterix.wifi.sdk.lib.ad.dialog.ConnectedAdFragment;
import com.braterix.wifi.sdk.lib.adapter.MyFragmentPagerAdapter;
import com.braterix.wifi.sdk.lib.adapter.WiFiAdapter;
import com.braterix.wifi.sdk.lib.manager.AdViewManagerCustom;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.facebook.ads.NativeAdLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;
import www.yiba.com.analytics.http.ServerBase;
import www.yiba.com.wifimap.HostDevice;
import www.yiba.com.wifimap.activity.WelcomeActivity;
import www.yiba.com.wifimap.activity.WiFiActivity;
import www.yiba.com.wifisdk.utils.Base64;

/**
 * The ad networks' ads as the app shows them: the WiFi list banner loaded on the welcome screen
 * (and its fallback to the second network), and the native ads that WiFiActivity registers for the
 * connect-success, gift-box and detect dialogs, with their clicks and impressions at the local
 * server's ad-event endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdsTest {

    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 picks a free port; the ServerBase property points the SDK's requests at this
        // server.
        server = new LocalServer(0).start();
        System.setProperty(ServerBase.PROPERTY, server.getBase());
        HostDevice.apply(app, HostDevice.read(HostDevice.DEFAULT_FILE));
        // The joined network is what setOnline(true) restores after a test goes offline.
        HostDevice.connectTo(app, "CoffeeHouse", "a4:2b:b0:10:00:01", -45);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The ad switch (from the SDK's config) gives positions 1, 2, 4 and 6 to the host's ads.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString("SP_AD_CONFIG_KEY", Base64.encode(
                ("[{\"adplaceid\":1,\"status\":1},{\"adplaceid\":2,\"status\":1},{\"adplaceid\":4,\"status\":1},"
                        + "{\"adplaceid\":6,\"status\":1}]").getBytes("UTF-8"))).commit();
        // The slots are static: empty them of earlier tests' ads.
        AdViewHelp.releaseViews();
        AdViewFactory.releaseView();
    }

    @After
    public void tearDown() {
        // The field is static, so the value set by the detect-dialog test would otherwise carry
        // over into later tests.
        DetectResultActivity.mState = false;
        AdViewHelp.releaseViews();
        AdViewFactory.releaseView();
        System.clearProperty(ServerBase.PROPERTY);
        // The property is cleared before the server stops, so no later request picks up a dead
        // address.
        server.stop();
    }

    @Test
    public void welcomeLoadsTheBannerThatTheWifiListShowsInItsAdRow() throws Exception {
        // Creating the welcome screen is enough to start loading the banner for position 4.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Runs the main-looper work posted by the load, which is where the loaded view is stored
        // in its slot.
        idle();
        final View banner = AdViewHelp.getView(app, 4);
        assertTrue(banner instanceof NativeAdLayout);
        // The ad's text comes from the server's response for the placement id named in the title.
        assertEquals("Advertiser of YOUR_FB_NATIVE_BANNER_PLACEMENT_ID", text(banner, R.id.native_ad_title));
        assertEquals("Learn More", text(banner, R.id.native_ad_call_to_action));

        WiFiActivity wifi = Robolectric.buildActivity(WiFiActivity.class).setup().get();
        final RecyclerView list = wifi.findViewById(com.braterix.wifi.sdk.lib.R.id.yiba_wifi_recyclerview);
        // The list adds the ad row on its own, so the test waits until the banner's parent chain
        // reaches the RecyclerView.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return isInside(banner, list);
            }
        });
    }

    @Test
    public void bannerArrivingAfterTheListIsShownJoinsItsAdRow() throws Exception {
        WiFiActivity wifi = Robolectric.buildActivity(WiFiActivity.class).setup().get();
        final RecyclerView list = wifi.findViewById(com.braterix.wifi.sdk.lib.R.id.yiba_wifi_recyclerview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the list to have items before handing it a banner, so the banner
                // arrives after the list is shown.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        // Fifty rounds of idling plus 20 ms sleeps let the list's scan and server refreshes
        // finish, so none of them can rebuild the rows after the banner is set.
        for (int i = 0; i < 50; i++) { // the list's own refreshes (scan, server) settle
            idle();
            Thread.sleep(20);
        }
        TextView banner = new TextView(app);
        // Hands a plain TextView to the list-ad slot directly, bypassing any network load.
        AdViewManagerCustom.setListWiFiAd(app, banner);
        // At once, not at the list's next scan.
        idle();
        // A RecyclerView binds child views only during layout, so it is measured and laid out at
        // 480 x 4000 before the banner is looked for among its children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        assertTrue(isInside(banner, list));
    }

    @Test
    public void bannerFallsBackToTheSecondNetworkOnTheFirstOnesError() throws Exception {
        // Going offline before create makes the first network's load fail. Coming back online
        // before start then lets the second network's load succeed.
        setOnline(false);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).create();
        setOnline(true);
        welcome.start().resume().visible();
        idle();
        View banner = AdViewHelp.getView(app, 4);
        assertTrue(banner instanceof com.google.android.gms.ads.AdView);
        // The AdMob view's first child is a TextView carrying the ad text.
        assertEquals("Ad YOUR_ADMOB_BANNER_AD_UNIT_ID", ((TextView) ((com.google.android.gms.ads.AdView) banner).getChildAt(0)).getText().toString());

        banner.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A click on the fallback banner is reported as google/banner/outer_click at
                // position 4.
                return events().contains("google/banner/outer_click@4");
            }
        });
    }

    @Test
    public void connectSuccessShowsTheNativeAdWithTheNetworkName() throws Exception {
        WiFiActivity wifi = Robolectric.buildActivity(WiFiActivity.class).setup().get();
        DialogFragment dialog = connectFromTheList(wifi, "Cafe-Guest", "a4:2b:b0:10:20:31");
        // The native ad is hosted as a child fragment in the dialog's ad panel.
        Fragment ad = dialog.getChildFragmentManager().findFragmentById(com.braterix.wifi.sdk.lib.R.id.yiba_gift_ad_panel);
        assertTrue(ad instanceof FullscreenNativeAdFragment);
        View view = ad.getView();
        assertEquals("Ad YOUR_FB_CONNECT_OK_PLACEMENT_ID", text(view, R.id.yiba_ad_title));
        assertEquals("An ad of placement YOUR_FB_CONNECT_OK_PLACEMENT_ID", text(view, R.id.yiba_ad_desc));
        assertEquals("Learn More", text(view, R.id.yiba_ad_down));
        // The connect text names the SSID that was just joined.
        assertEquals("Connected to Cafe-Guest", text(view, com.braterix.sharewe.lite.activity.R.id.yiba_ad_connect_text));
        assertEquals(View.VISIBLE, view.findViewById(com.braterix.sharewe.lite.activity.R.id.yiba_ad_img).getVisibility());

        view.findViewById(R.id.yiba_ad_close).performClick();
        idle();
        // The close button dismisses the whole dialog, not only the ad.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void connectAdFailsWithoutNetworkAndReloadsFromItsButton() throws Exception {
        WiFiActivity wifi = Robolectric.buildActivity(WiFiActivity.class).setup().get();
        // Going offline after setup leaves the list loaded but makes the dialog's ad load fail.
        setOnline(false);
        ConnectedAdFragment.showAdDialog(wifi.getSupportFragmentManager(), "CoffeeHouse");
        idle();
        DialogFragment dialog = (DialogFragment) wifi.getSupportFragmentManager().findFragmentByTag("connected_wifi");
        View view = dialog.getChildFragmentManager().findFragmentById(com.braterix.wifi.sdk.lib.R.id.yiba_gift_ad_panel).getView();
        // On failure the call-to-action button turns into a reload button, and the failure image
        // shows.
        assertEquals(app.getString(com.braterix.sharewe.lite.activity.R.string.yiba_ad_reload), text(view, R.id.yiba_ad_down));
        assertEquals(View.VISIBLE, view.findViewById(R.id.yiba_ad_loading_failed_img).getVisibility());

        setOnline(true);
        view.findViewById(R.id.yiba_ad_down).performClick();
        // The loading image shows as soon as the button is clicked, before the looper runs the
        // reload.
        assertEquals(View.VISIBLE, view.findViewById(R.id.yiba_ad_loading_img).getVisibility());
        idle();
        assertEquals("Ad YOUR_FB_CONNECT_OK_PLACEMENT_ID", text(view, R.id.yiba_ad_title));
        assertEquals(View.GONE, view.findViewById(R.id.yiba_ad_loading_failed_img).getVisibility());
    }

    @Test
    public void giftBoxShowsItsNativeAdAndClosesFromIt() throws Exception {
        WiFiActivity wifi = Robolectric.buildActivity(WiFiActivity.class).setup().get();
        // The gift box becomes visible only after the posted main-looper work has run.
        idle();
        View giftBox = wifi.findViewById(com.braterix.wifi.sdk.lib.R.id.yiba_adGiftbox);
        assertEquals(View.VISIBLE, giftBox.getVisibility());
        giftBox.performClick();
        idle();
        DialogFragment dialog = (DialogFragment) wifi.getSupportFragmentManager().findFragmentByTag("GIFT_BOX");
        Fragment ad = dialog.getChildFragmentManager().findFragmentById(com.braterix.wifi.sdk.lib.R.id.yiba_gift_ad_panel);
        assertTrue(ad instanceof GiftboxNativeAdFragment);
        View view = ad.getView();
        assertEquals(View.VISIBLE, view.findViewById(com.braterix.sharewe.lite.activity.R.id.yiba_ad_root).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.yiba_ad_loading).getVisibility());
        assertEquals("Ad YOUR_FB_GIFT_BOX_PLACEMENT_ID", text(view, R.id.yiba_ad_title));
        assertEquals("Learn More", text(view, R.id.yiba_ad_down));

        view.findViewById(R.id.yiba_ad_close).performClick();
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void detectDialogShowsTheThirdNativeAdAndClosesFromIt() throws Exception {
        WiFiActivity wifi = Robolectric.buildActivity(WiFiActivity.class).setup().get();
        // Set before the dialog is shown; tearDown resets it.
        DetectResultActivity.mState = true;
        AdShowView.showAdDialog(wifi.getSupportFragmentManager(), 600);
        idle();
        DialogFragment dialog = (DialogFragment) wifi.getSupportFragmentManager().findFragmentByTag("ad_show_view");
        // This dialog hosts its ad in the detect module's container rather than in the SDK's ad
        // panel.
        Fragment ad = dialog.getChildFragmentManager().findFragmentById(com.braterix.wifi.detect.R.id.fl_container);
        assertTrue(ad instanceof NativeAdFragment);
        View view = ad.getView();
        assertEquals(View.VISIBLE, view.findViewById(com.braterix.sharewe.lite.activity.R.id.yiba_ad_root).getVisibility());
        assertEquals("Ad YOUR_FB_DETECT_DIALOG_PLACEMENT_ID", text(view, R.id.yiba_ad_title));
        assertEquals("An ad of placement YOUR_FB_DETECT_DIALOG_PLACEMENT_ID", text(view, R.id.yiba_ad_desc));

        view.findViewById(R.id.yiba_ad_close).performClick();
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void adImpressionsAndClicksReachTheAdEventServerAndClicksCloseTheDialog() throws Exception {
        WiFiActivity wifi = Robolectric.buildActivity(WiFiActivity.class).setup().get();
        ConnectedAdFragment.showAdDialog(wifi.getSupportFragmentManager(), "CoffeeHouse");
        idle();
        DialogFragment dialog = (DialogFragment) wifi.getSupportFragmentManager().findFragmentByTag("connected_wifi");
        View view = dialog.getChildFragmentManager().findFragmentById(com.braterix.wifi.sdk.lib.R.id.yiba_gift_ad_panel).getView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Showing the connected dialog's native ad reports an impression at position 1.
                return events().contains("facebook/native/outer_impression@1");
            }
        });

        // Clicking the ad title counts as an ad click, and it also dismisses the dialog.
        view.findViewById(R.id.yiba_ad_title).performClick();
        idle();
        assertFalse(dialog.isAdded());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events().contains("facebook/native/outer_click@1");
            }
        });
    }

    /** Taps the network in the WiFi list and lets the device join it; the connected dialog the SDK shows. */
    private DialogFragment connectFromTheList(WiFiActivity wifi, String ssid, String bssid) throws Exception {
        // A single WPA2 network at 2412 MHz with RSSI -50 becomes the only scan result the list
        // sees.
        HostDevice.setWifi(app, true, Arrays.asList(HostDevice.scanResult(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
        final RecyclerView list = wifi.findViewById(com.braterix.wifi.sdk.lib.R.id.yiba_wifi_recyclerview);
        // A one-element array so the anonymous Callable can write the row it finds; -1 means not
        // found yet.
        final int[] row = {-1};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Scans the whole adapter, so if the SSID appears more than once, the last
                // matching row wins.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    Object item = ((WiFiAdapter) list.getAdapter()).getItem(i).getObject();
                    if (item instanceof WifiInfo && ssid.equals(((WifiInfo) item).ssid)) {
                        row[0] = i;
                    }
                }
                return row[0] >= 0;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // After the layout, a view holder exists for the row, and clicking its item view starts
        // the SDK's connect flow.
        list.findViewHolderForAdapterPosition(row[0]).itemView.performClick();
        final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
                    // WifiConfiguration stores the SSID in double quotes, so the comparison adds
                    // them; the wait ends once the SDK has saved and enabled that network.
                    if (config.SSID.equals("\"" + ssid + "\"") && shadowOf(wifiManager).isNetworkEnabled(config.networkId)) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Completing the join on the host device is what makes the SDK show its connected dialog.
        HostDevice.connectTo(app, ssid, bssid, -50);
        final Fragment listFragment = ((MyFragmentPagerAdapter) ((ViewPager) wifi.findViewById(
                com.braterix.wifi.sdk.lib.R.id.viewpager)).getAdapter()).getItem(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listFragment.getChildFragmentManager().findFragmentByTag("connected_wifi") != null;
            }
        });
        return (DialogFragment) listFragment.getChildFragmentManager().findFragmentByTag("connected_wifi");
    }

    private void setOnline(boolean online) {
        if (online) {
            HostDevice.connectTo(app, "CoffeeHouse", "a4:2b:b0:10:00:01", -45);
        } else {
            // A null active network makes the device report itself offline.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
    }

    /** The ad events at the server, as "network/type/event@position". */
    private List<String> events() {
        List<String> names = new ArrayList<>();
        // The server thread adds events while this list is read, so reading is done while holding
        // the server's lock.
        synchronized (server) {
            for (JsonElement element : server.collection("adEvents")) {
                JsonObject e = element.getAsJsonObject();
                names.add(e.get("adCenter").getAsString() + "/" + e.get("adType").getAsString() + "/"
                        + e.get("event").getAsString() + "@" + e.get("adpositionid").getAsInt());
            }
        }
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean isInside(View view, View ancestor) {
        // The walk stops at the first parent that is not a View (the view root) and returns false
        // if the ancestor was not met on the way.
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        // Runs every task due on the main looper, including the ones that earlier tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling and sleeping 10 ms, so a little over five seconds at most.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a timeout fails here instead of
        // passing silently.
        assertTrue(condition.call());
    }
}
