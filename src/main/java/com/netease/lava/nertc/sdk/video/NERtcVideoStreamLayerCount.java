/*
 * Counts video stream layers from one to three, with intValue holding the count itself, one above
 * the ordinal.
 */
package com.netease.lava.nertc.sdk.video;

/**
 * 视频流层数。
 */
public enum NERtcVideoStreamLayerCount {
    kNERtcVideoStreamLayerCountOne(1),
    kNERtcVideoStreamLayerCountTwo(2),
    kNERtcVideoStreamLayerCountThree(3);

    public final int intValue;

    NERtcVideoStreamLayerCount(final int newValue) {
        intValue = newValue;
    }
}
