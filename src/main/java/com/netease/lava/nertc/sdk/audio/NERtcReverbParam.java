package com.netease.lava.nertc.sdk.audio;

/**
 * 本地人声混响参数。
 */
public class NERtcReverbParam {
    /** 湿信号增益 */
    public float wetGain;
    /** 干信号增益 */
    public float dryGain;
    /** 混响阻尼 */
    public float damping;
    /** 房间大小 */
    public float roomSize;
    /** 衰减时间，单位秒 */
    public float decayTime;
    /** 预延迟，单位秒 */
    public float preDelay;
}
