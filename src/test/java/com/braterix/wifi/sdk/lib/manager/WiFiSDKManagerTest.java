/*
 * Checks what the SDK leaves behind once the test application has started: the stored SDK version
 * and a started CommonService intent. The test then runs that service to check the token and the
 * WiFi utility's version field. It also opens YiBaActivity with a host colour and reads that
 * colour back from the status bar. Each test gets a fresh local server published through the
 * ServerBase property, and teardown clears both along with the static colour.
 */
package com.braterix.wifi.sdk.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.braterix.wifi.sdk.lib.activity.YiBaActivity;
import com.braterix.wifi.sdk.lib.service.CommonService;
import com.braterix.wifi.sdk.lib.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import localserver.LocalServer;
import www.yiba.com.analytics.http.ServerBase;
import www.yiba.com.wifisdk.utils.WifiUtils;

/** The SDK's start from the app: WiFiSDKManager.init in App, its service, token and the host's UI settings. */
@RunWith(RobolectricTestRunner.class)
public class WiFiSDKManagerTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; publishing its base in the system property
        // sends the SDK's HTTP calls to it.
        server = new LocalServer(0).start();
        System.setProperty(ServerBase.PROPERTY, server.getBase());
    }

    @After
    public void tearDown() {
        // s_bgColor is static, so without this reset the colour set below would carry into later
        // tests in the same JVM.
        WiFiSDKManager.s_bgColor = null;
        System.clearProperty(ServerBase.PROPERTY);
        server.stop();
    }

    @Test
    public void appStartInitsTheSdkWhoseServiceStoresTokenAndScreenUsesHostSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(WiFiSDKManager.SDK_VERSION, SPUtils.get(app, "yiba_sdk_version", ""));
        Intent started = null;
        // The loop keeps the last matching intent; it is handed to buildService below so the
        // service starts with the same extras the SDK sent.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (CommonService.class.getName().equals(intent.getComponent().getClassName())) {
                started = intent;
            }
        }
        assertNotNull(started);

        // create() then startCommand with flags 0 and start id 1, as the system would deliver the
        // start.
        ServiceController<CommonService> service = Robolectric.buildService(CommonService.class, started).create().startCommand(0, 1);
        assertEquals("wifi_token", WiFiSDKManager.getInstance().getToken(app));
        assertEquals("2.3.1", WifiUtils.s_SDK_VERSION);
        service.destroy();

        // The host's colour for the SDK's screens.
        WiFiSDKManager.s_bgColor = 0xff123456;
        ActivityController<YiBaActivity> screen = Robolectric.buildActivity(YiBaActivity.class).setup();
        assertEquals(0xff123456, screen.get().getWindow().getStatusBarColor());
        screen.pause().stop().destroy();
        // The screen's analytics upload has arrived (none is left running when the server stops).
        for (int i = 0; i < 500 && !server.eventNames().contains("没有地理位置权限的用户"); i++) {
            Thread.sleep(10);
        }
    }
}
