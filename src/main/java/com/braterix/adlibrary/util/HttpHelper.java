/*
 * Performs blocking HTTP GET and POST requests and hands the outcome to a ResponseCallback on the
 * calling thread. Each request first rewrites the URL through ServerBase.url, wraps the connection
 * with Firebase Performance instrumentation, applies fixed headers and then the caller's headers,
 * and reads the whole response body into a byte array. Responses with status 400 or above are read
 * from the error stream, and any exception is reported through the same callback as status 408
 * with null headers and body. The shared instance holds no state, so calls do not depend on each
 * other.
 */
package com.braterix.adlibrary.util;

import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.braterix.adlibrary.AdAssetsManager;

import www.yiba.com.analytics.http.ServerBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpHelper {

    private HttpHelper() {}

    public static HttpHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is loaded only on the first getInstance call, which gives lazy, thread-safe
     * creation of the single instance.
     */
    private static class SingletonHolder {
        private static final HttpHelper INSTANCE = new HttpHelper();
    }

    /**
     * Returns without calling the callback when urlString is null. Network I/O runs on the calling
     * thread; on Android's main thread that throws, and the catch below turns it into a 408.
     */
    public void doGet(String urlString, HashMap<String, String> headMap, ResponseCallback responseCallback) {
        if (urlString == null) {
            return;
        }
        urlString = ServerBase.url(urlString);
        AdLog.log("-----1e1", urlString);
        HttpURLConnection con = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            URL url = new URL(urlString);

            // The two branches differ only in the cast; both go through the same instrumentation
            // wrapper.
            if (urlString.toLowerCase().startsWith("https")) {
                con = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            } else {
                con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            }
            // Thirty-second limits on connecting and on each read; exceeding either throws and is
            // reported as 408.
            con.setConnectTimeout(30*1000);
            con.setReadTimeout(30*1000);
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-type", "text/html");
            con.setRequestProperty("Accept-Charset", "utf-8");
            con.setRequestProperty("contentType", "utf-8");
            String userAgent = AdAssetsManager.getInstance().getUserAgent();
            // Uses the manager's user agent, falling back to the system "http.agent" property when
            // it is null or empty.
            con.setRequestProperty("User-agent", TextUtils.isEmpty(userAgent) ? System.getProperty("http.agent") : userAgent);

            // Caller headers are added with addRequestProperty, so a key already set above, such
            // as "Content-type", gets a second value instead of being replaced, unlike in doPost.
            if (headMap != null) {
                Set<String> keys = headMap.keySet();
                for (String key : keys) {
                    con.addRequestProperty(key, headMap.get(key));
                }
            }

            is = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();

            // The stream can be null when an error response has no body; the loop then ends at
            // once and the callback gets an empty array rather than null.
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead = -1;
            while (is != null && -1 != (bytesRead = is.read(buffer))) {
                baos.write(buffer, 0, bytesRead);
            }

            if (responseCallback != null) {
                // The response code is cached after the first read, so these repeated
                // getResponseCode calls do not go back to the network.
                AdLog.log("-----1e1", con.getResponseCode() + "");
                responseCallback.onResponse(con.getResponseCode(), con.getResponseMessage(), con.getHeaderFields(), baos.toByteArray());
            }
        } catch (Throwable throwable) {
            // Any failure lands here, such as a timeout. It is reported as 408 with the exception
            // text, null headers and a null body.
            AdLog.log("-----1e1", throwable.toString());
            throwable.printStackTrace();
            if (responseCallback != null) {
                responseCallback.onResponse(408, throwable.toString(), null, null);
            }
        } finally {
            // Cleanup sits in finally, so buffers, streams and the connection are released on both
            // the success path and the 408 path.
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    AdLog.log("-----1e2", e.toString());
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AdLog.log("-----1e3", e.toString());
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }

    }

    /**
     * Returns without calling the callback when either the URL or postData is null; an empty array
     * is still sent as the body.
     */
    public void doPost(String urlString, HashMap<String, String> heads, byte[] postData, ResponseCallback responseCallback) {
        if (urlString == null || postData == null) {
            return;
        }
        urlString = ServerBase.url(urlString);
        AdLog.log("-----1e1", urlString);
        HttpURLConnection con = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            URL url = new URL(urlString);

            if (urlString.toLowerCase().startsWith("https")) {
                con = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            } else {
                con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            }

            // setDoOutput(true) is what allows getOutputStream below to send a request body.
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-type", "text/html");
            con.setRequestProperty("Accept-Charset", "utf-8");
            con.setRequestProperty("contentType", "utf-8");
            String userAgent = AdAssetsManager.getInstance().getUserAgent();
            con.setRequestProperty("User-agent", TextUtils.isEmpty(userAgent) ? System.getProperty("http.agent") : userAgent);

            con.setConnectTimeout(30*1000);
            con.setReadTimeout(30*1000);

            // Caller headers go through setRequestProperty, so they replace any default set above
            // under the same key, such as "Content-type".
            if(heads != null) {
                Set<Map.Entry<String, String>> sets = heads.entrySet();
                Iterator<Map.Entry<String, String>> it = sets.iterator();
                while(it.hasNext()){
                    Map.Entry<String, String> head = it.next();
                    con.setRequestProperty(head.getKey(), head.getValue());
                }

            }


            // getOutputStream opens the connection, so every header and timeout must be set before
            // this line; setting one afterwards throws IllegalStateException, which would surface
            // as 408.
            OutputStream os = con.getOutputStream();
            os.write(postData);

            is = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();

            // The body is read the same way as in doGet: error codes use the error stream, and a
            // missing stream yields an empty array.
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead = -1;
            while (is != null && -1 != (bytesRead = is.read(buffer))) {
                baos.write(buffer, 0, bytesRead);
            }

            if (responseCallback != null) {
                responseCallback.onResponse(con.getResponseCode(), con.getResponseMessage(), con.getHeaderFields(), baos.toByteArray());
            }
        } catch (Throwable throwable) {
            // The failure is logged under a different tag from doGet, then reported the same way,
            // as 408.
            AdLog.log("-----1e4", throwable.toString());
            throwable.printStackTrace();
            if (responseCallback != null) {
                responseCallback.onResponse(408, throwable.toString(), null, null);
            }
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    AdLog.log("-----1e5", e.toString());
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AdLog.log("-----1e6", e.toString());
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Receives either the server's code, message, headers and body, or, after any exception, 408
     * with the exception text and null headers and body, so implementations must check
     * headerFields and responseByteData for null.
     */
    public interface ResponseCallback {
        void onResponse(int responseCode, String responseMsg, Map<String, List<String>> headerFields, byte[] responseByteData);
    }

}
