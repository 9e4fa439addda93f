/*
 * Base for background loads built on AsyncTask. start checks the schedule against the time of the
 * last success, which is stored under the subclass's simple name, then checks checkRunStatus.
 * doInBackground runs a GET, a JSON POST or no request, then passes the text through
 * processResult. onPostExecute, on the main thread, records the time and calls end on success or
 * calls error otherwise, then notifies the listener. Subclasses supply the URL, HTTP type, post
 * body, parsing and the end and error handlers.
 */
package com.braterix.wifi.sdk.lib.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.braterix.wifi.sdk.lib.util.LogUtil;
import com.braterix.wifi.sdk.lib.util.SPUtils;

import org.json.JSONException;

import www.yiba.com.analytics.http.HttpClient;
import www.yiba.com.analytics.http.HttpResult;
import www.yiba.com.analytics.http.ResponseType;
import www.yiba.com.analytics.http.ServerBase;

/**
 * 网络加载任务
 */
public abstract class BaseLoadTask extends AsyncTask {

    /**
     * 每次都需要执行
     */
    static final int FLAG_TASK_EVERY = 0;
    /**
     * 每天只执行一次
     */
    static final int FLAG_TASK_PER_DAY = 1;

    /**
     * Runs when at least 30 minutes have passed since the last success.
     */
    static final int FLAG_TASK_MINUTE_30 = 2;

    /**
     * Runs when at least an hour has passed since the last success.
     */
    static final int FLAG_TASK_HOUR = 3;

    /**
     * Set on the worker thread in doInBackground and read in onPostExecute. It reflects only the
     * transport result, not whether the content is valid.
     */
    private boolean isLoadSuccess = false;


    private LoadTaskListener loadTaskListener;

    protected Context context;

    private int flagTask = FLAG_TASK_EVERY;

    BaseLoadTask(Context context, int flagTask) {
        this.context = context;
        this.flagTask = flagTask;
    }

    /**
     * 判断一次加载，是否需要真实执行
     */
    private boolean isExcute() {
        // Instances of one subclass share one timestamp. With no record the last time is 0, so the
        // gap is huge and the task runs. For example, with MINUTE_30, a last success at 10:00 and
        // a call at 10:20, the gap is 20 minutes, below 30, so it returns false. An unknown flag
        // returns false.
        String keyTrack = getClass().getSimpleName();
        long lastTime = (long) SPUtils.get(context, keyTrack, 0L);//上次执行的时间
        long currTime = System.currentTimeMillis();
        long gapTime = currTime - lastTime;//当前时间减去上次执行时间的差

        if (flagTask == FLAG_TASK_EVERY) {
            return true;
        } else if (flagTask == FLAG_TASK_PER_DAY) {
            // Compares calendar days, not a 24-hour gap. A never-run task has last time 0, which
            // is not today.
            return !DateUtils.isToday(lastTime);
        } else if (flagTask == FLAG_TASK_MINUTE_30) {
            long delayTime = 30 * 60 * 1000;
            return gapTime >= delayTime;
        } else if (flagTask == FLAG_TASK_HOUR) {
            long delayTime = 60 * 60 * 1000;
            return gapTime >= delayTime;
        }
        return false;

    }

    /**
     * 加载结果标识，并不判断结果业务逻辑是否正确！
     */
    private boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    private void setLoadSuccess(boolean isLoadSuccess) {
        this.isLoadSuccess = isLoadSuccess;
    }

    /**
     * 纪录标识
     */
    private void trackFlag() {
        // Called only after success, so failed loads are retried at the next start regardless of
        // flag.
        String keyTrack = getClass().getSimpleName();
        SPUtils.put(context, keyTrack, System.currentTimeMillis());
    }

    static final int HTTP_DO_GET = 0;
    static final int HTTP_DO_POST = 1;
    static final int NONE_DO_HTTP = 2;


    @Override
    protected final Object doInBackground(Object[] params) {
        String result;

        // For a type other than GET or POST, httpResult stays null, and the resulting exception is
        // caught as a failure.
        if (getHttpType() != NONE_DO_HTTP) {
            try {

                HttpResult httpResult = null;
                if (getHttpType() == HTTP_DO_GET) {
                    httpResult = HttpClient.doGet(ServerBase.url(getURL()), null, false);
                } else if (getHttpType() == HTTP_DO_POST) {
                    httpResult = HttpClient.postJson(ServerBase.url(getURL()), getPostString(), null, false);
                }

                if (httpResult.getResponseType() == ResponseType.OK) {
                    result = httpResult.getBody();
                    setLoadSuccess(true);
                } else {
                    // On failure the result is the response type's string form. It still goes
                    // through processResult below.
                    result = "" + httpResult.getResponseType();
                    setLoadSuccess(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                setLoadSuccess(false);
                result = e.getMessage();
            }
        } else {
            setLoadSuccess(true);
            // 标识，不去判断结果是否真的为空
            result = "2";
        }

        // processResult sees success and error text alike. A null or empty return keeps the
        // original text.
        if (!TextUtils.isEmpty(result)) {
            String parseResult = processResult(result);
            if (!TextUtils.isEmpty(parseResult)) {
                result = parseResult;
            }
        }
        return result;
    }


    @Override
    protected final void onPostExecute(Object object) {
        if (isLoadSuccess()) {
            // The timestamp is stored before end runs.
            trackFlag();
            end((String) object);
        } else {
            error((String) object);
        }
        // The listener is told after end or error has run.
        if (this.loadTaskListener != null) {
            loadTaskListener.onLoadTaskFinish(this.getClass(), isLoadSuccess());
        }
    }

    /**
     * 实现页面加载状态判断
     */
    public final void setLoadTaskListener(LoadTaskListener loadTaskListener) {
        this.loadTaskListener = loadTaskListener;
    }

    /**
     * From Honeycomb on, the task runs on the shared thread pool so tasks can run in parallel. An
     * AsyncTask instance can run only once, so a second start that passes both checks throws.
     */
    public final void start() {

        if (isExcute()) {
            if (checkRunStatus()) {
                LogUtil.e("task real execute");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    execute();
                }
            }
        }

    }

    /**
     * Used only for POST tasks, where the default body is empty.
     */
    protected String getPostString() throws JSONException {
        return ("");
    }

    /**
     * 需要检测执行条件状态
     */
    protected boolean checkRunStatus() {
        return true;
    }

    /**
     * 加载结束，需要处理
     */
    abstract void end(String result);

    /**
     * 发生错误，需要处理
     */
    abstract void error(String errorMsg);

    /**
     * get:http请求  或者 post:http请求 或者 不是http任务
     *
     * @return 0:http请求 1：http请求 2:不是http任务
     */
    abstract int getHttpType();

    /**
     * 实现页面加载状态判断
     */
    public interface LoadTaskListener {
        void onLoadTaskFinish(Class loadTaskClazz, boolean isLoadSuccess);
    }

    abstract String getURL();

    /**
     * 解析数据，对结果做额外处理
     *
     * @return 处理后的结果，为空时沿用原结果
     */
    abstract String processResult(String result);

}
