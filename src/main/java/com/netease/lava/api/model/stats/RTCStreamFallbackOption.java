package com.netease.lava.api.model.stats;

/**
 * These are plain int constants rather than an enum. Zero means no fallback.
 */
public interface RTCStreamFallbackOption {
     /** 0: No fallback. */
     int DISABLED = 0;

     /** 1: Fall back to the low-stream video. */
     int VIDEO_STREAM_LOW = 1;

     /** 2: Fall back to audio only. */
     int AUDIO_ONLY = 2;
}
