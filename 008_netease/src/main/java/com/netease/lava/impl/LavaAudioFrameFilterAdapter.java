/*
 * Bridges the engine's audio frame observer to an IAudioFrameFilter: each of the six callbacks
 * passes its frame, plus the user id and cid for per-user playback frames, unchanged to the filter
 * method of the same name. With a null filter, every callback does nothing.
 */
package com.netease.lava.impl;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.ILavaRTCAudioFrameObserver;
import com.netease.lava.api.model.RTCAudioFrame;

public class LavaAudioFrameFilterAdapter implements ILavaRTCAudioFrameObserver {
    /**
     * Set once at construction and may be null, which is why every callback checks it before
     * forwarding.
     */
    private final IAudioFrameFilter filter;

    /**
     * Package-private, so only code in com.netease.lava.impl can build the adapter around a
     * filter.
     */
    LavaAudioFrameFilterAdapter(IAudioFrameFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onAudioFrameDidRecord(RTCAudioFrame audioFrame) {
        if (filter != null) {
            filter.onAudioFrameDidRecord(audioFrame);
        }
    }

    @Override
    public void onSubAudioFrameDidRecord(RTCAudioFrame audioFrame) {
        if (filter != null) {
            filter.onSubAudioFrameDidRecord(audioFrame);
        }
    }


    @Override
    public void onAudioFrameWillPlayback(RTCAudioFrame audioFrame) {
        if (filter != null) {
            filter.onAudioFrameWillPlayback(audioFrame);
        }
    }

    /**
     * Per-user playback frames before mixing carry userId and cid straight through to the filter
     * with no lookup or change.
     */
    @Override
    public void onPlaybackAudioFrameBeforeMixing(long userId, RTCAudioFrame audioFrame, long cid) {
        if (filter != null) {
            filter.onPlaybackAudioFrameBeforeMixing(userId, audioFrame, cid);
        }
    }

    @Override
    public void onMixedAudioFrame(RTCAudioFrame audioFrame) {
        if (filter != null) {
            filter.onMixedAudioFrame(audioFrame);
        }
    }

    @Override
    public void onPlaybackSubAudioFrameBeforeMixing(long userId, RTCAudioFrame audioFrame, long cid) {
        if (filter != null) {
            filter.onPlaybackSubAudioFrameBeforeMixing(userId, audioFrame, cid);
        }
    }
}
