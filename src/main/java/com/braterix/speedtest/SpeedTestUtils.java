/*
 * Picks the nearest speed-test host and runs a download test against it, reporting failures
 * through an ISpeedTestListener. initSpeedTest or startTest lazily starts a
 * GetSpeedTestHostsHandler that loads the host lists, and startTest then queues a job on a
 * single-thread executor. The job waits for the host lists and measures the distance from the
 * device's position to each host not in tempBlackList. It takes the closest host and runs an
 * HttpDownloadTest on that host's base URL, sampling the rate every 100 ms until the test
 * finishes. The handler, listener and blacklist are fields shared between the caller's thread and
 * the worker thread.
 */
package com.braterix.speedtest;

import android.location.Location;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SpeedTestUtils {
    private GetSpeedTestHostsHandler getSpeedTestHostsHandler;
    /**
     * The pattern "#.##" prints at most two fraction digits, so 3.14159 becomes "3.14" and 2.0
     * becomes "2".
     */
    final DecimalFormat dec = new DecimalFormat("#.##");
    private ISpeedTestListener listener;
    /**
     * Host entries whose sixth field (index 5) is in this set are skipped when choosing a server;
     * startTest clears the set before each run.
     */
    private HashSet tempBlackList = new HashSet();
    /**
     * One worker thread with a queue of 1024, so tests run one at a time in the order startTest
     * submits them; cancelSpeedTest lets queued and running tests finish and puts a new pool in
     * place for the next test.
     */
    private ExecutorService executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(1024));

    public void cancelSpeedTest() {
        if (this.executor != null) {
            this.executor.shutdown();
            this.executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(1024));
        }
    }

    /**
     * Creates and starts the host loader only when none exists, either on the first call or after
     * a timed-out job set it to null. The listener is replaced on every call and may be null,
     * since each callback checks it first.
     */
    public void initSpeedTest(ISpeedTestListener listener) {
        if (this.getSpeedTestHostsHandler == null) {
            this.getSpeedTestHostsHandler = new GetSpeedTestHostsHandler();
            this.getSpeedTestHostsHandler.start();
        }
        this.listener = listener;
    }

    /**
     * The loader is also started here, so startTest works without a prior initSpeedTest.
     */
    public void startTest() {
        if (this.getSpeedTestHostsHandler == null) {
            this.getSpeedTestHostsHandler = new GetSpeedTestHostsHandler();
            this.getSpeedTestHostsHandler.start();
        }
        this.tempBlackList.clear();
        this.executor.execute(new Runnable() {
            public void run() {
                // Wait up to about 6 seconds for the host list to be loaded
                int firstTimes = 60;
                while(!getSpeedTestHostsHandler.isFinished()) {
                    --firstTimes;
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                    }

                    // On timeout the handler is dropped, so the next initSpeedTest or startTest
                    // creates and starts a fresh one.
                    if (firstTimes <= 0) {
                        if(listener != null){
                            listener.notFoundSpeedServer(ISpeedTestListener.ERROR_TYPE.TYPE_NO_SERVER_HOST);
                        }
                        getSpeedTestHostsHandler = null;
                        return;
                    }
                }

                HashMap<Integer, String> mapKey = getSpeedTestHostsHandler.getMapKey();
                HashMap<Integer, List<String>> mapValue = getSpeedTestHostsHandler.getMapValue();
                double selfLat = getSpeedTestHostsHandler.getSelfLat();
                double selfLon = getSpeedTestHostsHandler.getSelfLon();
                // This is the starting bound in meters, the unit Location.distanceTo returns. Only
                // hosts strictly nearer than it can be chosen, and ties keep the first host met.
                double tempClosest = 1.9349458E7D;
                int serverid = 0;
                Iterator<Integer> iterator = mapKey.keySet().iterator();

                // Pick the closest server that is not blacklisted
                while(iterator.hasNext()) {
                    int index = iterator.next();
                    if (!tempBlackList.contains(mapValue.get(index).get(5))) {
                        Location source = new Location("Source");
                        source.setLatitude(selfLat);
                        source.setLongitude(selfLon);
                        List<String> location = mapValue.get(index);
                        Location dest = new Location("Dest");
                        // Fields 0 and 1 of a host entry hold latitude and longitude as text; a
                        // value parseDouble rejects throws and ends the job.
                        dest.setLatitude(Double.parseDouble(location.get(0)));
                        dest.setLongitude(Double.parseDouble(location.get(1)));
                        double distance = source.distanceTo(dest);
                        if (tempClosest > distance) {
                            tempClosest = distance;
                            serverid = index;
                        }
                    }
                }

                // If no host qualifies, serverid stays 0 and the lookup uses key 0; when that key
                // is absent, the listener gets TYPE_NO_LOCATION.
                String serverUrl = mapKey.get(serverid);
                List<String> serverInfo = mapValue.get(serverid);
                if(serverUrl == null || serverInfo == null){
                    if(listener != null){
                        listener.notFoundSpeedServer(ISpeedTestListener.ERROR_TYPE.TYPE_NO_LOCATION);
                    }
                    return;
                }
                serverUrl = serverUrl.replace("http://", "https://");

                ArrayList downloadRateList = new ArrayList();
                Boolean download = false;
                HttpDownloadTest downloadThread = new HttpDownloadTest(serverUrl.replace(serverUrl.split("/")[serverUrl.split("/").length - 1], ""), listener);
                Boolean downloadFinished = false;

                // Poll the download thread; one more pass runs after it finishes to check the final rate
                do {
                    // The download flag makes sure the test is started only on the first pass.
                    if(!download) {
                        downloadThread.start();
                        download = true;
                    }

                    if(downloadFinished) {
                        // A final rate of exactly 0.0 is reported as TYPE_NO_SPEED; any other rate
                        // ends the job without a callback.
                        if(downloadThread.getFinalDownloadRate() == 0.0D) {
                            if(listener != null){
                                listener.notFoundSpeedServer(ISpeedTestListener.ERROR_TYPE.TYPE_NO_SPEED);
                            }
                            System.out.println("Download error...");
                        }
                    } else {
                        // While the test runs, each 100 ms pass appends the instant rate to
                        // downloadRateList.
                        downloadRateList.add(downloadThread.getInstantDownloadRate());
                    }

                    if(downloadFinished) {
                        return;
                    }

                    downloadFinished = downloadThread.isFinished();

                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                    }
                } while(true);
            }
        });
    }
}
