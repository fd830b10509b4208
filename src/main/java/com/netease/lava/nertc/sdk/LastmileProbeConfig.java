/*
 * Options for a pre-call network probe. Both directions are probed by default, and both expected
 * bitrates start at 100000 bps, the lowest value of the documented range. Nothing here checks that
 * range.
 */
package com.netease.lava.nertc.sdk;

/**
 * 通话前网络质量探测配置。两个期望码率的取值范围为 [100000, 5000000] bps。
 */
public class LastmileProbeConfig {
    /** 是否探测上行网络 */
    public boolean probeUplink = true;
    /** 是否探测下行网络 */
    public boolean probeDownlink = true;
    /** 期望的上行最高码率，单位 bps */
    public int expectedUplinkBitrate = 100000;
    /** 期望的下行最高码率，单位 bps */
    public int expectedDownlinkBitrate = 100000;

    @Override
    public String toString() {
        return "LastmileProbeConfig{probeUplink=" + probeUplink + ", probeDownlink=" + probeDownlink
                + ", expectedUplinkBitrate=" + expectedUplinkBitrate
                + ", expectedDownlinkBitrate=" + expectedDownlinkBitrate + '}';
    }
}
