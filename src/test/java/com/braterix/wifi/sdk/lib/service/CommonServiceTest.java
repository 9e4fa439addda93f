/*
 * Drives CommonService under Robolectric, with the WiFi state, scan results and connection set
 * through HostDevice and analytics going to a local server. Tests send system broadcasts (WiFi
 * state, screen off/on) or fire the notification's pending intents, then run the main looper so
 * the service's receivers handle them. Notification 10012 is inflated from its RemoteViews to read
 * texts and the icon. Broadcasts recorded by the shadow application are filtered by action to
 * count nearby-WiFi messages. Each test waits for the free-WiFi lookup event to reach the server
 * before teardown stops it.
 */
package com.braterix.wifi.sdk.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.activity.YiBaActivity;
import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;
import com.braterix.wifi.sdk.lib.util.SPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;
import www.yiba.com.analytics.http.ServerBase;
import www.yiba.com.wifimap.HostDevice;
import www.yiba.com.wifimap.receiver.MyReceiver;

/** CommonService as the SDK starts it: the status notification and the screen-on "WiFi nearby" check. */
@RunWith(RobolectricTestRunner.class)
public class CommonServiceTest {

    /**
     * MALL's capabilities carry no WPA flag, so it is the only open network of the four; the
     * others are WPA2.
     */
    static final ScanResult HOME = HostDevice.scanResult("Home", "11:22:33:44:55:66", "[WPA2-PSK-CCMP][ESS]", -45, 2462);
    static final ScanResult MALL = HostDevice.scanResult("Mall-WiFi", "00:1a:2b:3c:4d:5e", "[ESS]", -60, 2437);
    static final ScanResult NEIGHBOUR = HostDevice.scanResult("Neighbour", "22:33:44:55:66:77", "[WPA2-PSK-CCMP][ESS]", -70, 2412);
    static final ScanResult CAFE = HostDevice.scanResult("Cafe-Guest", "a4:2b:b0:10:20:31", "[WPA2-PSK-CCMP][ESS]", -50, 2412);

    /**
     * Tests wait for this analytics event name so that no upload is still under way when the
     * server stops.
     */
    static final String FREE_LOOKUP = "请求freeWiFi次数";

    private LocalServer server;
    private Application app;
    private WifiManager wifiManager;
    private NotificationManager notifications;
    private ServiceController<CommonService> service;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(0).start();
        System.setProperty(ServerBase.PROPERTY, server.getBase());
        app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // service stays null in a test that never calls start.
        if (service != null) {
            service.destroy();
        }
        System.clearProperty(ServerBase.PROPERTY);
        server.stop();
    }

    @Test
    public void statusNotificationShowsConnectionFollowsWifiAndSwitchesIt() throws Exception {
        HostDevice.setWifi(app, true, Arrays.asList(HOME));
        HostDevice.connectTo(app, "Home", HOME.BSSID, -45);
        // The broadcast is sticky, so a receiver the service registers later still receives this
        // state when it registers.
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        start();

        View panel = notificationPanel();
        assertEquals("Home", text(panel, R.id.yiba_no_ssid_tv));
        // The signal text comes from the -45 connection set above.
        assertEquals("99%", text(panel, R.id.yiba_tv_signal));
        assertIcon(panel, R.drawable.yiba_local_notifi_open);

        // The switch area turns WiFi off; the system's broadcast then updates the notification.
        click(1);
        assertFalse(wifiManager.isWifiEnabled());
        wifiState(WifiManager.WIFI_STATE_DISABLED);
        panel = notificationPanel();
        // With no connection, both the name and the signal show "--".
        assertEquals("--", text(panel, R.id.yiba_no_ssid_tv));
        assertEquals("--", text(panel, R.id.yiba_tv_signal));
        assertIcon(panel, R.drawable.yiba_local_notifi_close);

        // With WiFi off it opens the WiFi screen and turns WiFi on.
        click(1);
        assertTrue(wifiManager.isWifiEnabled());
        // getNextStartedActivity takes the activity started by this second tap, the WiFi screen.
        assertEquals(YiBaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        awaitEvent(server, FREE_LOOKUP);
    }

    @Test
    public void notificationSwitchOffRemovesItAndOnBringsItBack() throws Exception {
        HostDevice.setWifi(app, true, Arrays.asList(HOME));
        HostDevice.connectTo(app, "Home", HOME.BSSID, -45);
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        start();
        assertTrue(shadowOf(notifications).getNotification(10012) != null);

        // The flag is written first; toggle then delivers the LocalNotificationTOG start command,
        // after which false removes notification 10012 and true posts it again with the current
        // connection.
        SPUtils.put(app, "LocalNotification", false);
        toggle();
        assertNull(shadowOf(notifications).getNotification(10012));

        SPUtils.put(app, "LocalNotification", true);
        toggle();
        assertEquals("Home", text(notificationPanel(), R.id.yiba_no_ssid_tv));
        awaitEvent(server, FREE_LOOKUP);
    }

    @Test
    public void screenOnTellsTheAppAboutOpenThenFreeNetworksOnlyWhenTheyChange() throws Exception {
        HostDevice.setWifi(app, true, Arrays.asList(MALL, NEIGHBOUR));
        start();
        // The message is addressed to this app's package only; the loop below confirms that the
        // manifest routes it to MyReceiver.
        Intent told = awaitNearby(1);
        assertEquals(app.getPackageName(), told.getPackage());
        JSONObject data = new JSONObject(told.getStringExtra(WiFiSDKManager.YIBA_NOTIFICATION_JSON_DATA));
        // Type 1 with count 1 matches the single open network, MALL, in the scan of MALL and
        // NEIGHBOUR.
        assertEquals(1, data.getInt("type"));
        assertEquals(1, data.getInt("count"));
        boolean received = false;
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(told, 0)) {
            received |= MyReceiver.class.getName().equals(receiver.activityInfo.name);
        }
        assertTrue(received);

        // The same networks at the next screen-on (its scan done): nothing new to tell.
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        // A second scan-results broadcast shows the second screen-on has scanned, so any message
        // it would send has had its chance before the networks change.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return broadcasts(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).size() == 2;
            }
        });
        // Other networks, none open: the server knows the cafe's password.
        HostDevice.setWifi(app, true, Arrays.asList(CAFE, HOME));
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        data = new JSONObject(awaitNearby(2).getStringExtra(WiFiSDKManager.YIBA_NOTIFICATION_JSON_DATA));
        // Type 0 with count 1 is the cafe found through the server lookup; HOME is not counted.
        assertEquals(0, data.getInt("type"));
        assertEquals(1, data.getInt("count"));
        awaitEvent(server, FREE_LOOKUP);
        idle();
        // Exactly two messages after a final idle show that the unchanged second screen-on sent
        // none.
        assertEquals(2, nearby().size());
    }

    private void start() throws Exception {
        // Only create() runs here, with no start command; idle then runs what create posted to the
        // main looper.
        service = Robolectric.buildService(CommonService.class).create();
        idle();
    }

    /** The system's sticky WiFi state broadcast. */
    private void wifiState(int state) {
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        idle();
    }

    private void toggle() {
        // withIntent sets the intent for the next startCommand on the service that already exists.
        service.withIntent(new Intent(app, CommonService.class).putExtra("LocalNotificationTOG", "LocalNotificationTOG")).startCommand(0, 1);
        idle();
    }

    private void screen(String action) throws Exception {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    /** A tap on a notification area, as the system sends it: the request code names the area. */
    private void click(int requestCode) throws Exception {
        // The action, package and request code must match the service's PendingIntent, or
        // getBroadcast with FLAG_NO_CREATE returns null and send throws.
        Intent click = new Intent("clickAction").setPackage(app.getPackageName());
        PendingIntent pending = PendingIntent.getBroadcast(app, requestCode, click, PendingIntent.FLAG_NO_CREATE);
        pending.send();
        idle();
    }

    private View notificationPanel() {
        Notification notification = shadowOf(notifications).getNotification(10012);
        // Applying the RemoteViews to a throwaway FrameLayout gives real views holding the
        // notification's last posted state.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private static void assertIcon(View panel, int drawable) {
        ImageView image = panel.findViewById(R.id.yiba_noti_wifi_image);
        // getCreatedFromResId compares icons by their source resource id, not by pixels.
        assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private List<Intent> nearby() {
        return broadcasts(WiFiSDKManager.YIBA_NOTIFICATION_ACTION);
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /**
     * count is 1-based: awaitNearby(2) waits for at least two messages and returns the second.
     */
    private Intent awaitNearby(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return nearby().size() >= count;
            }
        });
        return nearby().get(count - 1);
    }

    /** Waits for the analytics event to reach the server (no upload is left running at the end). */
    static void awaitEvent(final LocalServer server, final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.eventNames().contains(event);
            }
        });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 1000 polls 10 ms apart, about ten seconds, idling the main looper each round so
     * results posted back from worker threads get handled; the final assert fails the test if the
     * condition never held.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
