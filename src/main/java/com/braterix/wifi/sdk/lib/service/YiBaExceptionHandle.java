/*
 * Installs a process-wide default uncaught-exception handler that turns each crash into a JSON
 * report, saves it in the "sdk_crash" preferences and posts it to a crash server on a new thread.
 * The saved copy is blanked only after the server acknowledges it. join must run first: it keeps
 * the application context, remembers the previous default handler so it is still called after the
 * report is saved, and retries any report left from an earlier run. reset puts the previous
 * handler back and drops the context, and the single instance comes from a holder class.
 */
package com.braterix.wifi.sdk.lib.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import www.yiba.com.analytics.http.ServerBase;

import org.json.JSONException;
import org.json.JSONObject;

public class YiBaExceptionHandle {

    private static final int TIME_OUT = 10000;
    private static final String CRASH_SERVER = "https://crash.sdkhost.example/alpha/sdk-crash-upload";
    /**
     * Default handler that was installed before join. The new handler calls it after saving the
     * report, and reset restores it.
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    /**
     * Application context stored by join. It is null before join and after reset; only deleteCache
     * checks for null, while the other methods use it directly.
     */
    private Context context;

    /**
     * Marker type. join checks for it so a second call does not wrap this class's own handler
     * around itself.
     */
    interface YiBaUncaughtExceptionHandler extends Thread.UncaughtExceptionHandler {

    }

    /**
     * Writes an empty string rather than removing the key, and uploadCrashInfo treats an empty
     * value as nothing to send.
     */
    private void deleteCache() {
        if (context == null) {
            return;
        }
        context.getSharedPreferences("sdk_crash", Context.MODE_PRIVATE).edit()
                .putString("crash_info", "").apply();
    }

    private static String getAndroidId(Context context) {

        String uuid = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return uuid;

    }


    /**
     * Writes the full trace of ex, then each cause's own trace in chain order. For A caused by B,
     * the text holds A's trace with its "Caused by" part, followed by B's trace.
     */
    private String getCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();

        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String result = writer.toString();
        sb.append(result);

        return sb.toString();
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, so the instance is
     * built lazily.
     */
    private static class HolderClass {
        private final static YiBaExceptionHandle instance = new YiBaExceptionHandle();
    }

    private YiBaExceptionHandle() {

    }

    public static YiBaExceptionHandle getInstance() {
        return HolderClass.instance;
    }

    /**
     * Returns "" when no token has been stored.
     */
    private static String getToken(Context context) {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getString("yiba_token", "");
    }

    /**
     * Always returns true and ignores a null throwable. The report is committed to disk before the
     * upload thread starts, so if the process dies mid-post, the next join can still send it.
     */
    private boolean handleException(Throwable throwable) {
        if (throwable == null) {
            return true;
        }
        JSONObject object = collectCrashInfo(throwable);
        saveCrash(context, object.toString());
        uploadCrashInfo(context);
        return true;
    }

    /**
     * Uses commit, which writes synchronously, because the process is usually about to end.
     * Returns whether the write succeeded.
     */
    private static boolean saveCrash(Context context, String crashInfo) {
        return context.getSharedPreferences("sdk_crash", Context.MODE_PRIVATE).edit()
                .putString("crash_info", crashInfo).commit();
    }

    /**
     * Sends whatever report is stored, not only the one just made. It returns early when the key
     * is missing or empty. The post runs on its own thread, and a failed post leaves the report in
     * place for the next join.
     */
    private void uploadCrashInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sdk_crash", Context.MODE_PRIVATE);
        if (!sharedPreferences.contains("crash_info")) {
            return;
        }
        final String crashInfo = sharedPreferences.getString("crash_info", "");
        if (TextUtils.isEmpty(crashInfo)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Content-type", "application/json");
                // This header replaces the "text/html" content type that postURLResponse sets
                // first. getBytes uses the platform default charset.
                if (postURLResponse(ServerBase.url(CRASH_SERVER), header, crashInfo.getBytes())) {
                    deleteCache();
                }
            }
        }).start();
    }

    /**
     * Requires join to have set context. On a JSONException the trace is printed and the partly
     * filled object is returned. crash_time is the epoch milliseconds as a string, and the device
     * model is URL-encoded.
     */
    public JSONObject collectCrashInfo(Throwable throwable) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("token", getToken(context));
            jsonObject.put("package", context.getPackageName());
            jsonObject.put("sdkVersion", "2.3.1");
            jsonObject.put("country", Locale.getDefault().getCountry());
            jsonObject.put("deviceType", URLEncoder.encode(Build.MODEL));
            jsonObject.put("crash_time", System.currentTimeMillis() + "");
            jsonObject.put("crash_info", getCrashLog(throwable));
            jsonObject.put("androidUuid", getAndroidId(context));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void join(Context context) {
        // The context is stored before the duplicate check, so a repeated join still refreshes it
        // but returns without retrying an upload.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (originalHandler instanceof YiBaUncaughtExceptionHandler) {
            return;
        }
        uncaughtExceptionHandler = originalHandler;
        Thread.setDefaultUncaughtExceptionHandler(new YiBaUncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handleException(throwable);
                if (uncaughtExceptionHandler != null) {
                    uncaughtExceptionHandler.uncaughtException(thread, throwable);
                }
            }
        });
        // Retries a report saved by a crash in an earlier run of the process.
        uploadCrashInfo(context);
    }

    /**
     * Returns true only when the response code is 200 and the JSON body has "code" equal to 1. A
     * bad URL, a timeout, an error status (getInputStream throws for those), a non-JSON body or a
     * missing "code" all end in the catch and return false.
     */
    public boolean postURLResponse(String url, HashMap<String, String> head,
                                   byte[] content) {
        if (url == null || content == null) {
            return false;
        }
        ByteArrayOutputStream bytestream = null;
        InputStream in = null;
        HttpURLConnection httpConn = null;
        try {
            URL mURL = new URL(url);
            // Both branches wrap the connection with Firebase Performance instrumentation. An
            // https URL is cast to HttpsURLConnection.
            if (url.toLowerCase().startsWith("https")) {
                httpConn = (HttpsURLConnection) FirebasePerfUrlConnection
                        .instrument(mURL.openConnection());
            } else {
                httpConn = (HttpURLConnection) FirebasePerfUrlConnection
                        .instrument(mURL.openConnection());
            }
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            // use POST
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-type", "text/html");
            httpConn.setRequestProperty("Accept-Charset", "utf-8");
            httpConn.setRequestProperty("contentType", "utf-8");
            // Allows 10 seconds each for connecting and for reading.
            httpConn.setConnectTimeout(TIME_OUT);
            httpConn.setReadTimeout(TIME_OUT);
            // Caller headers are applied after the defaults, so a header with the same name
            // replaces the default.
            if (null != head) {
                for (Map.Entry<String, String> entry : head.entrySet()) {
                    httpConn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            httpConn.getOutputStream().write(content);
            // get response
            in = httpConn.getInputStream();
            bytestream = new ByteArrayOutputStream();
            int ch;
            byte[] buffer = new byte[1024];
            // Reads the whole body in 1024-byte chunks before the status is checked.
            while (-1 != (ch = in.read(buffer))) {
                bytestream.write(buffer, 0, ch);
            }
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Decodes the body with the platform default charset.
                String response = new String(bytestream.toByteArray());
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("code") == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bytestream != null) {
                try {
                    bytestream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return false;
    }

    public void reset() {
        // If join never ran, the field is null and this clears the default handler.
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        context = null;
    }

}
