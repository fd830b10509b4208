/*
 * Declares six callbacks, each handed an RTCAudioFrame at a recording, playback, per-user
 * pre-mixing or mixed stage; the two pre-mixing ones also receive a uid and a render time.
 */
package com.netease.lava.api;

import com.netease.lava.api.model.RTCAudioFrame;

public interface IAudioFrameFilter {
    void onAudioFrameDidRecord(RTCAudioFrame frame);
    void onSubAudioFrameDidRecord(RTCAudioFrame frame);
    void onAudioFrameWillPlayback(RTCAudioFrame frame);
    void onPlaybackAudioFrameBeforeMixing(long uid, RTCAudioFrame frame, long renderTimeMs);
    void onPlaybackSubAudioFrameBeforeMixing(long uid, RTCAudioFrame frame, long renderTimeMs);
    void onMixedAudioFrame(RTCAudioFrame frame);
}
