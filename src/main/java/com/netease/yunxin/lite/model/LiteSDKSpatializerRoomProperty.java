/*
 * Room settings for the spatializer: capacity and material as ints, and reflection scalar plus
 * reverb gain, time and brightness as floats. Native code reads each through its annotated getter;
 * unset fields are 0 and no range is checked.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKSpatializerRoomProperty {
    public int roomCapacity;
    public int material;
    public float reflectionScalar;
    public float reverbGain;
    public float reverbTime;
    public float reverbBrightness;

    @CalledByNative public int getRoomCapacity() { return roomCapacity; }
    @CalledByNative public int getMaterial() { return material; }
    @CalledByNative public float getReflectionScalar() { return reflectionScalar; }
    @CalledByNative public float getReverbGain() { return reverbGain; }
    @CalledByNative public float getReverbTime() { return reverbTime; }
    @CalledByNative public float getReverbBrightness() { return reverbBrightness; }
}
