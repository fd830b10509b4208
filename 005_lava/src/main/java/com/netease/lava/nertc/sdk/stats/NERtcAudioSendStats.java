package com.netease.lava.nertc.sdk.stats;

/**
 * Local audio send figures, delivered through NERtcStatsObserver.onLocalAudioStats.
 */
public class NERtcAudioSendStats {
    public int kbps;
    public int volume;
    public float lossRate;
    public long rtt;
}
