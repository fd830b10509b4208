/*
 * VP8 encoding mode codes: 0 is off, 1 is dynamic and 2 is fixed.
 */
package com.netease.lava.api.model;

public interface RTCVP8Mode {
    int kRTCVP8ModeOff = 0;         //关闭VP8编码
    int kRTCVP8ModeOn = 1;          //开启VP8动态编码
    int kRTCVP8ModeForceOn = 2;     //开启VP8固定编码
}
