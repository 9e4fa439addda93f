/*
 * Checks that DeaomService is among the services the application started, that back-to-back start
 * commands post the EVENT_KEEP_ALIVE event to the local server only once, that a start after a day
 * has passed since the last report posts again, and that a periodic daily job for DeaomJobService
 * is pending. The server starts before the service is built. Its base address goes into the
 * ServerBase.PROPERTY system property so the service's requests reach it, and tearDown stops the
 * server and clears the property.
 */
package www.yiba.com.wifimap.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import localserver.LocalServer;
import www.yiba.com.analytics.http.ServerBase;
import www.yiba.com.wifimap.util.Prefs;

/** App starts the keep-alive service; it reports at most once a day and schedules the daily job. */
@RunWith(RobolectricTestRunner.class)
public class DeaomServiceTest {

    /**
     * Assigned only once the started-service check has passed.
     */
    private LocalServer server;

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps later tests in the same JVM from sending to a server that
        // has stopped.
        System.clearProperty(ServerBase.PROPERTY);
    }

    @Test
    public void startedByAppReportsOnceADayAndSchedulesDailyJob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean started = false;
        // Robolectric records every startService call the application made while it was created.
        // The flag ORs a component match over all of them, so any one match is enough.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            started |= DeaomService.class.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue(started);
        // Port 0 lets the server take any free port, and getBase gives the address the app is then
        // pointed at.
        server = new LocalServer(0).start();
        System.setProperty(ServerBase.PROPERTY, server.getBase());

        ServiceController<DeaomService> service = Robolectric.buildService(DeaomService.class).create();
        // Two start commands in a row: the second one must find the first one's report already
        // recorded and post nothing more.
        service.startCommand(0, 1);
        service.startCommand(0, 2);
        // Waits up to 10 s for the first event, then 300 ms more, so that an unwanted second post
        // would have time to arrive before the count.
        awaitKeepAlives(1);
        Thread.sleep(300);
        assertEquals(1, Collections.frequency(server.eventNames(), "EVENT_KEEP_ALIVE"));

        // A day after the last report the next start reports again.
        Prefs.put(app, "event_last_update_time", System.currentTimeMillis() - 86400000L - 1000);
        // Backdating the stored time by one day plus one second (86,400,000 + 1,000 ms) puts it
        // just past the daily limit, so this start reports again.
        service.startCommand(0, 3);
        awaitKeepAlives(2);
        assertEquals(2, Collections.frequency(server.eventNames(), "EVENT_KEEP_ALIVE"));

        // Job id 1 is the id the service is expected to schedule its daily job under.
        JobInfo job = shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(DeaomJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, the same span the backdated report time
        // crossed.
        assertEquals(24 * 60 * 60 * 1000L, job.getIntervalMillis());
    }

    /**
     * Polls every 50 ms until the server holds at least count keep-alive events or 10 s have
     * passed. On timeout it returns quietly and leaves the shortfall to the caller's assertEquals.
     */
    private void awaitKeepAlives(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (Collections.frequency(server.eventNames(), "EVENT_KEEP_ALIVE") < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }
}
