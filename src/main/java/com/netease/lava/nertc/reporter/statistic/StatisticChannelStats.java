/*
 * Holds channel-wide byte counts, bit rates, round-trip times, loss and jitter figures as public
 * fields. StatisticBean keeps one instance, creates it on the first setChannelStats call and
 * overwrites every field on each later call.
 */
package com.netease.lava.nertc.reporter.statistic;

public class StatisticChannelStats {

    /**
     * Copied as is from the engine's channel stats, like every field here; no conversion is
     * applied.
     */
    public long totalDuration;

    public long txBytes;
    public long txAudioBytes;
    public long txVideoBytes;

    public long rxBytes;
    public long rxAudioBytes;
    public long rxVideoBytes;

    public int rxAudioKBitRate;
    public int rxVideoKBitRate;
    public int txAudioKBitRate;
    public int txVideoKBitRate;

    public long upRtt;
    public long downRtt;

    public int rxAudioPacketLossRate;
    public int rxVideoPacketLossRate;
    public long rxAudioPacketLossSum;
    public int rxVideoPacketLossSum;

    public int rxAudioJitter;
    public int rxVideoJitter;

    public int txVideoPacketLossRate;
    public int txAudioPacketLossRate;
    public int txVideoPacketLossSum;
    public int txAudioPacketLossSum;

    public int txVideoJitter;
    public int txAudioJitter;
}
