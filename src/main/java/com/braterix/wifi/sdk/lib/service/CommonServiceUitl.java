/*
 * Scans nearby Wi-Fi networks each time the screen turns on, and broadcasts a small JSON summary
 * to the app's own package when the ranked top list differs from the stored one. A ScreenListener
 * posts one refresh through a Handler on screen-on, and the refresh runs MyTask on a private
 * thread pool. In MyTask, a lock on this object serializes the scan, the comparison, the storage
 * update and the choice between an open-network count and a free-network count. Screen-off cancels
 * pending posts, and onDestroy must be called to unregister the listener and shut the pool down.
 */
package com.braterix.wifi.sdk.lib.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.notification.CompLocalPWD;
import com.braterix.wifi.sdk.lib.notification.NotificationUtil;
import com.braterix.wifi.sdk.lib.util.LogUtil;
import com.braterix.wifi.sdk.lib.util.SPUtils;
import com.braterix.wifi.sdk.lib.util.ScreenListener;
import com.braterix.wifi.sdk.lib.util.WifiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import www.yiba.com.wifisdk.utils.WifiUtils;

public class CommonServiceUitl {

    /**
     * Values written to the JSON "type" field: TYPE_OPEN when the scan found unencrypted networks,
     * TYPE_FREE when the count comes from the free Wi-Fi request.
     */
    private static final int TYPE_FREE = 0;
    private static final int TYPE_OPEN = 1;
    private Context context;

    /**
     * Latest scan result, written by MyTask inside the lock on this object and read by getJson2.
     */
    private List<WifiInfo> list;

    private ScreenListener screenListener;
    private Handler handler;
    private Runnable notificationRunnable = new NotificationIntervalRunnable();
    /**
     * Ten worker threads keep screen-on refreshes from queuing behind other AsyncTasks on the
     * shared serial executor; the scan itself runs one task at a time.
     */
    private ExecutorService notificationExecutor = Executors.newFixedThreadPool(10);

    public CommonServiceUitl(Context context) {
        this.context = context;
        handler = new Handler();
        init();
    }

    private String getJson2(int count, int type) {
        // Returns empty text when the last scan is empty, which onPostExecute treats as nothing to
        // send. Otherwise, for example, count 2 with TYPE_OPEN yields {"type":1,"count":2}.
        if (list == null || list.size() == 0) return "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    class MyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String data = "";
            // Holding the lock keeps concurrent tasks from the ten-thread pool from overwriting
            // list and the stored top list mid-run; the early return releases it.
            synchronized (CommonServiceUitl.this) {
            list = WifiUtil.getWifiListAll(context);
            if (list == null || list.size() == 0) return data;
            LogUtil.e("zhao nnn:数据获取通过  数据大小：");
            Collections.sort(list, NotificationUtil.comparator);
            List<CompLocalPWD> top = NotificationUtil.getComparatorWifi(list);
            LogUtil.e("zhao nnn:获取 top 数据  ");
            List<CompLocalPWD> old = NotificationUtil.getOldList(context);
            LogUtil.e("zhao nnn:获取以前的数据  ");
            // A true result means the top list changed, so the stored entries are replaced and a
            // summary is built. Otherwise data stays empty and no broadcast follows.
            boolean compare = NotificationUtil.compare(top, old);
            LogUtil.e("zhao nnn:数据比较  " + compare);
            if (compare) {//需要更新 通知栏内容
                //更新数据
                SPUtils.remove(context, "notification_comp");
                NotificationUtil.insertAll(context, top);
                //更新通知
                List<WifiInfo> wifiInfos = getOpenWifiNotification(list);
                if (wifiInfos != null && wifiInfos.size() > 0) {
                    data = getJson2(wifiInfos.size(), TYPE_OPEN);
                } else {
                    // Reached only when no scanned network has encrypt 0; a non-null but empty
                    // result still leaves data empty.
                    List<?> freeWifi = WifiUtils.getFreeWifi(context.getApplicationContext(), "CommonService", 2, 0);
                    if (freeWifi != null) {
                        YibaAnalysis.getInstance().event(context, "请求freeWiFi次数");
                        LogUtil.e("zhao nnn:获取free wifi 的数据：" + freeWifi.toString());
                        if (freeWifi.size() > 0) {
                            data = getJson2(freeWifi.size(), TYPE_FREE);
                        }

                    }
                }

            }
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!TextUtils.isEmpty(s)) {
                sendBroadCast(s);
            }
        }
    }

    /**
     * Keeps entries whose encrypt field is 0; a null list gives an empty list, not null.
     */
    private List<WifiInfo> getOpenWifiNotification(List<WifiInfo> list) {
        List<WifiInfo> wifiInfo = new ArrayList<>();
        if (list == null) {
            return wifiInfo;
        }
        for (WifiInfo info : list) {
            if (info.encrypt == 0) {
                wifiInfo.add(info);
            }
        }
        return wifiInfo;
    }


    private void init() {
        screenListener = new ScreenListener(context);
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {//开屏
                LogUtil.e("zhao nnn:屏幕点亮了  ");
                // Screen-off nulls the handler and runnable, so they are rebuilt here before
                // posting. Each screen-on posts a single refresh, because the runnable does not
                // repost itself.
                if (CommonServiceUitl.this.handler == null) {
                    CommonServiceUitl.this.handler = new Handler();
                }
                if (notificationRunnable == null) {
                    notificationRunnable = new NotificationIntervalRunnable();
                }
                CommonServiceUitl.this.handler.post(notificationRunnable);

            }

            @Override
            public void onScreenOff() {//息屏
                releaseHandler();
            }

            @Override
            public void onUserPresent() {
            }
        });

    }

    private void releaseHandler() {
        if (handler != null) {
            // Drops any refresh that was posted but has not yet run.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (notificationRunnable != null) {
            notificationRunnable = null;
        }
    }

    private void sendBroadCast(String data) {
            Intent intent = new Intent();
            intent.setAction("com.braterix.action.ACTION_YIBA_WIFI_NOTIFICATION");
            // Since Android 8 the app's manifest receiver gets only a broadcast sent to its package.
            intent.setPackage(context.getPackageName());
            intent.putExtra("com.braterix.NOTIFICATION_JSON_DATA", data);
            context.sendBroadcast(intent);
    }


    private class NotificationIntervalRunnable implements Runnable {
        public void run() {
            getNotificationInfo();
        }
    }

    public void getNotificationInfo() {
        LogUtil.e("zhao nnn:开始执行线程  ");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // executeOnExecutor exists only from Honeycomb on, so older systems fall back to
            // execute on the default executor.
            new MyTask().executeOnExecutor(notificationExecutor, "");
        } else {
            new MyTask().execute("");
        }
    }



    public void onDestroy() {
        if (screenListener != null) {
            screenListener.unregisterListener();
        }
        releaseHandler();
        // shutdown lets a running scan finish but rejects new tasks, so getNotificationInfo must
        // not be called afterwards.
        notificationExecutor.shutdown();
    }

}
