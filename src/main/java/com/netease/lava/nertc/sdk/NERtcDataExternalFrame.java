package com.netease.lava.nertc.sdk;

/**
 * 通过数据通道发送的数据帧。dataSize 最大为 128000 字节。
 */
public class NERtcDataExternalFrame {
    /** 数据内容 */
    public byte[] externalData;
    /** 数据长度，单位字节 */
    public int dataSize;
}
