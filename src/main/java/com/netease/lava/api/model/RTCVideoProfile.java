/*
 * Video quality levels numbered 0 to 4; kVideoProfileMAX is another name for 1080p, so it equals
 * 4.
 */
package com.netease.lava.api.model;

public interface RTCVideoProfile {
    int kVideoProfileLowest = 0;
    int kVideoProfileLow = 1;
    int kVideoProfileStandard = 2;
    /**
     * 1280*720
     */
    int kVideoProfileHD720P    = 3;
    /**
     * 1920*1080
     */
    int kVideoProfileHD1080p   = 4;

    int kVideoProfileMAX       = kVideoProfileHD1080p;
}
