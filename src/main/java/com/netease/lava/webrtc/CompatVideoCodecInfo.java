/*
 * Holds one video codec's settings (encoder color formats, profile, level, key-frame timing,
 * dropped initial frames, bitrate-adjust values and decoder color format) plus a VendorCompat
 * holder. Every accessor reads or writes its field directly, with no checks. The static vendor
 * checks classify the device by matching the chipset string from Build.HARDWARE against regular
 * expressions.
 */
package com.netease.lava.webrtc;

import android.os.Build;

import java.util.Locale;

import javax.annotation.Nullable;

public class CompatVideoCodecInfo {
    @Nullable
    private String name;
    private int yuvColorFormat;
    private int surfaceColorFormat;
    private int profile;
    private int level;
    private int keyFrameIntervalSec;
    private int forceKeyFrameIntervalMs;
    private int initDropFrameCount;

    /**
     * Read once when the class loads; every vendor check below tests this cached value.
     */
    private static String hardware = Build.HARDWARE;
    @Nullable
    private String codecTypeName;
    private int decoderColorFormat;
    private int brAdjustSecond;
    private int enBrAdjuster;
    /**
     * Sets every int field to -1, so a getter returns -1 until its setter runs; name and
     * codecTypeName stay null.
     */
    public CompatVideoCodecInfo() {
        this.yuvColorFormat = -1;
        this.surfaceColorFormat = -1;
        this.profile = -1;
        this.level = -1;
        this.keyFrameIntervalSec = -1;
        this.forceKeyFrameIntervalMs = -1;
        this.initDropFrameCount = -1;
        this.decoderColorFormat = -1;
        this.brAdjustSecond = -1;
        this.enBrAdjuster = -1;
    }

    /**
     * Two vendor flags. setVideoTalk starts false and textureDelayTime starts at 2 (set by the
     * instance initializer below).
     */
    public static class VendorCompat {
        private boolean setVideoTalk;
        private int textureDelayTime;

        public boolean getMTKSetVideoTalk() {
            return this.setVideoTalk;
        }

        public int getTextureDelayTime() {
            return this.textureDelayTime;
        }

        public void setMTKSetVideoTalk(boolean setVideoTalk) {
            this.setVideoTalk = setVideoTalk;
        }

        public void setTextureDelayTime(int time) {
            this.textureDelayTime = time;
        }

        public String toString() {
            // Locale.CHINA fixes how %d is formatted; %s prints the boolean as "true" or "false".
            return String.format(Locale.CHINA, "SetVideoTalk = %s, textureDelayTime = %d", this.setVideoTalk, this.textureDelayTime);
        }

        {
            // Instance initializer, which runs before any constructor body, so every new
            // VendorCompat starts with textureDelayTime 2.
            this.textureDelayTime = 2;
        }
    }

    /**
     * Public and reassignable: each instance gets its own VendorCompat, but a caller may replace
     * it with null, so readers should check it.
     */
    @Nullable
    public CompatVideoCodecInfo.VendorCompat vendorCompat = new CompatVideoCodecInfo.VendorCompat();

    public void setCodecName(String name) {
        this.name = name;
    }

    @Nullable
    public String getCodecName() {
        return this.name;
    }

    public void setInitDropFrameCount(int initDropFrameCount) {
        this.initDropFrameCount = initDropFrameCount;
    }

    public int getInitDropFrameCount() {
        return initDropFrameCount;
    }

    public void setEnYUVColorFormat(int format) {
        this.yuvColorFormat = format;
    }

    public int getEnYUVColorFormat() {
        return this.yuvColorFormat;
    }

    public void setEnSurfaceColorFormat(int format) {
        this.surfaceColorFormat = format;
    }

    public int getEnSurfaceColorFormat() {
        return this.surfaceColorFormat;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public int getProfile() {
        return this.profile;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    public void setKeyFrameIntervalSec(int intervalSec) {
        this.keyFrameIntervalSec = intervalSec;
    }

    public int getKeyFrameIntervalSec() {
        return this.keyFrameIntervalSec;
    }

    public void setForceKeyFrameIntervalMs(int intervalMs) {
        this.forceKeyFrameIntervalMs = intervalMs;
    }

    public int getForceKeyFrameIntervalMs() {
        return this.forceKeyFrameIntervalMs;
    }

    public void setBrAdjustSecond(int value) {
        this.brAdjustSecond = value;
    }

    public int getBrAdjustSecond() {
        return this.brAdjustSecond;
    }

    public void setEnBrAdjuster(int adjuster) {
        this.enBrAdjuster = adjuster;
    }

    public int getEnBrAdjuster() {
        return this.enBrAdjuster;
    }

    public void setVideoCodecTypeName(String name) {
        this.codecTypeName = name;
    }

    @Nullable
    public String getVideoCodecTypeName() {
        return this.codecTypeName;
    }

    public void setDecoderColorFormat(int format) {
        this.decoderColorFormat = format;
    }

    public int getDecoderColorFormat() {
        return this.decoderColorFormat;
    }

    public static boolean isHardWareVendorQualcomm() {
        // String.matches must cover the whole string, so only a hardware value exactly equal to
        // "qcom" passes.
        return hardware.matches("qcom");
    }

    public static boolean isHardWareVendorHisi() {
        // For example, "kirin970" matches, and bare "kirin" matches too, since [0-9]* allows zero
        // digits.
        return hardware.matches("kirin[0-9]*");
    }

    public static boolean isHardWareVendorMediaTek() {
        // "mt6765" passes the first pattern and "m1" the second. Matching is case-sensitive, so
        // "MT6765" fails both.
        return hardware.matches("mt[0-9]*") || hardware.matches("m[0-9]*");
    }

    public static boolean isHardWareVendorSprd() {
        // "sp9863" matches, and so does plain "sp"; anything with letters after "sp" does not.
        return hardware.matches("sp[0-9]*");
    }
}
