package com.netease.lava.nertc.sdk.stats;

/**
 * 用户的网络质量。
 */
public class NERtcNetworkQualityInfo {
    /** 用户 id */
    public long userId;
    /** 上行网络质量 */
    public int upStatus;
    /** 下行网络质量 */
    public int downStatus;
}
