package com.netease.lava.api.model;

/**
 * Echo Cancellation
 */
public interface RTCAudioAecType {
    /**
     * Disable echo cancellation
     */
    int kAudioAecOff = 0;
    /**
     * Turn on echo cancellation with default parameters
     */
    int kAudioAecDefault = 1;
    /**
     * WebRTC AEC3 echo cancellation
     */
    int kAudioAEC3 = 2;
    /**
     * Mobile version of echo cancellation
     */
    int kAudioAECM = 3;
    /**
     * Normal echo cancellation
     */
    int kAudioAEC = 4;
    /**
     * System built-in echo cancellation
     */
    int kAudioAECBuiltIn = 5;
}
