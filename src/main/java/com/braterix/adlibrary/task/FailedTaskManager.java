/*
 * Keeps failed HTTP requests in a serialized list in the app's cache file and resends them one at
 * a time on a single background thread. Callers add failures with enqueue and start a pass with
 * start; a pass reads the list, removes its first task, resends it, then reads the list again for
 * the next task. A resend that does not get HTTP 200 puts the task back into the stored list and
 * counts a failure, and the third failure in one pass clears the retrying flag so the loop stops
 * at its next check. The retrying flag, the failure count and the cache file are shared across
 * threads.
 */
package com.braterix.adlibrary.task;

import android.content.Context;

import com.braterix.adlibrary.util.AdLog;
import com.braterix.adlibrary.util.FileUtil;
import com.braterix.adlibrary.util.HttpHelper;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * description: 数据发送失败之后，进行重发
 */
public class FailedTaskManager {
    /**
     * Overwritten with the application context on every getInstance call, so it outlives any
     * activity passed in.
     */
    private static Context appContext;

    /**
     * One thread means stored tasks are resent strictly one after another, never in parallel.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r,"ad_failed_event"+System.currentTimeMillis());
        }
    });
    /**
     * True while a pass is running; start checks it so only one pass runs at a time, and clearing
     * it from any thread ends the pass.
     */
    private final AtomicBoolean retrying = new AtomicBoolean(false);
    /**
     * Reset to zero by start, so the limit of three counts failures within one pass only.
     */
    private final AtomicInteger failureCount = new AtomicInteger(0);

    public static FailedTaskManager getInstance(Context ctx) {
        appContext = ctx.getApplicationContext();
        return FailedTaskManagerHolder.INSTANCE;
    }

    private static class FailedTaskManagerHolder {
        private static final FailedTaskManager INSTANCE = new FailedTaskManager();
    }

    /**
     * Each call reads the file again instead of keeping a list in memory, so tasks added or put
     * back since the last step are seen. For example, with two stored tasks the first call queues
     * task A; its run removes A, resends it, then calls back here and finds only B.
     */
    private void retryNextTask() {
        List<FailedTask> failedHttpTasks = (List<FailedTask>) FileUtil.readObjectFromCache(appContext, "failed_task.task");
        if (retrying.get() && failedHttpTasks != null && failedHttpTasks.size() > 0) {
            final FailedTask task = failedHttpTasks.get(0);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the worker thread because the flag may have been cleared
                    // after this task was queued.
                    if (retrying.get()) {
                        removeTask(task);
                        executeHttpTask(task);
                        retryNextTask();
                    }
                }
            });
        } else {
            // An empty or missing list ends the pass, so the next start call can begin a new one.
            retrying.set(false);
        }
    }

    private void recordFailure() {
        // The third failure of a pass clears retrying.
        if (failureCount.incrementAndGet() >= 3) {
            retrying.set(false);
        }
        AdLog.log("AdFailedTask", "taskFailed  failed count :"
                + failureCount.get() );
    }

    /**
     * Synchronized with the check and set of the flag so two callers cannot both start a pass.
     */
    public synchronized void start() {
        if (retrying.get()) {
            return;
        }
        retrying.set(true);
        failureCount.set(0);
        retryNextTask();
    }

    /**
     * Tasks are matched by their random id, since the object read from the file is a new copy and
     * not the instance held by the retry loop.
     */
    private synchronized void removeTask(FailedTask task) {
        List<FailedTask> failedHttpTasks = (List<FailedTask>) FileUtil.readObjectFromCache(appContext, "failed_task.task");
        if (failedHttpTasks == null) {
            return;
        }
        for (FailedTask item : failedHttpTasks) {
            if (item.id.equals(task.id)) {
                failedHttpTasks.remove(item);
                AdLog.log("AdFailedTask", "removeTask:" + task.url);
                // 序列化保存
                FileUtil.writeObjectToCache(appContext, "failed_task.task", failedHttpTasks);
                // Leaving the loop right after remove is required; continuing to iterate a list
                // changed this way would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Appends to the end of the list, so a task that failed again is retried after the others
     * still waiting.
     */
    private synchronized void persistTask(FailedTask task) {
        List<FailedTask> failedHttpTasks = (List<FailedTask>) FileUtil.readObjectFromCache(appContext, "failed_task.task");
        if (failedHttpTasks == null) {
            return;
        }
        failedHttpTasks.add(task);
        // 序列化保存
        FileUtil.writeObjectToCache(appContext, "failed_task.task", failedHttpTasks);
    }

    private void executeHttpTask(final FailedTask task) {
        AdLog.log("AdFailedTask", "executeHttpTask :" + task.url); //执行网络任务
        if (task.isPost) {
            HttpHelper.getInstance().doPost(task.url, task.headers, task.body.getBytes(),
                    new HttpHelper.ResponseCallback() {
                        @Override
                        public void onResponse(int statusCode, String response,
                                Map<String, List<String>> headers, byte[] bytes) {
                            if (statusCode != HttpURLConnection.HTTP_OK) {
                                persistTask(task);
                                recordFailure();
                            }
                        }

                    });
        } else {
            HttpHelper.getInstance().doGet(task.url, task.headers, new HttpHelper.ResponseCallback() {
                @Override
                public void onResponse(int statusCode, String response,
                        Map<String, List<String>> headers, byte[] bytes) {
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        persistTask(task);
                        recordFailure();
                    }
                }

            });
        }
    }

    /**
     * Reads the stored list, starting a new one if the file holds none, appends the task and
     * writes the whole list back; it does not start a retry pass.
     */
    public synchronized void enqueue(String url, HashMap<String, String> headers, String body,
            boolean isPost) {
        FailedTask task = new FailedTask(url, headers, body, isPost);
        List<FailedTask> failedHttpTasks = (List<FailedTask>) FileUtil.readObjectFromCache(appContext, "failed_task.task");
        if (failedHttpTasks == null) {
            failedHttpTasks = new ArrayList<>();
        }
        if (failedHttpTasks.contains(task)) {
            return;
        }
        failedHttpTasks.add(task);
        AdLog.log("AdFailedTask", "put: -->" + task.url);
        AdLog.log("AdFailedTask", "failedHttpTasks size-->" + failedHttpTasks.size()
                );
        // 序列化保存
        FileUtil.writeObjectToCache(appContext, "failed_task.task", failedHttpTasks);
    }

    /**
     * Serializable so the whole list can be written to the cache file; the id is fixed at creation
     * and survives writing and reading, which is what removeTask relies on.
     */
    private static class FailedTask implements Serializable {

        String id = UUID.randomUUID().toString(); //网络任务的id
        String url;
        HashMap<String, String> headers;
        String body;
        boolean isPost;

        public FailedTask(String url, HashMap<String, String> headers, String body,
                boolean isPost) {
            this.url = url;
            this.headers = headers;
            this.body = body;
            this.isPost = isPost;

        }
    }
}
