/*
 * Native code reads both ints through the getters; nothing here assigns them, so a new instance
 * reports 0 for each.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/** Video compatibility settings (encoder profile and preset); read by native code. */
@Keep
public class RTCVideoCompatParam {
    private int profile;
    private int preset;

    @CalledByNative
    public int getProfile() {
        return profile;
    }

    @CalledByNative
    public int getPreset() {
        return preset;
    }
}
