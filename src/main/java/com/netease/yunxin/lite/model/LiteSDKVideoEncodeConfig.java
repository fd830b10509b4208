/*
 * Video encoding settings that callers fill in and native code reads through one getter per field.
 * They cover size, frame rate and bitrate with their minimums, crop, degradation, mirror and
 * orientation modes, color format, preference and color-space range, plus two untyped objects,
 * intent and callback. Every int field starts at 0, so a field the caller never sets reaches
 * native code as 0.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKVideoEncodeConfig {
    public int width = 0;
    public int height = 0;
    public int frameRate = 0;
    public int minFrameRate = 0;
    public int bitrate = 0;
    public int minBitrate = 0;
    public int cropMode = 0;
    public int degradationPreference = 0;
    public int mirrorMode = 0;
    public int orientationMode = 0;
    public int colorFormat = 0;
    public int preference = 0;
    public int preferColorSpaceRange = 0;
    /**
     * Declared as Object, so the getters return whatever the caller stored, including null. Any
     * type checking is left to the reader of the value.
     */
    public Object intent;
    public Object callback;

    @CalledByNative
    public int getWidth() {
        return width;
    }

    @CalledByNative
    public int getHeight() {
        return height;
    }

    @CalledByNative
    public int getCropMode() {
        return cropMode;
    }

    @CalledByNative
    public int getDegradationPreference() {
        return degradationPreference;
    }

    @CalledByNative
    public int getFrameRate() {
        return frameRate;
    }

    @CalledByNative
    public int getMinFrameRate() {
        return minFrameRate;
    }

    @CalledByNative
    public int getBitrate() {
        return bitrate;
    }

    @CalledByNative
    public int getMinBitrate() {
        return minBitrate;
    }

    @CalledByNative
    public int getMirrorMode() {
        return mirrorMode;
    }

    @CalledByNative
    public int getOrientationMode() {
        return orientationMode;
    }

    @CalledByNative
    public int getColorFormat() {
        return colorFormat;
    }

    @CalledByNative
    public int getPreference() {
        return preference;
    }

    @CalledByNative
    public Object getIntent() {
        return intent;
    }

    @CalledByNative
    public Object getCallback() {
        return callback;
    }

    @CalledByNative
    public int getPreferColorSpaceRange() {
        return preferColorSpaceRange;
    }
}
