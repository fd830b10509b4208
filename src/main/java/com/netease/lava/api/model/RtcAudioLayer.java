package com.netease.lava.api.model;

/**
 * kPlatformDefaultAudio and kAndroidJavaAudio share the value 2, so the two cannot be told apart
 * by value.
 */
public interface RtcAudioLayer {

    /** 平台默认 **/
    int kPlatformDefaultAudio = 2;
    /** Android 底层音频 **/
    int kAndroidOpenSLAudio = 1;
    /** Android Java 音频 **/
    int kAndroidJavaAudio = 2;
    /** Android Java 采集+底层渲染 **/
    int kAndroidJavaInputAndOpenSLESOutputAudio = 3;
    /** KTV、MOBILE_KTV 场景下激活的平台默认音频 **/
    int kAudioKTVDefault = 4;
}
