package com.netease.lava.nertc.sdk.audio;

/**
 * 外部输入的 PCM 音频帧。
 */
public class NERtcAudioExternalFrame {
    /** 音频数据 */
    public byte[] audioData;
    /** 每声道采样点数 */
    public int samplesPerChannel;
    /** 采样率 */
    public int sampleRate;
    /** 声道数 */
    public int numberOfChannels;
    /** 同步时间戳，单位毫秒 */
    public long syncTimestamp;
}
