package com.netease.lava.nertc.sdk.video;

/**
 * 订阅的远端视频流规格。
 */
public enum NERtcRemoteVideoStreamType {
    /** 大流 */
    kNERtcRemoteVideoStreamTypeHigh,
    /** 小流 */
    kNERtcRemoteVideoStreamTypeLow
}
