/*
 * Sends an analytics event while the server address refuses connections, then points the address
 * at a live server and sends a second one. The test then polls for up to 10 seconds until the
 * server has recorded two event names, and requires them in sending order. This shows the cached
 * first event goes out no later than the second.
 */
package com.braterix.analysis;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import localserver.LocalServer;
import www.yiba.com.analytics.http.ServerBase;

/** An analytics event is cached and uploaded to the server; while the server is down it stays cached. */
@RunWith(RobolectricTestRunner.class)
public class YibaAnalysisTest {

    /**
     * The live server is kept in a field so that tearDown can stop it even when the assertion
     * fails.
     */
    private LocalServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty(ServerBase.PROPERTY);
    }

    @Test
    public void eventReachesServerAndWaitsWhileItIsDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer down = new LocalServer(0).start();
        // The address of a stopped server makes the first upload fail, so "first" stays cached.
        System.setProperty(ServerBase.PROPERTY, down.getBase());
        down.stop();
        YibaAnalysis.getInstance().event(app, "first");

        server = new LocalServer(0).start();
        System.setProperty(ServerBase.PROPERTY, server.getBase());
        YibaAnalysis.getInstance().event(app, "second");

        long end = System.currentTimeMillis() + 10000;
        // The loop ends as soon as two names arrive or the time runs out, and the assertion
        // reports whichever happened.
        while (server.eventNames().size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("first", "second"), server.eventNames());
    }
}
