package com.netease.lava.nertc.sdk.stats;

import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;

/**
 * 本地一路音频流的发送统计。
 */
public class NERtcAudioLayerSendStats {
    /** 音频流类型 */
    public NERtcAudioStreamType streamType = NERtcAudioStreamType.kNERtcAudioStreamTypeMain;
    /** 发送码率，单位 kbps */
    public int kbps;
    /** 丢包率 */
    public int lossRate;
    /** 往返时延，单位毫秒 */
    public long rtt;
    /** 音量 */
    public int volume;
    /** 采集音量 */
    public int capVolume;
    /** 声道数 */
    public int numChannels;
    /** 发送采样率 */
    public int sentSampleRate;
}
