/*
 * Holds receive statistics for one remote video layer; layerType is a plain int, not the
 * NERtcVideoStreamType enum used elsewhere.
 */
package com.netease.lava.nertc.sdk.stats;

/**
 * 远端用户一路视频流的接收统计。
 */
public class NERtcVideoLayerRecvStats {
    /** 流类型 */
    public int layerType;
    /**
     * Resolution of the received layer.
     */
    public int width;
    public int height;
    /** 接收码率，单位 kbps */
    public int receivedBitrate;
    /** 接收帧率 */
    public int fps;
    /** 丢包率 */
    public int packetLossRate;
    /** 解码输出帧率 */
    public int decoderOutputFrameRate;
    /** 渲染帧率 */
    public int rendererOutputFrameRate;
    /** 累计卡顿时长，单位毫秒 */
    public int totalFrozenTime;
    /** 平均卡顿率 */
    public int frozenRate;
    /** 解码器名称 */
    public String decoderName;
    /** 端到端延迟，单位毫秒 */
    public int peerToPeerDelay;
}
