package com.netease.lava.api.model;

/**
 * Video codec modes: default, software or hardware.
 */
public interface RTCVideoHWCodecMode {

    // 引擎自己根据设备能力决定是否用硬件编码
    int kVideoCodecDefault = 0;
    // 强制软件编码
    int kVideoCodecSW = 1;
    // 强制硬件编码，但是设备不支持的情况下，引擎会改回软件编码
    int kVideoCodecHW = 2;
};
