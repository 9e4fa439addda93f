/*
 * Gets a list of strings from WifiUtils.getFreeWifi on a background thread and delivers it to a
 * FreeWifiInterface on the main thread. Each getFreeWifi call creates a FreeTask, records it in
 * freeTaskList and runs it on a single-thread executor that all instances share, so tasks run one
 * at a time in call order. The first task that gets a non-null list cancels every other recorded
 * task and clears the record. Tasks hold the context and callback only weakly. onDestroy cancels
 * the latest task and clears the context, so later getFreeWifi calls return at once.
 */
package com.braterix.wifi.sdk.lib.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.braterix.wifi.sdk.lib.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import www.yiba.com.wifisdk.utils.WifiUtils;

/**
 * 获取自由WiFi列表
 */
public class FreeWifi_Presenter {
    private Context mcontext;
    private FreeWifiInterface mInterface;
    /**
     * It is static and single-threaded, so the tasks of all presenters queue behind one another.
     */
    private static ExecutorService executorService_getFreeWifi = Executors.newSingleThreadExecutor();
    /**
     * True only while a task is inside the getFreeWifi lookup; it is written from the worker
     * thread.
     */
    public boolean isRunning = false;
    /**
     * Set true once any task gets a non-null list and never reset in this class.
     */
    public boolean requestResult = false;
    private FreeTask freeTask;
    private List<FreeTask> freeTaskList;

    public FreeWifi_Presenter(Context context, FreeWifiInterface wifiInterface) {
        mcontext = context;
        this.mInterface = wifiInterface;
        freeTaskList = new ArrayList<>();
    }

    public void getFreeWifi() {
        // The context is null after onDestroy, so no task is started then.
        if (mcontext == null) {
            return;
        }
        freeTask = new FreeTask(mcontext, mInterface);
        freeTaskList.add(freeTask);
        // From API 11 the task runs on the shared serial executor; below that, execute() is used
        // instead.
        if (Build.VERSION.SDK_INT >= 11) {
            freeTask.executeOnExecutor(executorService_getFreeWifi, "");
        } else {
            freeTask.execute("");
        }
        LogUtil.e("zhao getFreeList 开始刷新free : ");
    }

    public void onDestroy() {

        // Only the most recently started task is cancelled here; earlier ones stay in
        // freeTaskList.
        if (freeTask != null) {
            freeTask.cancel(true);
            freeTask = null;
        }
        if (mcontext != null) {
            mcontext=null;
        }
    }


    private class FreeTask extends AsyncTask<String, Void, List<String>> {
        private WeakReference<Context> contextWeakReference;
        private WeakReference<FreeWifiInterface> freeWifi_interfaceWeakReference;
        public FreeTask(Context context, FreeWifiInterface wifiInterface) {
            contextWeakReference = new WeakReference<>(context);
            freeWifi_interfaceWeakReference = new WeakReference<>(wifiInterface);
        }
        @Override
        protected List<String> doInBackground(String... strings) {
            try {
                // If the context has been collected, the task skips the lookup and returns null.
                if (contextWeakReference.get() != null) {
                    isRunning = true;
                    List<String> list = WifiUtils.getFreeWifi(contextWeakReference.get(), "FreeWifi_Presenter", 1,0);
                    isRunning = false;
                    // A null list leaves the other queued tasks alone, so one of them can still
                    // try.
                    if (list != null) {
                        requestResult = true;
                        // 有结果后取消其余仍在排队的任务
                        Iterator<FreeTask> iterator = freeTaskList.iterator();
                        while (iterator.hasNext()) {
                            FreeTask freeTask = iterator.next();
                            if (freeTask == this) {
                                continue;
                            }
                            // A task cancelled before it starts never runs doInBackground, and a
                            // cancelled task gets onCancelled instead of onPostExecute.
                            freeTask.cancel(true);
                        }
                        freeTaskList.clear();
                    }
                    return list;
                }
            } catch (Exception e) {
            }
            // Any exception thrown by the lookup is swallowed and ends up here as a null result.
            return null;
        }

        @Override
        protected void onPostExecute(List<String> fList) {
            super.onPostExecute(fList);
            // The callback may receive null, and nothing is delivered once it has been collected.
            if (freeWifi_interfaceWeakReference.get() != null) {
                freeWifi_interfaceWeakReference.get().getFreeList(fList);
            }
        }

    }

}
