/*
 * Holds the outcome of a pre-call network probe: a state, the round-trip time, and one report each
 * for the uplink and the downlink. toString prints the nested reports through their own toString,
 * and a report that is not set prints as null.
 */
package com.netease.lava.nertc.sdk;

/**
 * 通话前网络质量探测结果。
 */
public class LastmileProbeResult {
    /** 探测结果状态 */
    public short state;
    /** 往返时延，单位毫秒 */
    public int rtt;
    /** 上行网络质量报告 */
    public LastmileProbeOneWayResult uplinkReport;
    /** 下行网络质量报告 */
    public LastmileProbeOneWayResult downlinkReport;

    /**
     * 单向网络质量探测结果。
     */
    public static class LastmileProbeOneWayResult {
        /** 丢包率 */
        public int packetLossRate;
        /** 网络抖动，单位毫秒 */
        public int jitter;
        /** 可用带宽估算，单位 bps */
        public int availableBandwidth;

        @Override
        public String toString() {
            return "{packetLossRate=" + packetLossRate + ", jitter=" + jitter
                    + ", availableBandwidth=" + availableBandwidth + '}';
        }
    }

    @Override
    public String toString() {
        return "LastmileProbeResult{state=" + state + ", rtt=" + rtt + ", uplinkReport=" + uplinkReport
                + ", downlinkReport=" + downlinkReport + '}';
    }
}
