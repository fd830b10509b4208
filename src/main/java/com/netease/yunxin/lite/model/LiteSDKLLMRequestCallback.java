/*
 * Native code calls onLLMRequestResult with the task id, an int code and an error message.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/** Result of one requestLLM call. */
@Keep
public interface LiteSDKLLMRequestCallback {
    @CalledByNative
    void onLLMRequestResult(String taskId, int code, String errorMsg);
}
