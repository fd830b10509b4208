/*
 * Groups the record-side and play-side audio device stats; either side may be missing.
 */
package com.netease.lava.nertc.reporter.statistic;

/** Audio device module stats: the record side and the play side, each null until reported. */
public class StatisticAdm {
    public StatisticAudioDeviceStats recordAudioDeviceStats;
    public StatisticAudioDeviceStats playAudioDeviceStats;
}
