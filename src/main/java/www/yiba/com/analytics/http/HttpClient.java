/*
 * Three public entry points choose the method, body, content type and charset, and pass them to
 * one request routine. That routine opens the connection, writes any body, and reads the answer
 * into an HttpResult through read. Every connection is disconnected in finally, and no exception
 * escapes request.
 */
package www.yiba.com.analytics.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP calls over HttpURLConnection; call them off the main thread. Each returns an
 * HttpResult: OK with the body for a 200 answer, FAIL with the error body for any other code or
 * error, TIMEOUT when connecting or reading timed out.
 */
public class HttpClient {

    /**
     * Applied to connecting and to each read separately, not to the call as a whole.
     */
    private static final int TIMEOUT = 15 * 1000;

    private static final String UTF_8 = "utf-8";

    /**
     * Sends no body and no Content-Type. The answer may be served from the cache when useCaches is
     * true.
     */
    public static HttpResult doGet(String url, Map<String, String> headers, boolean useCaches) {
        return request("GET", url, headers, null, null, UTF_8, useCaches);
    }

    public static HttpResult postJson(String url, String json, Map<String, String> headers, boolean useCaches) {
        return request("POST", url, headers, json, "application/json; charset=utf-8", UTF_8, useCaches);
    }

    /**
     * Posts the body as it is. The Content-Type is form-encoded unless the headers give one; a
     * null charset means utf-8.
     */
    public static HttpResult postForm(String url, Map<String, String> headers, String body, String charset) {
        String encoding = charset == null ? UTF_8 : charset;
        return request("POST", url, headers, body, "application/x-www-form-urlencoded; charset=" + encoding, encoding, false);
    }

    private static HttpResult request(String method, String urlString, Map<String, String> headers, String body,
                                      String contentType, String charset, boolean useCaches) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(useCaches);
            conn.setRequestProperty("Accept", "*/*");
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            // Headers given by the caller replace the defaults above.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                // Encoded with the same charset the Content-Type names, so the byte count matches
                // the declared encoding. An unknown charset throws, and the call ends as FAIL.
                byte[] bytes = body.getBytes(charset);
                conn.setDoOutput(true);
                // A fixed length sends a Content-Length header and streams the bytes instead of
                // buffering them first.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            // This call performs the exchange. Any code other than 200, including 201 or 204, is
            // stored as FAIL.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                result.setResponseType(ResponseType.OK);
                result.setBody(read(conn.getInputStream(), charset));
            } else {
                result.setResponseType(ResponseType.FAIL);
                // getErrorStream can be null when the error has no body, in which case read
                // returns an empty string.
                result.setBody(read(conn.getErrorStream(), charset));
            }
        } catch (SocketTimeoutException e) {
            result.setResponseType(ResponseType.TIMEOUT);
            result.setBody("");
        } catch (Exception e) {
            // Covers malformed URLs, unknown hosts, refused connections, encoding errors and read
            // failures alike.
            result.setResponseType(ResponseType.FAIL);
            result.setBody("");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    private static String read(InputStream in, String charset) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // The whole body is buffered before it is decoded. A multi-byte character split across
            // two 1024-byte reads therefore still decodes correctly.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString(charset);
        } finally {
            // Closing in finally releases the stream even when a read fails.
            in.close();
        }
    }
}
