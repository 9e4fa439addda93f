/*
 * Runs SpeedTestUtils against DetectHost's local server. On that server the speedTestClients
 * collection gives the client's location, and speedDownloads records each file served with its
 * path and byte count. Recorder collects the listener callbacks, and downloads turns the records
 * into directories and a byte total, then empties them so a later read sees only new downloads.
 * The first test checks the chosen host, a lower bound on the reported rate, and a second run
 * after a cancel. The second test moves the client and expects a different host.
 */
package com.braterix.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braterix.wifi.detect.DetectHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

/** The download speed test: the nearest host of the server list, a real download measured in bits per second. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestUtilsTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = DetectHost.startServer();
    }

    @After
    public void tearDown() {
        DetectHost.stopServer(server);
    }

    static class Recorder implements ISpeedTestListener {
        /**
         * Synchronized lists let the test read results while callbacks are still adding to them.
         */
        final List<Double> progress = Collections.synchronizedList(new ArrayList<Double>());
        final List<Double> finished = Collections.synchronizedList(new ArrayList<Double>());
        final List<ERROR_TYPE> errors = Collections.synchronizedList(new ArrayList<ERROR_TYPE>());

        public void onDownloadProgress(double speed) {
            progress.add(speed);
        }

        public void onDownloadFinished(double avgSpeed) {
            finished.add(avgSpeed);
        }

        public void notFoundSpeedServer(ERROR_TYPE errorType) {
            errors.add(errorType);
        }
    }

    /** The directories the test files were downloaded from, and the bytes served. */
    private long downloads(List<String> directories) {
        long bytes = 0;
        // Holding the server's lock makes reading and clearing the records one step.
        synchronized (server) {
            for (JsonElement element : server.collection("speedDownloads")) {
                JsonObject download = element.getAsJsonObject();
                String path = download.get("path").getAsString();
                // The directory is the path up to and including its last slash, so
                // "/speedtest/berlin/a.bin" gives "/speedtest/berlin/".
                String directory = path.substring(0, path.lastIndexOf('/') + 1);
                if (!directories.contains(directory)) {
                    directories.add(directory);
                }
                bytes += download.get("bytes").getAsLong();
            }
            JsonArray recorded = server.collection("speedDownloads");
            while (recorded.size() > 0) {
                recorded.remove(0);
            }
        }
        return bytes;
    }

    @Test
    public void downloadsFromTheNearestHostInBitsPerSecondAndRunsAgainAfterACancel() throws Exception {
        SpeedTestUtils utils = new SpeedTestUtils();
        Recorder recorder = new Recorder();
        utils.initSpeedTest(recorder);
        // Timing starts before startTest, so the measured interval also covers choosing the host
        // and is no shorter than the download itself.
        long start = System.nanoTime();
        utils.startTest();
        DetectHost.waitFor(() -> !recorder.finished.isEmpty());
        double seconds = (System.nanoTime() - start) / 1e9;
        List<String> directories = new ArrayList<>();
        long bytes = downloads(directories);
        // The client is near Berlin; the rate comes from the bytes read and is no less than over the whole run.
        assertEquals(List.of("/speedtest/berlin/"), directories);
        // The rate is in bits per second: 1,000,000 bytes over 2 seconds gives a bound of
        // 4,000,000.
        assertTrue(recorder.finished.get(0) >= bytes * 8 / seconds);
        assertFalse(recorder.progress.isEmpty());

        // After a cancel, a new start must still finish, giving a second result and no error
        // callback.
        utils.cancelSpeedTest();
        utils.startTest();
        DetectHost.waitFor(() -> recorder.finished.size() == 2);
        assertTrue(recorder.errors.isEmpty());
    }

    @Test
    public void theNearestHostFollowsTheClientsLocation() throws Exception {
        synchronized (server) {
            JsonObject client = server.collection("speedTestClients").get(0).getAsJsonObject();
            // These coordinates put the client near Paris, so the paris host must become the
            // nearest one.
            client.addProperty("lat", 48.80);
            client.addProperty("lon", 2.13);
        }
        SpeedTestUtils utils = new SpeedTestUtils();
        Recorder recorder = new Recorder();
        utils.initSpeedTest(recorder);
        utils.startTest();
        DetectHost.waitFor(() -> !recorder.finished.isEmpty());
        List<String> directories = new ArrayList<>();
        downloads(directories);
        assertEquals(List.of("/speedtest/paris/"), directories);
    }
}
