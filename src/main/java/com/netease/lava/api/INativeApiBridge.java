package com.netease.lava.api;

import com.netease.lava.api.model.NativeAPIEvent;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * Receives API events reported from native code through reportNativeApiEvent.
 */
public interface INativeApiBridge {

    /**
     * 上报 API 的调用事件
     * @param event API 事件
     */
    @Keep
    @CalledByNative
    void reportNativeApiEvent(NativeAPIEvent event);
}
