/*
 * Drives the ad library end to end against a local server that AdServer starts before each test
 * and stops after it, with every ad position switched to the app's own ads. Each ad is fetched
 * through load, which pumps the main looper until the listener reports an ad or an empty result. A
 * server outage is made by starting a LocalServer on a free port, pointing ServerBase.PROPERTY at
 * its base and stopping it, so that requests to that address fail. State outlives a single call
 * through the ad cache files, the failed-task file read by queued, and the AdEventTask,
 * FailedTaskManager and AdBus singletons.
 */
package com.braterix.adlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.braterix.adlibrary.model.AdInfo;
import com.braterix.adlibrary.task.AdEventTask;
import com.braterix.adlibrary.task.FailedTaskManager;
import com.braterix.adlibrary.util.AdBus;
import com.braterix.adlibrary.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;
import www.yiba.com.analytics.http.ServerBase;

/** The ad library against the local ad center: the reply forms, the ad cache's lifetime, the event retry queue. */
@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {

    private Application app;
    private AdServer ads;

    /**
     * Passing no positions to AdServer.start switches positions 1 to 7 and 1001 to status 2 and
     * clears AdAssetsManager's context, feed config and config map, so no test sees an earlier
     * test's config.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ads = AdServer.start(app);
    }

    @After
    public void tearDown() throws Exception {
        // stop also clears ServerBase.PROPERTY, so an address a test left pointing at a stopped
        // server does not reach the next test.
        ads.stop();
    }

    @Test
    public void parsersReadTheJsonVastAndHtmlReplies() throws Exception {
        // The test's name and the ad types asserted below show that source 8 gets the JSON reply,
        // source 10 the VAST one and source 11 the HTML one.
        AdInfo json = load(8, 3);
        assertEquals("Weather Now", json.getAdTitle());
        assertEquals("Get", json.getAdBtnText());
        // The rating is a float, so it is compared within 0.001 rather than exactly.
        assertEquals(4.0f, json.getAdRating(), 0.001f);
        assertTrue(json.getAdIconImage().endsWith("weather-icon.png"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.weather", json.getAdAction());
        assertEquals("com.example.weather", json.getFakePackage());
        assertEquals("aether", json.getCenterName());
        assertEquals("image", json.getAdType());
        assertEquals(20, json.getCpm());

        AdInfo vast = load(10, 2);
        assertEquals("Speed Racer", vast.getAdTitle());
        assertEquals("Play now", vast.getAdBtnText());
        assertTrue(vast.getAdVideo().endsWith("racer.mp4"));
        assertTrue(vast.getAdImage().endsWith("racer-full.png"));
        assertTrue(vast.getAdTrackerComplete().endsWith("complete?ad=speed-racer"));
        assertTrue(vast.getAdTrackerImpression().endsWith("impression?ad=speed-racer"));
        assertEquals("com.example.racer", vast.getFakePackage());
        assertEquals("video", vast.getAdType());

        AdInfo html = load(11, 4);
        assertEquals("webview", html.getAdType());
        // The HTML reply is kept as a page on disk, and the ad's description holds that file's
        // path, so the page is read back from there.
        String page = new String(Files.readAllBytes(new File(html.getAdDesc()).toPath()), StandardCharsets.UTF_8);
        assertTrue(page.contains("Travel deals"));
        // Each load sends a request event, which the server records as "request@" plus the
        // position, so the three loads give request@3, request@2 and request@4.
        assertTrue(ads.events().containsAll(java.util.Arrays.asList("request@3", "request@2", "request@4")));
    }

    @Test
    public void adIsServedFromCacheForFifteenMinutesThenFetchedAgain() throws Exception {
        // This first load fetches ad source 5 from the live server and leaves it in the cache.
        assertEquals("Quick Notes", load(5, 5).getAdTitle());
        // Starting on port 0 and stopping at once gives an address that refuses connections, so
        // the next load can only succeed from the cache.
        LocalServer down = new LocalServer(0).start();
        System.setProperty(ServerBase.PROPERTY, down.getBase());
        down.stop();

        assertEquals("Quick Notes", load(5, 5).getAdTitle());

        // The cache file is named "ad.info" plus the source number, here ad.info5, in the
        // directory FileUtil gives for "ad" and "ad_file".
        File file = new File(FileUtil.getCacheDirPath(app, "ad", "ad_file") + "ad.info5");
        // Back-dating the file by 16 minutes puts it past the 15-minute lifetime, and with the
        // server still down the load ends in adEmpty, returns null and removes the stale file.
        assertTrue(file.setLastModified(System.currentTimeMillis() - 16 * 60 * 1000L));
        assertNull(load(5, 5));
        assertFalse(file.exists());
    }

    @Test
    public void failedEventsWaitOnDiskAndGoOutOnTheNextSuccess() throws Exception {
        // The live address is saved so that the server can be brought back after the outage.
        String live = ads.server.getBase();
        LocalServer down = new LocalServer(0).start();
        System.setProperty(ServerBase.PROPERTY, down.getBase());
        down.stop();
        // All three events fail against the dead address, and each one is written to the
        // failed-task file; the "@1" names checked later show they carry position 1.
        for (String event : new String[]{"impression", "click", "view_time"}) {
            AdEventTask.getInstance(app).uploadYibaEvent(AdEventFactory.createAdEvent(app, "com.example.puzzle", "aether", "image", 12, 1, event, 0, 0));
        }
        assertTrue(AdServer.waitFor(() -> queued() == 3));

        // A pass ends after three failures, the second pass as well as the first.
        FailedTaskManager failedTasks = FailedTaskManager.getInstance(app);
        // The private retrying flag is read by reflection so the test can wait for a retry pass to
        // end.
        AtomicBoolean retrying = (AtomicBoolean) AdServer.get(failedTasks, "retrying");
        failedTasks.start();
        assertTrue(AdServer.waitFor(() -> !retrying.get()));
        // The second pass shows that the flag is reset after a pass, so a new one can start and it
        // also ends after three failures.
        failedTasks.start();
        assertTrue(AdServer.waitFor(() -> !retrying.get()));
        // Neither pass reached a server, so all three events are still queued.
        assertEquals(3, queued());

        System.setProperty(ServerBase.PROPERTY, live);
        // One event that succeeds against the live server makes the three queued events go out
        // too, so the server ends up with four events at position 1.
        AdEventTask.getInstance(app).uploadYibaEvent(AdEventFactory.createAdEvent(app, "com.example.puzzle", "aether", "image", 12, 1, "complete", 0, 0));
        assertTrue(AdServer.waitFor(() -> ads.events().size() == 4));
        assertTrue(ads.events().containsAll(java.util.Arrays.asList("impression@1", "click@1", "view_time@1", "complete@1")));
        assertTrue(AdServer.waitFor(() -> queued() == 0));
    }

    @Test
    public void vastAdWithAnEmptyRatingIsStillServed() throws Exception {
        // ad returns the server's own JsonObject rather than a copy, so removing "rating" changes
        // what the server replies for the VAST ad.
        ads.ad(10).remove("rating");
        AdInfo vast = load(10, 2);
        assertNotNull(vast);
        assertEquals("Speed Racer", vast.getAdTitle());
        // A missing rating reads as 0 and does not stop the ad from being served.
        assertEquals(0f, vast.getAdRating(), 0f);
    }

    @Test
    public void sharedIconStillReachesTheOtherSlotWhenOneSlotLetsGo() {
        String url = "https://cdn.example/aether/assets/shared-icon.png";
        AtomicReference<String> slot4 = new AtomicReference<>();
        // Slots 3 and 4 register for the same icon URL; slot 3's listener does nothing and only
        // holds a place in the registration.
        AdBus.getInstance().registerMutilIcon(url, "3", new AdBus.AdBusEvent() {
            @Override
            public void adAssertReady(String key, String localPath) {
            }
        });
        AdBus.getInstance().registerMutilIcon(url, "4", new AdBus.AdBusEvent() {
            @Override
            public void adAssertReady(String key, String localPath) {
                slot4.set(localPath);
            }
        });
        // Slot 3 lets go before the download is reported, and slot 4 must still receive the local
        // path.
        AdBus.getInstance().unRegisterMutilIcon(url, "3");
        AdBus.getInstance().notifyChange(url, "/cache/ad/ad_assert/shared-icon.png");
        // Slot 4 is unregistered only after notifyChange, and the assertion reads the path its
        // listener recorded during that call.
        AdBus.getInstance().unRegisterMutilIcon(url, "4");
        assertEquals("/cache/ad/ad_assert/shared-icon.png", slot4.get());
    }

    private int queued() {
        // The failed-task file holds a serialized list; when the file is absent the read gives
        // null, which counts as zero.
        List<?> tasks = (List<?>) FileUtil.readObjectFromCache(app, "failed_task.task");
        return tasks == null ? 0 : tasks.size();
    }

    /** The ad that an AdManager gets for the source, or null when it gets none. */
    private AdInfo load(int source, int position) throws Exception {
        // The listener writes to these holders and the wait condition reads them.
        AtomicReference<AdInfo> loaded = new AtomicReference<>();
        AtomicBoolean empty = new AtomicBoolean();
        AdManager manager = new AdManager(app);
        manager.setListener(new AdListener() {
            @Override
            public void onAdLoaded(AdInfo info) {
                loaded.set(info);
            }

            @Override
            public void adEmpty() {
                empty.set(true);
            }
        });
        manager.loadAd(source, position);
        // waitFor gives up after 10 seconds and its answer is ignored, so a timeout returns null
        // just as adEmpty does.
        AdServer.waitFor(() -> loaded.get() != null || empty.get());
        // The manager is destroyed before returning so it does not outlive the call.
        manager.destroy();
        return loaded.get();
    }
}
