/*
 * Runs ExecuteDetectionTask on AsyncTask's thread pool against DetectHost's local server and a
 * faked connection to HomeNet, recording each onStatusChanged call as "type:isSafe" in arrival
 * order. setUp starts a server and connects before every test, and tearDown stops that server.
 * Each test changes one input, such as a DNS probe's addresses in the server data, the server base
 * URL or the cancelled checks, and compares the reports. The last test calls the static ARP
 * parsing and check directly, without running the task.
 */
package com.braterix.wifidetection.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;

import com.braterix.wifi.detect.DetectHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import www.yiba.com.analytics.http.ServerBase;

/** The safety check's three steps against this machine's network state and the local server. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteDetectionTaskTest {
    /**
     * A new server comes from setUp for each test, so one test's edits to its data are made on
     * that test's own instance.
     */
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = DetectHost.startServer();
        app = RuntimeEnvironment.getApplication();
        DetectHost.connect(app, "HomeNet", "a4:2b:b0:10:00:03", false);
    }

    @After
    public void tearDown() {
        DetectHost.stopServer(server);
    }

    /**
     * Passes the application as the task's parameter, then polls until the task reaches FINISHED,
     * so every report is in before the list is returned.
     */
    private List<String> run(RecordingTask task) throws Exception {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, app);
        DetectHost.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return task.reports;
    }

    static class RecordingTask extends ExecuteDetectionTask {
        final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onStatusChanged(int type, boolean isSafe) {
            reports.add(type + ":" + isSafe);
        }
    }

    @Test
    public void reportsArpDnsAndSslInTurn() throws Exception {
        assertEquals(List.of("1:true", "2:true", "3:true"), run(new RecordingTask()));
    }

    @Test
    public void aProbeNameResolvingElsewhereIsUnsafe() throws Exception {
        // Locks the server while its dnsProbes data is changed, since the server serves that data
        // while the test edits it.
        synchronized (server) {
            JsonObject probe = server.collection("dnsProbes").get(0).getAsJsonObject();
            JsonArray addresses = new JsonArray();
            addresses.add("192.0.2.99");
            probe.add("addresses", addresses);
        }
        assertEquals(List.of("1:true", "2:false", "3:true"), run(new RecordingTask()));
    }

    @Test
    public void aFailedTlsHandshakeIsUnsafe() throws Exception {
        // Something on the way answers in plain HTTP where the check expects TLS.
        try (ServerSocket interceptor = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            // Answers every connection with a plain HTTP response until accept throws, which
            // happens once try-with-resources closes the interceptor and ends the thread.
            Thread answering = new Thread(() -> {
                while (true) {
                    try (Socket socket = interceptor.accept()) {
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            answering.start();
            // An https base on the interceptor's port makes the TLS handshake meet plain text;
            // only the third report is checked.
            System.setProperty(ServerBase.PROPERTY, "https://127.0.0.1:" + interceptor.getLocalPort());
            assertEquals("3:false", run(new RecordingTask()).get(2));
        }
    }

    @Test
    public void cancelledChecksAreNeitherRunNorReported() throws Exception {
        RecordingTask task = new RecordingTask();
        // Cancelling CHECK_DNS drops the type 2 report, and types 1 and 3 still arrive in order.
        task.cancelCheck(ExecuteDetectionTask.CHECK_DNS);
        assertEquals(List.of("1:true", "3:true"), run(task));
        task = new RecordingTask();
        // CHECK_ALL cancels every check, so the task reports nothing at all.
        task.cancelCheck(ExecuteDetectionTask.CHECK_ALL);
        assertTrue(run(task).isEmpty());
    }

    @Test
    public void arpTableParsingAndTheSpoofedGatewayRule() throws Exception {
        // In the /proc/net/arp layout the header is skipped; .30 (flags 0x0) and .40 (all-zero
        // MAC) are expected to be dropped by the parser.
        String table = "IP address       HW type     Flags       HW address            Mask     Device\n"
                + "192.168.1.1      0x1         0x2         c8:3a:35:00:00:01     *        wlan0\n"
                + "192.168.1.20     0x1         0x2         b8:27:eb:00:00:20     *        wlan0\n"
                + "192.168.1.30     0x1         0x0         00:00:00:00:00:00     *        wlan0\n"
                + "192.168.1.40     0x1         0x2         00:00:00:00:00:00     *        wlan0\n";
        Map<String, String> parsed = ExecuteDetectionTask.readArpTable(new BufferedReader(new StringReader(table)));
        // Kept MACs come back in upper case, which lets the lower-case and upper-case spellings of
        // one address compare equal.
        assertEquals(Map.of("192.168.1.1", "C8:3A:35:00:00:01", "192.168.1.20", "B8:27:EB:00:00:20"), parsed);
        assertTrue(ExecuteDetectionTask.isArpSafe(parsed, "192.168.1.1"));
        // A gateway missing from the table counts as safe.
        assertTrue(ExecuteDetectionTask.isArpSafe(parsed, "192.168.1.254"));

        // A second IP (.66) claims the gateway's MAC in upper case; after the parser upper-cases
        // the gateway's entry the two match, so the gateway looks spoofed.
        String spoofed = table + "192.168.1.66     0x1         0x2         C8:3A:35:00:00:01     *        wlan0\n";
        parsed = ExecuteDetectionTask.readArpTable(new BufferedReader(new StringReader(spoofed)));
        assertFalse(ExecuteDetectionTask.isArpSafe(parsed, "192.168.1.1"));
    }
}
