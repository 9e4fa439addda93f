/*
 * Posts the package name and the given delay records, parsed as a JSON array, to the delay
 * endpoint on a new thread per call. It then hands a success or fail result to the callback on the
 * main looper. The callback is only ever called from the main thread, at most once per call.
 */
package app.wifi.report;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.yiba.com.analytics.http.HttpClient;
import www.yiba.com.analytics.http.HttpResult;
import www.yiba.com.analytics.http.ResponseType;
import www.yiba.com.analytics.http.ServerBase;

/**
 * Uploads the stored connect-delay records (a JSON array text) to the statistics server on a
 * worker thread and answers on the main thread. With no records nothing is sent and no callback
 * is made.
 */
public class DelayReporter {

    private static final String URL_DELAY = "https://stats.example/sdk-wifi/delay";

    public void reportDelay(Context context, final String delays, final DelayCallback callback) {
        // A null context or an empty record string returns before any thread starts, so the
        // callback is never called.
        if (context == null || TextUtils.isEmpty(delays)) {
            return;
        }
        final String packageName = context.getPackageName();
        final String url = ServerBase.url(URL_DELAY);
        // The handler is made here on the calling thread but bound to the main looper, so
        // callbacks run on the main thread whichever thread calls this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    JSONObject body = new JSONObject();
                    body.put("packageName", packageName);
                    // Text that is not a JSON array throws JSONException before any request is
                    // made. success stays false, so the callback gets fail.
                    body.put("delays", new JSONArray(delays));
                    HttpResult result = HttpClient.postJson(url, body.toString(), null, false);
                    success = result.getResponseType() == ResponseType.OK;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A final copy is needed because the inner Runnable can only capture effectively
                // final locals.
                final boolean reported = success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is checked at delivery, so the upload still runs without
                        // one.
                        if (callback == null) {
                            return;
                        }
                        if (reported) {
                            callback.success();
                        } else {
                            callback.fail();
                        }
                    }
                });
            }
        }).start();
    }

    public interface DelayCallback {
        void success();

        void fail();
    }
}
