/*
 * Downloads one URL on a new thread, checks for HTTP 200, reads the whole body into memory, writes
 * it to a ".tmp" file beside savePath and renames that over savePath. It then passes the body,
 * decoded as UTF-8, to the callback's ok, or calls fail on any non-200 answer, IO error or failed
 * rename.
 */
package com.braterix.conncountlib.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import www.yiba.com.analytics.http.ServerBase;

/**
 * Downloads off the calling thread; the callback is called on the download's thread.
 */
public class HttpUtils {
    /**
     * Applied to both the connect and the read timeout, so each may take up to 25 seconds.
     */
    private static final int TIMEOUT = 25 * 1000;

    public interface Callback {
        void ok(String response);

        void fail();
    }

    /**
     * Saves the body of a 200 answer to savePath (written whole, then put in place) and hands it
     * to ok; any other answer or error calls fail and leaves savePath as it was.
     */
    public static void downloadFile(final String url, final String savePath, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // download returns null for every failure, so one null check chooses between ok
                // and fail. The callback must not be null.
                String body = download(url, savePath);
                if (body != null) {
                    callback.ok(body);
                } else {
                    callback.fail();
                }
            }
        }).start();
    }

    private static String download(String url, String savePath) {
        HttpURLConnection connection = null;
        // The temp file sits beside the target, so the rename stays on the same file system.
        File temp = new File(savePath + ".tmp");
        try {
            connection = (HttpURLConnection) new URL(ServerBase.url(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // A non-200 answer returns before any file is created, so savePath is left as it was.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The full body is buffered before any file is opened, so a failed read never leaves a
            // partial file.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            OutputStream out = new FileOutputStream(temp);
            try {
                body.writeTo(out);
            } finally {
                out.close();
            }
            // Only a successful rename replaces savePath. If it fails, fail is called and the
            // finally block removes the temp file.
            if (!temp.renameTo(new File(savePath))) {
                return null;
            }
            return body.toString("utf-8");
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path. After a successful rename the temp path no longer exists, so
            // this delete changes nothing.
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
