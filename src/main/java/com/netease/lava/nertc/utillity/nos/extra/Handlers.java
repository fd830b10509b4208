/*
 * Returns the Handler held by the shared upload thread object, looked up on each call.
 */
package com.netease.lava.nertc.utillity.nos.extra;

import android.os.Handler;

import com.netease.lava.nertc.impl.SharedThread;

public final class Handlers {

    public synchronized static Handler misc() {
        return SharedThread.getUpload().getHandler();
    }

}
