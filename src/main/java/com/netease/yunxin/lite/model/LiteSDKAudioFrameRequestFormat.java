/*
 * Public fields describing a requested audio frame format, read by native code through the
 * annotated getters; unset values reach it as 0 or false.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/** reset is set when no format is given. */
@Keep
public class LiteSDKAudioFrameRequestFormat {
    public int channels;
    public int sampleRate;
    public int mode;
    public boolean reset;

    @CalledByNative public int getChannels() { return channels; }
    @CalledByNative public int getSampleRate() { return sampleRate; }
    @CalledByNative public int getMode() { return mode; }
    @CalledByNative public boolean isReset() { return reset; }
}
