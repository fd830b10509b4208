/*
 * Network quality grades from 1, best, to 5, worst, with 0 for unknown and 6 for a lost
 * connection.
 */
package com.netease.lava.api.model;

public interface RTCLastmileQuality {

    /**
     * 未知
     */
    int QUALITY_UNKNOWN     = 0;

    /**
     * 最好
     */
    int QUALITY_EXCELLENT   = 1;

    /**
     * 较好
     */
    int QUALITY_GOOD        = 2;

    /**
     * 一般
     */
    int QUALITY_POOR        = 3;

    /**
     * 较差
     */
    int QUALITY_BAD         = 4;

    /**
     * 很差
     */
    int QUALITY_VBAD        = 5;

    /**
     * 网络中断
     */
    int QUALITY_DOWN        = 6;
}
