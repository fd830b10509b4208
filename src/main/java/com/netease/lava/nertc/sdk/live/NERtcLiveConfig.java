/*
 * Collects the audio and pass-through settings of a live stream task, with a 48000 Hz sample rate
 * and the LC-AAC profile by default. Each nested enum carries the number it stands for: the rate
 * in Hz, or the codec profile code. These numbers are read through sampleRate() and
 * codecProfile(), not through ordinals.
 */
package com.netease.lava.nertc.sdk.live;

/**
 * 推流的音频与透传配置。
 */
public class NERtcLiveConfig {
    /** 单路视频时是否透传 */
    public boolean singleVideoPassThrough;
    /** 音频码率，单位 kbps，0 表示默认 */
    public int audioBitrate;
    /** 音频采样率 */
    public NERtcLiveStreamAudioSampleRate sampleRate = NERtcLiveStreamAudioSampleRate.NERtcLiveStreamAudioSampleRate48000;
    /** 声道数，0 表示默认 */
    public int channels;
    /** 音频编码规格 */
    public NERtcLiveStreamAudioCodecProfile audioCodecProfile = NERtcLiveStreamAudioCodecProfile.NERtcLiveStreamAudioCodecProfileLCAAC;
    /** 断流时的占位图地址 */
    public String interruptedPlaceImage;

    /**
     * 推流音频采样率。
     */
    public enum NERtcLiveStreamAudioSampleRate {
        /**
         * The stored value is the rate in Hz itself, e.g. 44100 for the middle constant, so
         * sampleRate() needs no lookup.
         */
        NERtcLiveStreamAudioSampleRate32000(32000),
        NERtcLiveStreamAudioSampleRate44100(44100),
        NERtcLiveStreamAudioSampleRate48000(48000);

        private final int sampleRate;

        NERtcLiveStreamAudioSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        public int sampleRate() {
            return sampleRate;
        }
    }

    /**
     * 推流音频编码规格。
     */
    public enum NERtcLiveStreamAudioCodecProfile {
        /**
         * LC-AAC is code 0 and HE-AAC is code 1, matching declaration order.
         */
        NERtcLiveStreamAudioCodecProfileLCAAC(0),
        NERtcLiveStreamAudioCodecProfileHEAAC(1);

        private final int codecProfile;

        NERtcLiveStreamAudioCodecProfile(int codecProfile) {
            this.codecProfile = codecProfile;
        }

        public int codecProfile() {
            return codecProfile;
        }
    }
}
