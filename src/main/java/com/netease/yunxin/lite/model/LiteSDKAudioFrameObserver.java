/*
 * Receives audio frames from native code, one method per point in the audio path: recorded,
 * playout, mixed, per-user before mixing, substream and play-streaming.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/**
 * native层获取到的音频数据回调给java层，接口类
 */
@Keep
public interface LiteSDKAudioFrameObserver {
    @CalledByNative
	void onRecordedFrame(LiteSDKAudioFrame frame);
    @CalledByNative
	void onPlayoutFrame(LiteSDKAudioFrame frame);
    @CalledByNative
    void onMixedAudioFrame(LiteSDKAudioFrame frame); // 全局混音
    @CalledByNative
    void onPlaybackAudioFrameBeforeMixing(long uid, LiteSDKAudioFrame frame, long channelID);

    /**
     * Native code finds these methods by exact name, so the capitalized On spelling must stay as
     * is.
     */
    @CalledByNative
    void OnRecordedSubstreamFrame(LiteSDKAudioFrame frame);
    @CalledByNative
    void OnPlaybackSubstreamFrameBeforeMixing(long uid, LiteSDKAudioFrame frame, long channelID);

    @CalledByNative
    void onPlaybackAudioFrameBeforeMixingForPlayStreaming(String url, LiteSDKAudioFrame frame);
}
