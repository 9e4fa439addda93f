/*
 * Checks the crash handler used by YiBaActivity. A crash must be passed on to the previous default
 * handler and uploaded to the server's "sdk_crashes" collection. Once the upload is accepted, the
 * copy kept in the "sdk_crash" preferences is set to an empty string. setUp installs a recording
 * default handler first, so the handler under test has one to chain to. The offline test drives
 * YiBaExceptionHandle directly with join and reset, and both tests use CommonServiceTest's polling
 * helpers.
 */
package com.braterix.wifi.sdk.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.braterix.wifi.sdk.lib.activity.YiBaActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import localserver.LocalServer;
import www.yiba.com.analytics.http.ServerBase;

/** Crash reporting as the WiFi screen installs it: stored, uploaded, cleared once the server took it. */
@RunWith(RobolectricTestRunner.class)
public class YiBaExceptionHandleTest {

    private LocalServer server;
    private Application app;
    private Throwable passedOn;
    private ActivityController<YiBaActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // passedOn records whatever the handler under test forwards, so the tests can check what
        // got through.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable throwable) {
                passedOn = throwable;
            }
        });
        startServer();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // Removing the recording handler keeps it from outliving this test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        System.clearProperty(ServerBase.PROPERTY);
        server.stop();
    }

    @Test
    public void crashIsUploadedThenClearedAndPassedOn() throws Exception {
        screen = Robolectric.buildActivity(YiBaActivity.class).setup();
        RuntimeException crash = new IllegalStateException("boom in the list");
        // Calling the default handler directly, instead of throwing, lets the test keep running
        // after the crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, passedOn);
        JsonObject report = awaitReport(1);
        assertTrue(report.get("crash_info").getAsString().contains("boom in the list"));
        assertEquals("wifi_token", report.get("token").getAsString());
        assertEquals(app.getPackageName(), report.get("package").getAsString());
        // An empty string, not null, marks the stored crash as cleared after a successful upload.
        awaitStored("");
        CommonServiceTest.awaitEvent(server, "没有地理位置权限的用户");

        // Leaving the screen gives the previous handler back.
        screen.pause().stop().destroy();
        screen = null;
        // After the screen is destroyed, a crash reaches the recording handler and replaces
        // passedOn.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("after"));
        assertEquals("after", passedOn.getMessage());
    }

    @Test
    public void crashKeptWhileServerIsAwayIsSentAtNextStart() throws Exception {
        // With the server down the upload fails, so the crash has to stay in preferences.
        server.stop();
        YiBaExceptionHandle.getInstance().join(app);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("offline crash"));
        // There is no success marker to wait for, so a fixed pause gives the failed upload time to
        // finish.
        Thread.sleep(200);
        assertTrue(stored().contains("offline crash"));
        // reset is called before each further join and at the end, so every join starts from a
        // reset handler.
        YiBaExceptionHandle.getInstance().reset();

        startServer();
        // Joining again with the server back sends the crash stored earlier, with no new crash
        // thrown.
        YiBaExceptionHandle.getInstance().join(app);
        assertTrue(awaitReport(1).get("crash_info").getAsString().contains("offline crash"));
        awaitStored("");
        YiBaExceptionHandle.getInstance().reset();
    }

    private void startServer() throws Exception {
        server = new LocalServer(0).start();
        System.setProperty(ServerBase.PROPERTY, server.getBase());
    }

    private String stored() {
        SharedPreferences prefs = app.getSharedPreferences("sdk_crash", 0);
        return prefs.getString("crash_info", null);
    }

    private void awaitStored(final String value) throws Exception {
        CommonServiceTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(stored());
            }
        });
    }

    private JsonObject awaitReport(final int count) throws Exception {
        CommonServiceTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Counting under the server's monitor, like the read below, keeps the collection
                // from being read while it may be changing.
                synchronized (server) {
                    return server.collection("sdk_crashes").size() >= count;
                }
            }
        });
        synchronized (server) {
            return server.collection("sdk_crashes").get(count - 1).getAsJsonObject();
        }
    }
}
