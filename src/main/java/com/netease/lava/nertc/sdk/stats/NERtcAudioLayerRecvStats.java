package com.netease.lava.nertc.sdk.stats;

import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;

/**
 * 远端用户一路音频流的接收统计。
 */
public class NERtcAudioLayerRecvStats {
    /** 音频流类型 */
    public NERtcAudioStreamType streamType = NERtcAudioStreamType.kNERtcAudioStreamTypeMain;
    /** 接收码率，单位 kbps */
    public int kbps;
    /** 丢包率 */
    public int lossRate;
    /** 音量 */
    public int volume;
    /** 累计卡顿时长，单位毫秒 */
    public int totalFrozenTime;
    /** 平均卡顿率 */
    public int frozenRate;
    /** 端到端延迟，单位毫秒 */
    public int peerToPeerDelay;
    /** 音画同步时间差，单位毫秒 */
    public int avTimestampDiff;
}
