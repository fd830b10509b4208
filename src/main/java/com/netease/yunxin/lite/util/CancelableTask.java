/*
 * Re-exports the base cancelable task under this package; the constructor only forwards
 * customFlag.
 */
package com.netease.yunxin.lite.util;

/** A task that does nothing when it runs after cancel(). */
public abstract class CancelableTask extends com.netease.lava.base.thread.CancelableTask {

    public CancelableTask(String customFlag) {
        super(customFlag);
    }
}
