/*
 * Carries one encoded audio frame as public fields the caller fills; native code reads every field
 * through its annotated getter, looked up by name and signature, so renaming a getter breaks that
 * lookup. Unset fields arrive as 0 or null.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKAudioEncodedFrame {
    public int payloadType;
    public byte[] data;
    public long timeStampUs;
    public int sampleRate;
    public int channels;
    public int samplesPerChannel;
    /**
     * encodedLen and data are read separately and nothing here keeps them consistent, so both must
     * be set.
     */
    public int encodedLen;
    public int encodedTimestamp;
    public int rmsLevel;

    @CalledByNative public int getPayloadType() { return payloadType; }
    @CalledByNative public byte[] getData() { return data; }
    @CalledByNative public long getTimeStampUs() { return timeStampUs; }
    @CalledByNative public int getSampleRate() { return sampleRate; }
    @CalledByNative public int getChannels() { return channels; }
    @CalledByNative public int getSamplesPerChannel() { return samplesPerChannel; }
    @CalledByNative public int getEncodedLen() { return encodedLen; }
    @CalledByNative public int getEncodedTimestamp() { return encodedTimestamp; }
    @CalledByNative public int getRmsLevel() { return rmsLevel; }
}
