/*
 * Keeps one static list of load tasks shared by all callers. initTask cancels whatever is queued
 * and replaces it with three fresh tasks, and scheduleTask then starts them in the order they were
 * added. Calling scheduleTask before initTask, or after endSchedule, starts nothing because the
 * list is empty.
 */
package com.braterix.wifi.sdk.lib.task;

import android.content.Context;

import com.braterix.wifi.sdk.lib.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskScheduler {

    /**
     * Static, so queued tasks persist between calls and every caller works on the same list.
     */
    private static List<BaseLoadTask> taskList = new ArrayList<BaseLoadTask>();

    public static void addTask(BaseLoadTask task) {
        taskList.add(task);
    }

    public static void clearTask() {
        taskList.clear();
    }

    /**
     * Calls cancel(true) on each non-null task that is not yet cancelled, then drops every entry
     * so a later scheduleTask cannot restart them.
     */
    public static void endSchedule() {
        for (BaseLoadTask task : taskList) {
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }
        clearTask();
    }

    /**
     * The listener, when given, is attached only to the gift config task, so only that task
     * reports through it; all three tasks are built with the value 1.
     */
    public static void initTask(Context context, BaseLoadTask.LoadTaskListener loadTaskListener) {
        endSchedule();
        addTask(new CheckAppLoadTask(context, 1));
        BaseLoadTask giftConfigTask = new GiftConfigLoadTask(context, 1);
        addTask(giftConfigTask);
        addTask(new AdConfigLoadTask(context, 1));
        if (loadTaskListener != null) {
            giftConfigTask.setLoadTaskListener(loadTaskListener);
        }
    }

    public static void scheduleTask() {
        for (BaseLoadTask task : taskList) {
            if (task != null) {
                task.start();
                LogUtil.e("TaskScheduler is start");
            }
        }
    }
}
