/*
 * Wraps work in a Runnable that can be flagged as cancelled before it runs. Once cancel has been
 * called, run skips action and only logs a warning. Any exception that action throws is logged
 * with its stack trace rather than propagated.
 */
package com.netease.lava.base.thread;

import android.util.Log;

import com.netease.lava.api.Trace;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class CancelableTask implements Runnable {

    private static final String TAG = "CancelableTask";
    private static final AtomicLong TASK_ID_GENERATOR = new AtomicLong(0);
    private final String taskId;
    private AtomicBoolean cancel = new AtomicBoolean(false);

    public CancelableTask(String customFlag) {
        // Ids look like CancelableTask#flag#n, where n comes from a counter shared by all
        // instances, so the first task built with flag io gets CancelableTask#io#1.
        taskId = TAG + "#" + customFlag + "#" + TASK_ID_GENERATOR.incrementAndGet();
    }

    @Override
    public void run() {
        if (cancel.get()) {
            Trace.w(TAG, taskId + " be canceled");
            return;
        }
        try {
            action();
        } catch (Exception e) {
            Trace.e(TAG, "taskId: " + taskId + ", cancel: " + cancel + " , exception: " + Log.getStackTraceString(e));
        }

    }

    public void cancel() {
        cancel.set(true);
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean isCanceled() {
        return cancel.get();
    }

    public abstract void action();
}
