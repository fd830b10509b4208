/*
 * Stand-in for the Huawei Audio Kit SDK (com.huawei.multimedia.audiokit), a vendor kit that cannot
 * be had here. It keeps only the members this project calls and emulates a device whose kit
 * connects and supports karaoke (hardware ear-back): results are posted to the main looper as the
 * real kit reports its service connections. No audio is processed.
 */
package com.huawei.multimedia.audiokit.interfaces;

public interface IAudioKitCallback {

    /** 0: audio kit connected; 1000: karaoke feature connected; other values are failures. */
    void onResult(int resultType);
}
