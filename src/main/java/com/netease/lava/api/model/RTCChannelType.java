/*
 * Channel type codes: default is 0 and one-to-one is 1.
 */
package com.netease.lava.api.model;

public interface RTCChannelType {
    /**
     * 默认通道
     */
    int CHANNEL_TYPE_DEFAULT = 0;

    /**
     * 1V1 通道
     */
    int CHANNEL_TYPE_1V1 = 1;
}
