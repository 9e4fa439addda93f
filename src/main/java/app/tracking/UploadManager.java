/*
 * Keeps a JSON array of named, timestamped events in private preferences and posts the whole
 * array, with the package name, to the event endpoint. cacheEvent appends under the instance lock
 * and then queues an upload on the single worker thread. The upload reads a snapshot, sends it,
 * and on success trims that many entries from the front of the current cache. Only cacheEvent
 * writes between uploads, and it only appends, so the sent events are always the cache's first
 * entries.
 */
package app.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import www.yiba.com.analytics.http.HttpClient;
import www.yiba.com.analytics.http.HttpResult;
import www.yiba.com.analytics.http.ResponseType;
import www.yiba.com.analytics.http.ServerBase;

/**
 * Caches analytics events in preferences and uploads every cached event to the statistics
 * server. Each new event starts an upload; events leave the cache only after the server has
 * answered 200, so events that could not be sent go with the next upload.
 */
public class UploadManager {

    private static final String URL_EVENT = "https://stats.example/sdk-wifi/event";

    private static final String SP_NAME = "yiba_upload_cache";
    private static final String KEY_EVENTS = "events";

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile UploadManager instance;

    /**
     * One thread, so uploads run one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    public void cacheEvent(Context context, String event) {
        // A null context or an empty name stores nothing and starts no upload.
        if (context == null || TextUtils.isEmpty(event)) {
            return;
        }
        // The queued task keeps only the application context, so a finished activity is not held
        // by the worker.
        final Context appContext = context.getApplicationContext();
        try {
            JSONObject item = new JSONObject();
            item.put("name", event);
            item.put("time", System.currentTimeMillis());
            // The read, append and write run as one step under the lock that upload's trim also
            // takes, so neither overwrites the other's change.
            synchronized (this) {
                JSONArray events = readCache(appContext);
                events.put(item);
                writeCache(appContext, events);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        final String url = ServerBase.url(URL_EVENT);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                upload(appContext, url);
            }
        });
    }

    /**
     * Runs only on the single executor thread, so two uploads never overlap and the prefix trim
     * below stays correct.
     */
    private void upload(Context context, String url) {
        JSONArray events;
        synchronized (this) {
            events = readCache(context);
        }
        // An empty cache sends nothing, so a queued upload after an earlier one already sent
        // everything does no network call.
        if (events.length() == 0) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("packageName", context.getPackageName());
            body.put("events", events);
            HttpResult result = HttpClient.postJson(url, body.toString(), null, false);
            if (result.getResponseType() == ResponseType.OK) {
                // Events cached while this upload ran stay behind the sent ones, so only the
                // first events.length() entries are removed.
                synchronized (this) {
                    JSONArray cached = readCache(context);
                    JSONArray left = new JSONArray();
                    // Example: 3 events are sent, and 2 more are cached during the request, giving
                    // 5 entries. The loop copies indices 3 and 4 into the new cache.
                    for (int i = events.length(); i < cached.length(); i++) {
                        left.put(cached.get(i));
                    }
                    writeCache(context, left);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONArray readCache(Context context) {
        // A missing, empty or unparsable stored value gives an empty array, which the next write
        // then replaces.
        String json = getPreferences(context).getString(KEY_EVENTS, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }

    private void writeCache(Context context, JSONArray events) {
        // commit writes before returning, so the stored text is updated while the caller still
        // holds the lock.
        getPreferences(context).edit().putString(KEY_EVENTS, events.toString()).commit();
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
