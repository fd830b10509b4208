package com.netease.lava.nertc.sdk.stats;

/**
 * Session-wide traffic and CPU figures, delivered through NERtcStatsObserver.onRtcStats.
 */
public class NERtcStats {
    public long txBytes;    //发送字节
    public long rxBytes;    //接收字节
    public int cpuAppUsage;    //应用CPU占用
    public int cpuTotalUsage;    //系统CPU占用

}
