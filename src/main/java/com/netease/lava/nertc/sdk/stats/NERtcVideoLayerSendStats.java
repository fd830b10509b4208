package com.netease.lava.nertc.sdk.stats;

/**
 * 本地一路视频流的发送统计。
 */
public class NERtcVideoLayerSendStats {
    /** 流类型 */
    public int layerType;
    /** 编码宽度 */
    public int width;
    /** 编码高度 */
    public int height;
    /** 采集宽度 */
    public int capWidth;
    /** 采集高度 */
    public int capHeight;
    /** 采集帧率 */
    public int captureFrameRate;
    /** 渲染帧率 */
    public int renderFrameRate;
    /** 编码输出帧率 */
    public int encoderOutputFrameRate;
    /** 发送帧率 */
    public int sentFrameRate;
    /** 发送码率，单位 kbps */
    public int sendBitrate;
    /** 目标码率，单位 kbps */
    public int targetBitrate;
    /** 编码码率，单位 kbps */
    public int encoderBitrate;
    /** 编码器名称 */
    public String encoderName;
    /** 是否开启带宽丢帧策略 */
    public boolean dropBwStrategyEnabled;
}
