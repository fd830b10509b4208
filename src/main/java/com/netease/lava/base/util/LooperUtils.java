/*
 * Looper shutdown helper. A null handler is ignored, and quitSafely drops messages scheduled for
 * later than now.
 */
package com.netease.lava.base.util;

import android.os.Handler;

public class LooperUtils {

    /** Quits the handler's looper after the messages already due have been handled. */
    public static void quitSafely(Handler handler) {
        if (handler == null) {
            return;
        }
        handler.getLooper().quitSafely();
    }
}
