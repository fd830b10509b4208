package com.netease.lava.nertc.sdk.stats;

/**
 * 远端用户的音量信息。
 */
public class NERtcAudioVolumeInfo {
    /** 用户 id */
    public long uid;
    /** 主流音量 */
    public int volume;
    /** 辅流音量 */
    public int subStreamVolume;
}
