/*
 * Adapts LiteSDK audio-frame callbacks onto an NERtcAudioFrameObserver by relaying each frame,
 * plus any uid and channelId, unchanged to the matching observer method on the calling thread.
 */
package com.netease.lava.nertc.impl.audio;

import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.yunxin.lite.model.LiteSDKAudioFrame;
import com.netease.yunxin.lite.model.LiteSDKAudioFrameObserver;

public class NERtcAudioFrameObserverWrapper implements LiteSDKAudioFrameObserver {

    /**
     * Set once at construction and used by every callback without a null check.
     */
    private final NERtcAudioFrameObserver observer;

    public NERtcAudioFrameObserverWrapper(NERtcAudioFrameObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onRecordedFrame(LiteSDKAudioFrame frame) {
        observer.onRecordFrame(frame);
    }

    @Override
    public void onPlayoutFrame(LiteSDKAudioFrame frame) {
        observer.onPlaybackFrame(frame);
    }

    @Override
    public void onMixedAudioFrame(LiteSDKAudioFrame frame) {
        observer.onMixedAudioFrame(frame);
    }

    @Override
    public void onPlaybackAudioFrameBeforeMixing(long uid, LiteSDKAudioFrame frame, long channelId) {
        // The uid and channelId arguments keep their order and values, so per-user frames reach
        // the observer under the same identifiers.
        observer.onPlaybackAudioFrameBeforeMixingWithUserID(uid, frame, channelId);
    }

    @Override
    public void OnRecordedSubstreamFrame(LiteSDKAudioFrame frame) {
        observer.onRecordSubStreamAudioFrame(frame);
    }

    @Override
    public void OnPlaybackSubstreamFrameBeforeMixing(long uid, LiteSDKAudioFrame frame, long channelId) {
        observer.onPlaybackSubStreamAudioFrameBeforeMixingWithUserID(uid, frame, channelId);
    }
}
