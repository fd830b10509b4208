package com.netease.lava.nertc.sdk.stats;

/**
 * Session-wide traffic and CPU figures, delivered through NERtcStatsObserver.onRtcStats.
 */
public class NERtcStats {
    public long txBytes;    //发送字节
    public long rxBytes;    //接收字节
    public int cpuAppUsage;    //应用CPU占用
    public int cpuTotalUsage;    //系统CPU占用
    public int memoryAppUsageRatio;    //应用内存占比
    public int memoryTotalUsageRatio;    //系统内存占比
    public long memoryAppUsageInKBytes;    //应用内存占用（KB）
    public long totalDuration;    //通话时长（秒）
    public long txAudioBytes;    //发送音频字节
    public long txVideoBytes;    //发送视频字节
    public long rxAudioBytes;    //接收音频字节
    public long rxVideoBytes;    //接收视频字节
    public int txAudioKBitRate;    //音频发送码率（Kbps）
    public int rxAudioKBitRate;    //音频接收码率（Kbps）
    public int txVideoKBitRate;    //视频发送码率（Kbps）
    public int rxVideoKBitRate;    //视频接收码率（Kbps）
    public long upRtt;    //上行往返时延（ms）
    public long downRtt;    //下行往返时延（ms）
    public int txAudioPacketLossRate;    //音频发送丢包率
    public int txVideoPacketLossRate;    //视频发送丢包率
    public int txAudioPacketLossSum;    //音频发送丢包数
    public int txVideoPacketLossSum;    //视频发送丢包数
    public int txAudioJitter;    //音频发送抖动（ms）
    public int txVideoJitter;    //视频发送抖动（ms）
    public int rxAudioPacketLossRate;    //音频接收丢包率
    public int rxVideoPacketLossRate;    //视频接收丢包率
    public int rxAudioPacketLossSum;    //音频接收丢包数
    public int rxVideoPacketLossSum;    //视频接收丢包数
    public int rxAudioJitter;    //音频接收抖动（ms）
    public int rxVideoJitter;    //视频接收抖动（ms）

}
