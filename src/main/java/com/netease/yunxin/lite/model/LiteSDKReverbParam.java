/*
 * Six reverb settings as public floats: wet and dry gain, damping, room size, decay time and
 * pre-delay. Native code reads each through its annotated getter, nothing checks ranges here, and
 * unset values are 0.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKReverbParam {
    public float wetGain;
    public float dryGain;
    public float damping;
    public float roomSize;
    public float decayTime;
    public float preDelay;

    @CalledByNative public float getWetGain() { return wetGain; }
    @CalledByNative public float getDryGain() { return dryGain; }
    @CalledByNative public float getDamping() { return damping; }
    @CalledByNative public float getRoomSize() { return roomSize; }
    @CalledByNative public float getDecayTime() { return decayTime; }
    @CalledByNative public float getPreDelay() { return preDelay; }
}
