/*
 * Carries the arguments of one request: task id, media content, URL, text and an interrupt mode.
 * Callers set them on public fields, and native code reads them through the getters.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKRequestLLMParams {
    public String taskId;
    public String mediaContent;
    public String url;
    public String text;
    public int interruptMode;

    @CalledByNative
    public String getTaskId() {
        return taskId;
    }

    @CalledByNative
    public String getMediaContent() {
        return mediaContent;
    }

    @CalledByNative
    public String getUrl() {
        return url;
    }

    @CalledByNative
    public String getText() {
        return text;
    }

    @CalledByNative
    public int getInterruptMode() {
        return interruptMode;
    }
}
