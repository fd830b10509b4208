/*
 * Adapts an IAudioFrameFilter to the ILavaRTCAudioFrameObserver callbacks: each of the six
 * observer methods forwards its frame, plus the uid where given, to the filter method of the same
 * name. A null filter is accepted at construction and turns every callback into a no-op, so
 * callers need not check for it.
 */
package com.netease.lava.impl;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.ILavaRTCAudioFrameObserver;
import com.netease.lava.api.model.RTCAudioFrame;

public class LavaAudioFrameFilterAdapter implements ILavaRTCAudioFrameObserver {

    private final IAudioFrameFilter filter;

    /**
     * Package-private, so only code in com.netease.lava.impl can create an adapter; the filter is
     * fixed for the adapter's lifetime.
     */
    LavaAudioFrameFilterAdapter(IAudioFrameFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onAudioFrameDidRecord(RTCAudioFrame frame) {
        if (filter != null)
            filter.onAudioFrameDidRecord(frame);
    }

    @Override
    public void onAudioFrameWillPlayback(RTCAudioFrame frame) {
        if (filter != null)
            filter.onAudioFrameWillPlayback(frame);
    }

    @Override
    public void onPlaybackAudioFrameBeforeMixing(long uid, RTCAudioFrame frame) {
        if (filter != null)
            filter.onPlaybackAudioFrameBeforeMixing(uid, frame);
    }

    @Override
    public void onMixedAudioFrame(RTCAudioFrame frame) {
        if (filter != null)
            filter.onMixedAudioFrame(frame);
    }

    @Override
    public void onSubAudioFrameDidRecord(RTCAudioFrame frame) {
        if (filter != null)
            filter.onSubAudioFrameDidRecord(frame);
    }

    @Override
    public void onPlaybackSubAudioFrameBeforeMixing(long uid, RTCAudioFrame frame) {
        if (filter != null)
            filter.onPlaybackSubAudioFrameBeforeMixing(uid, frame);
    }
}
