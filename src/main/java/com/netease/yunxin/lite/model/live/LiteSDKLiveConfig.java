/*
 * Collects a live stream task's audio settings and pass-through flag for native code, which reads
 * each one through its getter. Sample rate and codec profile default to 48000 and LC AAC.
 */
package com.netease.yunxin.lite.model.live;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/** Audio and pass-through settings of a live stream task. The enums reach native code as their values. */
@Keep
public class LiteSDKLiveConfig {
    public enum LiteSDKLiveStreamAudioSampleRate {
        LiteSDKLiveStreamAudioSampleRate32000(32000),
        LiteSDKLiveStreamAudioSampleRate44100(44100),
        LiteSDKLiveStreamAudioSampleRate48000(48000);

        /**
         * Sample rate in Hz, for example 44100 for LiteSDKLiveStreamAudioSampleRate44100;
         * getSampleRate returns it.
         */
        private final int value;

        LiteSDKLiveStreamAudioSampleRate(int value) {
            this.value = value;
        }
    }

    public enum LiteSDKLiveStreamAudioCodecProfile {
        LiteSDKLiveStreamAudioCodecProfileLCAAC(0),
        LiteSDKLiveStreamAudioCodecProfileHEAAC(1);

        /**
         * Fixed codes 0 and 1 rather than ordinals, so reordering the constants does not change
         * what native code receives.
         */
        private final int value;

        LiteSDKLiveStreamAudioCodecProfile(int value) {
            this.value = value;
        }
    }

    public boolean singleVideoPassThrough;
    public int audioBitrate;
    /**
     * If this is set to null, getSampleRate throws NullPointerException because it reads value
     * from the enum.
     */
    public LiteSDKLiveStreamAudioSampleRate sampleRate = LiteSDKLiveStreamAudioSampleRate.LiteSDKLiveStreamAudioSampleRate48000;
    public int channels;
    /**
     * The same holds here: a null profile makes getAudioCodecProfile throw.
     */
    public LiteSDKLiveStreamAudioCodecProfile audioCodecProfile = LiteSDKLiveStreamAudioCodecProfile.LiteSDKLiveStreamAudioCodecProfileLCAAC;
    public String interruptedPlaceImage;

    @CalledByNative public boolean isSingleVideoPassThrough() { return singleVideoPassThrough; }
    @CalledByNative public int getAudioBitrate() { return audioBitrate; }
    @CalledByNative public int getSampleRate() { return sampleRate.value; }
    @CalledByNative public int getChannels() { return channels; }
    @CalledByNative public int getAudioCodecProfile() { return audioCodecProfile.value; }
    @CalledByNative public String getInterruptedPlaceImage() { return interruptedPlaceImage; }
}
