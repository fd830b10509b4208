/*
 * Carries video encoder and capture settings: output size, frame rates, bitrates, profile,
 * degradation choice, simulcast and sub-stream preference, mirror, orientation and crop modes, and
 * capture size and extra rotation. Values go in through plain setters and come out through
 * getters, most of which are marked @Keep and @CalledByNative; getProfile and setProfile carry
 * neither mark. None of the setters validates or clamps its argument, and toString renders all
 * sixteen fields.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public class RTCVideoEncoderConfigure {

    private int profile;//defaultProfile 0, baseProfile 1,mainProfile 2
    /**
     * Width and height have no initializer, so they are 0 until setWidth and setHeight run.
     */
    private int width;
    private int height;
    /**
     * Frame rate starts at 30, while the minimum frame rate and both bitrates start at 0.
     */
    private int framerate = 30;
    private int minFrameRate = 0;
    private int bitrate = 0;
    private int minBitrate = 0;
    private int degradation = 3;//DegradationMaintainFramerate 0,DegradationMaintainQuality 1,DegradationBalanced 2
    /**
     * Simulcast is on by default and stays on unless setSimulcast(false) is called.
     */
    private boolean simulcast = true;
    private int subPrefer = 0;//0 basic 1extend
    /**
     * These three mode fields are public, so code can write them directly without going through
     * setMirrorMode, setOrientationMode or setVideoCropMode; all three default to 0.
     */
    public int mirrorMode = 0;//0 禁用 ， 1启用
    public int orientationMode = 0;//0 portrait，1 landscape
    public int cropMode = 0;

    /**
     * Capture size and extra rotation default to 0 and are kept apart from the encoded width and
     * height, so the two sizes can hold different values.
     */
    private int captureWidth = 0;
    private int captureHeight = 0;
    private int captureExtraRotation = 0;

    @Keep
    @CalledByNative
    public int getWidth() {
        return this.width;
    }

    @Keep
    @CalledByNative
    public int getHeight() {
        return this.height;
    }

    @Keep
    @CalledByNative
    public int getFramerate() {
        return this.framerate;
    }

    @Keep
    @CalledByNative
    public int getMinFrameRate() {
        return this.minFrameRate;
    }

    @Keep
    @CalledByNative
    public int getBitrate() {
        return bitrate;
    }

    @Keep
    @CalledByNative
    public int getMinBitrate() {
        return minBitrate;
    }

    @Keep
    @CalledByNative
    public int getDegradation() {
        return degradation;
    }

    @Keep
    @CalledByNative
    public boolean isSimulcast() {
        return simulcast;
    }

    @Keep
    @CalledByNative
    public int getSubPrefer() { return subPrefer; }

    @Keep
    @CalledByNative
    public int getMirrorMode() {
        return mirrorMode;
    }

    @Keep
    @CalledByNative
    public int getOrientationMode() {
        return orientationMode;
    }

    @Keep
    @CalledByNative
    public int getCropMode() {
        return cropMode;
    }

    @Keep
    @CalledByNative
    public int getCaptureWidth() {
        return captureWidth;
    }

    @Keep
    @CalledByNative
    public int getCaptureHeight() {
        return captureHeight;
    }

    @Keep
    @CalledByNative
    public int getCaptureExtraRotation() {
        return captureExtraRotation;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    public void setMinFrameRate(int minFrameRate) {
        this.minFrameRate = minFrameRate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setMinBitrate(int minBitrate) {
        this.minBitrate = minBitrate;
    }

    public void setDegradation(int degradation) {
        this.degradation = degradation;
    }

    public void setSimulcast(boolean simulcast) {
        this.simulcast = simulcast;
    }

    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public void setSubPrefer(int subPrefer) {
        this.subPrefer = subPrefer;
    }

    public void setMirrorMode(int mirror) {
        this.mirrorMode = mirror;
    }

    public void setOrientationMode(int orientationMode) {
        this.orientationMode = orientationMode;
    }

    /**
     * Named setVideoCropMode rather than setCropMode, yet it writes the same cropMode field that
     * getCropMode returns.
     */
    public void setVideoCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public void setCaptureWidth(int captureWidth) {
        this.captureWidth = captureWidth;
    }

    public void setCaptureHeight(int captureHeight) {
        this.captureHeight = captureHeight;
    }

    /**
     * Stores the value as given; nothing limits it to multiples of 90 or to any range.
     */
    public void setCaptureExtraRotation(int rotation) {
        this.captureExtraRotation = rotation;
    }

    @Override
    public String toString() {
        // The last entry is labelled captureExtraRotate, not captureExtraRotation, so searches
        // over logged output need that key.
        return "RTCVideoEncoderConfigure{" +
                "profile=" + profile +
                ", width=" + width +
                ", height=" + height +
                ", framerate=" + framerate +
                ", minFrameRate=" + minFrameRate +
                ", bitrate=" + bitrate +
                ", minBitrate=" + minBitrate +
                ", degradation=" + degradation +
                ", simulcast=" + simulcast +
                ", subPrefer=" + subPrefer +
                ", mirrorMode=" + mirrorMode +
                ", orientationMode=" + orientationMode +
                ", cropMode=" + cropMode +
                ", captureWidth=" + captureWidth +
                ", captureHeight=" + captureHeight +
                ", captureExtraRotate=" + captureExtraRotation +
                '}';
    }
}
