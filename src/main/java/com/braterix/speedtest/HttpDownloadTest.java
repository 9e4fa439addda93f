/*
 * Runs on its own thread and downloads FILES in order from one base URL, counting bytes across all
 * files against a single start time. It stops at the first non-200 answer, at the first
 * IOException, or once five seconds have passed. Rates go into volatile fields that another thread
 * can poll while the test runs. finalDownloadRate is written before the volatile finished flag, so
 * a poller that sees finished also sees the final rate.
 */
package com.braterix.speedtest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import www.yiba.com.analytics.http.ServerBase;

/**
 * Downloads the test files of a speed-test server, from small to large, for at most five seconds,
 * and measures the rate in bits per second: the progress rate after each file and every 200 ms,
 * the final rate over all bytes read. The listener gets both; a final rate of 0 (nothing read) is not reported as
 * finished.
 */
public class HttpDownloadTest extends Thread {
    private static final String[] FILES = {"random350x350.jpg", "random500x500.jpg", "random750x750.jpg",
            "random1000x1000.jpg", "random1500x1500.jpg", "random2000x2000.jpg", "random2500x2500.jpg",
            "random3000x3000.jpg", "random3500x3500.jpg", "random4000x4000.jpg"};
    /**
     * Five seconds in nanoseconds: 5000 × 1000 × 1000 = 5,000,000,000. That is larger than an int
     * can hold, so the 5000L makes the whole product long.
     */
    private static final long TIME_LIMIT_NANOS = 5000L * 1000 * 1000;
    private static final long PROGRESS_INTERVAL_NANOS = 200L * 1000 * 1000;
    /**
     * Connect and read timeout in milliseconds. A stalled read can block for up to this long, so
     * the test can run past TIME_LIMIT_NANOS.
     */
    private static final int TIMEOUT = 5 * 1000;

    private final String fileUrl;
    private final ISpeedTestListener listener;
    private volatile double instantDownloadRate = 0.0;
    private volatile double finalDownloadRate = 0.0;
    private volatile boolean finished = false;

    public HttpDownloadTest(String fileUrl, ISpeedTestListener listener) {
        this.fileUrl = fileUrl;
        this.listener = listener;
    }

    public boolean isFinished() {
        return finished;
    }

    public double getInstantDownloadRate() {
        return instantDownloadRate;
    }

    public double getFinalDownloadRate() {
        return finalDownloadRate;
    }

    private static double bitsPerSecond(long bytes, long nanos) {
        // bytes * 8 is computed as a long and then scaled as a double. For example, 1,000,000
        // bytes in 500,000,000 ns gives 8,000,000 × 1e9 / 5e8 = 16,000,000 bits/s. An elapsed time
        // of zero or less gives 0 instead of a division.
        return nanos <= 0 ? 0.0 : bytes * 8 * 1e9 / nanos;
    }

    @Override
    public void run() {
        // One start time for all files, so every rate is an average since the first request, not a
        // per-file rate.
        long start = System.nanoTime();
        long lastProgress = start;
        long bytes = 0;
        byte[] buffer = new byte[16 * 1024];
        // The label lets the time check leave both the read loop and the file loop at once.
        download:
        for (String file : FILES) {
            HttpURLConnection connection = null;
            try {
                // The file name is appended to fileUrl directly, so fileUrl must already end with
                // its own separator.
                connection = (HttpURLConnection) new URL(ServerBase.url(fileUrl + file)).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.setUseCaches(false);
                // Any non-200 answer ends the whole test, so the larger files after it are never
                // tried.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    break;
                }
                InputStream in = connection.getInputStream();
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        bytes += len;
                        long now = System.nanoTime();
                        // The instant rate is refreshed on every read, but the listener hears it
                        // at most once per PROGRESS_INTERVAL_NANOS.
                        instantDownloadRate = bitsPerSecond(bytes, now - start);
                        if (now - lastProgress >= PROGRESS_INTERVAL_NANOS) {
                            lastProgress = now;
                            if (listener != null) {
                                listener.onDownloadProgress(instantDownloadRate);
                            }
                        }
                        if (now - start >= TIME_LIMIT_NANOS) {
                            break download;
                        }
                    }
                    // Resets the throttle, so the next file's first progress report waits a full
                    // interval after this end-of-file report.
                    lastProgress = System.nanoTime();
                    if (listener != null) {
                        listener.onDownloadProgress(instantDownloadRate);
                    }
                } finally {
                    // This also runs on the labeled break, because finally blocks run when a break
                    // leaves them.
                    in.close();
                }
            } catch (IOException e) {
                // An error stops the test, but the bytes already read still count toward the final
                // rate.
                break;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // The elapsed time runs up to now, so it includes the time spent on a last request that
        // failed.
        finalDownloadRate = bitsPerSecond(bytes, System.nanoTime() - start);
        // When nothing was read the rate is 0, the listener gets no finish call, and the test
        // still ends with finished set.
        if (finalDownloadRate > 0 && listener != null) {
            listener.onDownloadFinished(finalDownloadRate);
        }
        finished = true;
    }
}
