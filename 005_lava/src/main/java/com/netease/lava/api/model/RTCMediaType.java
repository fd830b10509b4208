/*
 * Integer codes for the two media kinds: audio 0, video 1.
 */
package com.netease.lava.api.model;

public interface RTCMediaType {
    /**
     * 音频
     */
    int kMediaTypeAudio = 0;
    /**
     * 视频
     */
    int kMediaTypeVideo = 1;
}
