/*
 * Holds fixed service addresses, a reporting interval and a compatibility refresh interval as
 * static constants, plus two static getters that each return a fixed string; nothing here holds
 * state or is computed from input.
 */
package com.netease.lava.nertc.impl;

/**
 * The refresh interval is 6 × 60 × 60 × 1000 = 21,600,000 ms, computed in int arithmetic well
 * under the int limit and then widened to long; the reporting interval is 2,000 ms.
 */
public class Config {
    /**
     *服务器环境
     * @hide
     */
    public static final String SERVER_ENV="rel";
    /**
     * 频道服务器地址
     * @hide
     */
    public static final String CHANNEL_SERVER="https://nrtc.netease.im/nrtc/getChannelInfos.action";

    /**
     * 创建channel 服务器地址
     * @hide
     */
    public static final String CREATE_CHANNEL_SERVER = "https://nrtc.netease.im/nrtc/createChannel.action";

    /**
     * NTP 服务器地址
     * @hide
     */
    public static final String NTP_SERVER="https://nrtc.netease.im/nrtc/ntp.action";
    /**
     * 统计服务器地址
     * @hide
     */
    public static final String STATISTIC_SERVER = "https://statistic.live.126.net/statics/report/common/form";
    /**
     * 兼容配置服务
     * @hide
     */
    public static final String COMPAT_CONFIG_SERVER = "https://lbs.netease.im/cc/nrtc/v2";

    /**
     * 上报信息间隔
     * @hide
     */
    public static final long STATISTIC_INTERVAL_MS = 2000L;

    /**
     * 兼容信息刷新时间间隔6小时
     * @hide
     */
    public static final long COMPAT_REFRESH_INTERVAL_MS = 6 * 60 * 60 * 1000;


    /**
     *  房间服务
     */
    public static final String ROOM_SERVER = "https://roomserver.netease.im/v2/sdk/rooms";

    /**
     * SDK配置服务
     * @hide
     */
    public static final String SDK_CONFIG_SERVER = "https://nrtc.netease.im/nrtc/getSdkConfig.action";

    /**
     * 云代理服务
     * @hide
     */
    public static String getCloudProxyServer() {
        // Returns the same literal on every call.
        return "https://proxy.example/v1/g2/getCloudProxyInfo";
    }

    /**
     * 设备标识服务的应用 ID
     * @hide
     */
    public static String getGrowDeviceAppId() {
        return "nertc_grow_device";
    }
}
