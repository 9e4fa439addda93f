/*
 * Tests the scheduled tasks that CommonService starts: the ad config, gift config and
 * companion-app check tasks. Each task stores the time of its last successful run under its own
 * name in SPUtils, and that time decides whether it runs again. run() calls initTask and
 * scheduleTask against a local server that tests stop and restart. Tests then read back the stored
 * ad switches, icon URL and config. The icon test loads through ImageLoadUtil into a view that
 * keeps the URI it is given. It also edits the cache files in the files dir so that an entry
 * counts as expired.
 */
package com.braterix.wifi.sdk.lib.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.braterix.wifi.sdk.lib.ad.AdConfigUtils;
import com.braterix.wifi.sdk.lib.ad.AdPosition;
import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;
import com.braterix.wifi.sdk.lib.service.CommonService;
import com.braterix.wifi.sdk.lib.util.ImageLoadUtil;
import com.braterix.wifi.sdk.lib.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import localserver.LocalServer;
import www.yiba.com.analytics.http.ServerBase;

/** The daily background sync that CommonService starts, and the gift box icon it points at. */
@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    private LocalServer server;
    private Application app;
    private ServiceController<CommonService> service;
    private String imageResult;
    private Uri shown;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device's clock shows today's date (Robolectric's starts at 1970, which counts every
        // task as run today).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        startServer();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        System.clearProperty(ServerBase.PROPERTY);
        server.stop();
    }

    @Test
    public void serviceStartSyncsAdSwitchesGiftIconAndCompanionApp() throws Exception {
        service = Robolectric.buildService(CommonService.class).create();
        // Each await returns only once that task has stored a positive run time, so all three
        // tasks must succeed.
        await("AdConfigLoadTask");
        await("GiftConfigLoadTask");
        await("CheckAppLoadTask");
        // The server's switches for the SDK token (status 1200), read back where the ads read them.
        assertEquals(AdConfigUtils.AD_STATUS_OUR, AdConfigUtils.getAdPositionStatus(app, AdPosition.GIFT_BOX));
        assertEquals(AdConfigUtils.AD_STATUS_OFF, AdConfigUtils.getAdPositionStatus(app, AdPosition.LIST_HEAD));
        assertEquals("https://api.wifisdk.example/sdk/gift/icon/gift_box.png", SPUtils.get(app, GiftConfigLoadTask.SP_GIFT_ICON_URL, ""));
        assertTrue(((String) SPUtils.get(app, GiftConfigLoadTask.SP_GIFT_ICON_CONFIG, "")).contains("gift_box.png"));
        assertEquals("true", SPUtils.get(app, "SETUPED_WESHARE", ""));
    }

    @Test
    public void onlyStatus1200IsStoredAndEachTaskRunsOnceADayUnlessItFailed() throws Exception {
        // A token the server does not recognise, set before the first run.
        WiFiSDKManager.getInstance().setToken(app, "unknown-token");
        server.stop();
        run();
        // A fixed pause and then an idle, since a failed run leaves nothing to wait for.
        Thread.sleep(300);
        idle();
        // The server could not be reached: nothing is recorded, so the next start runs again.
        assertEquals(0L, SPUtils.get(app, "AdConfigLoadTask", 0L));

        startServer();
        run();
        await("AdConfigLoadTask");
        // Status 1401 (unknown token): the switches keep their defaults.
        assertEquals("", SPUtils.get(app, AdConfigLoadTask.SP_AD_CONFIG_KEY, ""));
        // With no stored config, LIST_WIFI stays at AD_STATUS_ON.
        assertEquals(AdConfigUtils.AD_STATUS_ON, AdConfigUtils.getAdPositionStatus(app, AdPosition.LIST_WIFI));

        // The same day a known token changes nothing: the task has run today.
        WiFiSDKManager.getInstance().setToken(app, "wifi_token");
        run();
        Thread.sleep(300);
        idle();
        assertEquals("", SPUtils.get(app, AdConfigLoadTask.SP_AD_CONFIG_KEY, ""));

        // The next day it runs again.
        SPUtils.put(app, "AdConfigLoadTask", System.currentTimeMillis() - 2 * 86400000L);
        run();
        // This polls for the config itself, since the run-time key already holds a positive value.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !"".equals(SPUtils.get(app, AdConfigLoadTask.SP_AD_CONFIG_KEY, ""));
            }
        });
        assertEquals(AdConfigUtils.AD_STATUS_OUR, AdConfigUtils.getAdPositionStatus(app, AdPosition.GIFT_BOX));
    }

    @Test
    public void giftIconDownloadsAndIsCachedForTwoHours() throws Exception {
        run();
        await("GiftConfigLoadTask");
        String url = (String) SPUtils.get(app, GiftConfigLoadTask.SP_GIFT_ICON_URL, "");
        assertEquals("finished", load(url));
        File first = new File(shown.getPath());
        // The cached file name is a timestamp, then "__", then the URL's last path segment; the
        // downloaded icon is 115 bytes.
        assertTrue(first.getName().endsWith("__gift_box.png"));
        assertEquals(115, Files.size(first.toPath()));

        // Within two hours the icon comes from the cache, without the server.
        server.stop();
        assertEquals("finished", load(url));
        assertEquals(first.getPath(), shown.getPath());

        // Older than two hours it is fetched again, which fails while the server is away.
        File old = new File(app.getFilesDir(), (System.currentTimeMillis() - 2 * 3600 * 1000L - 60000) + "__gift_box.png");
        assertTrue(first.renameTo(old));
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        map.put(url, old.getName());
        // hashMap.obj holds the serialized URL-to-file-name map; rewriting it points the URL at
        // the renamed, aged file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(app.getFilesDir(), "hashMap.obj")))) {
            out.writeObject(map);
        }
        assertEquals("failed", load(url));
        startServer();
        assertEquals("finished", load(url));
        // The fresh fetch writes a new file instead of reusing the aged one.
        assertTrue(new File(shown.getPath()).exists() && !shown.getPath().equals(old.getPath()));
    }

    private void startServer() throws Exception {
        server = new LocalServer(0).start();
        System.setProperty(ServerBase.PROPERTY, server.getBase());
    }

    private void run() {
        // The task list is built with null as the second argument, and scheduleTask then runs it.
        TaskScheduler.initTask(app, null);
        TaskScheduler.scheduleTask();
    }

    /** Loads the icon into a view that keeps the file it was given. */
    private String load(String url) throws Exception {
        imageResult = null;
        shown = null;
        // setImageURI only records the URI, so the test can see which cached file the loader
        // picked.
        ImageView view = new ImageView(app) {
            @Override
            public void setImageURI(Uri uri) {
                shown = uri;
            }
        };
        ImageLoadUtil.loadImageWithUrl(view, url, new ImageLoadUtil.OnImageLoadCallback() {
            public void onImageLoadFailed() {
                imageResult = "failed";
            }

            public void onImageLoadFinish() {
                imageResult = "finished";
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return imageResult != null;
            }
        });
        return imageResult;
    }

    /** Waits until the task has recorded its successful run. */
    private void await(final String task) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A missing key reads as 0L; any positive value is the time of the last successful
                // run.
                return (Long) SPUtils.get(app, task, 0L) > 0;
            }
        });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
