package com.netease.lava.api.model;

/**
 * Plain int codes. kMediaTypeUnknown sits at 100, well apart from the 0 to 5 range.
 */
public interface RTCMediaType {
    // audio
    int kMediaTypeAudio = 0;
    // video
    int kMediaTypeVideo = 1;
    // screen
    int kMediaTypeScreenShare = 2;
    // external video
    int kMediaTypeExternalVideo = 3;
    // sub video
    int kMediaTypeSubVideo = 4;
    // sub audio
    int kMediaTypeSubAudio = 5;
    // unknown
    int kMediaTypeUnknown = 100;
}
