/*
 * Applies the same cancel-before-run pattern to tasks scheduled on a java.util.Timer. cancel sets
 * the flag and also cancels the TimerTask itself, and run skips action whenever the flag is set.
 */
package com.netease.lava.base.thread;

import com.netease.lava.api.Trace;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class TimerCancelableTask extends TimerTask {

    /**
     * This counter is separate from the one in CancelableTask, so ids in the two classes count up
     * independently.
     */
    private static final AtomicLong TASK_ID_GENERATOR = new AtomicLong(0);
    private final String taskId;
    private final AtomicBoolean cancel = new AtomicBoolean(false);

    public TimerCancelableTask(String customFlag) {
        taskId = "TimerCancelableTask" + "#" + customFlag + "#" + TASK_ID_GENERATOR.incrementAndGet();
    }

    @Override
    public void run() {
        if (cancel.get()) {
            Trace.w("TimerCancelableTask", taskId + " be canceled");
            return;
        }
        // Unlike CancelableTask, exceptions from action are not caught here and reach whatever
        // invoked run.
        action();
    }

    public abstract void action();

    @Override
    public boolean cancel() {
        cancel.set(true);
        return super.cancel();
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean isCanceled() {
        return cancel.get();
    }
}
