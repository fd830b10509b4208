/*
 * Plain value holder with one public field per reported audio device metric. Every field is 0
 * until it is filled, and nothing here checks ranges.
 */
package com.netease.lava.nertc.reporter.statistic;

/** Flat copy of the latest RTCEngineAudioDeviceStats of one side (record or play). */
public class StatisticAudioDeviceStats {
    public long timeSince;
    public int sampleRate;
    public int callbacks;
    public int samples;
    public int rate;
    public int rateInPercent;
    public int level;
    public int channels;
    public int delayMs;
    public int callbackIntervalTime;
    public int handlerTime;
    public int hwCallbacks;
    public int mixExpCnt;
}
