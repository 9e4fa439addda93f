/*
 * Sends ad events over HTTP on a three-thread pool and hands failed sends to FailedTaskManager for
 * retry. Two paths exist: a GET to a caller-supplied address, and a POST of an AdEvent encoded as
 * JSON to a fixed stats endpoint. In both, an HTTP 200 reply starts a retry pass over earlier
 * failures, while other replies store the request so it can be resent later.
 */
package com.braterix.adlibrary.task;

import android.content.Context;
import android.text.TextUtils;

import com.braterix.adlibrary.model.AdEvent;
import com.braterix.adlibrary.util.AdLog;
import com.braterix.adlibrary.util.EventJsonEncoder;
import com.braterix.adlibrary.util.HttpHelper;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 广告事件上报管理类
 */
public class AdEventTask {

    private static final String TAG = "AdEventTask";
    /**
     * Shared by every caller; each getInstance call replaces it, and response callbacks use it to
     * reach FailedTaskManager.
     */
    private static Context context;
    /**
     * Three worker threads, so at most three uploads run at once and any further ones wait in the
     * pool's queue; each thread name carries its creation time in milliseconds.
     */
    private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3,new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r,"ad_sdk_event" + System.currentTimeMillis());
        }
    });

    private AdEventTask(){}

    /**
     * The holder class builds the single instance on first use, so the pool is created once and
     * shared by both upload paths.
     */
    public static AdEventTask getInstance(Context ctx) {
        context = ctx;
        return AdEventTaskHolder.INSTANCE;
    }

    private static class AdEventTaskHolder {
        private static final AdEventTask INSTANCE = new AdEventTask();
    }

    /**
     * An empty or null address is dropped here before any thread work is queued.
     */
    public void uploadApplovinEvent(final String url){
        if (TextUtils.isEmpty(url))return;
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                eventToAdCenter(url);
            }
        });

    }

    private void eventToAdCenter(final String eventUrl){

        AdLog.log(TAG,"eventUrl :  " + eventUrl);
        HttpHelper.getInstance().doGet(eventUrl, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String response, Map<String, List<String>> headers,
                    byte[] bytes) {
                // A success is taken as a sign the network works, so it triggers a pass over
                // stored failures.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    FailedTaskManager.getInstance(context).start();
                } else if (statusCode != HttpURLConnection.HTTP_MOVED_TEMP && statusCode !=
                        307) { // 307: temporary redirect
                    // Stored as a GET with no headers and an empty body; replies 302 and 307 are
                    // neither retried nor counted as success.
                    FailedTaskManager.getInstance(context).enqueue(eventUrl, null, "", false);
                }
            }
        });
    }

    //上报事件
    public void uploadYibaEvent(final AdEvent event){
       fixedThreadPool.execute(new Runnable() {
           @Override
           public void run() {
               eventToYiBa(event);
           }
       });
    }

    /**
     * The JSON is built once and kept final so the failure callback can store the same body and
     * headers for a later POST.
     */
    private void eventToYiBa(final AdEvent event){

        String postUrl = "https://stats.example/sdk-wifi/aether/newAdEvent";
        final HashMap<String,String> header = new HashMap<>();
        header.put("Content-type", "application/json");
        final String json = EventJsonEncoder.encode(event);
        AdLog.log(TAG,"postUrl:" + postUrl + " \n param :  " + json);

        HttpHelper.getInstance().doPost(postUrl, header, json.getBytes(),
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, String response,
                            Map<String, List<String>> headers, byte[] bytes) {
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            FailedTaskManager.getInstance(context).start();
                        } else {
                            // Stored with isPost true, so the retry resends the same JSON with the
                            // Content-type header.
                            FailedTaskManager.getInstance(context).enqueue(
                                    "https://stats.example/sdk-wifi/aether/newAdEvent", header, json, true);
                        }
                    }
                });
    }
}
