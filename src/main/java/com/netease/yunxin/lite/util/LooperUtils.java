/*
 * Stops the thread behind a Handler by ending its looper's loop.
 */
package com.netease.yunxin.lite.util;

import android.os.Handler;

public class LooperUtils {

    /** Quits the handler's looper once the messages already due are handled; null is ignored. */
    public static void quitSafely(Handler handler) {
        if (handler != null) {
            handler.getLooper().quitSafely();
        }
    }
}
