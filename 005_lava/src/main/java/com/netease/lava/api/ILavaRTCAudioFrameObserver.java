/*
 * Interface native code calls with RTCAudioFrame samples: one callback after recording and one
 * before playback, each marked @CalledByNative.
 */
package com.netease.lava.api;

import com.netease.lava.api.model.RTCAudioFrame;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public interface ILavaRTCAudioFrameObserver {

    @Keep
    @CalledByNative
    void onAudioFrameDidRecord(RTCAudioFrame audioFrame);

    @Keep
    @CalledByNative
    void onAudioFrameWillPlayback(RTCAudioFrame audioFrame);
}
