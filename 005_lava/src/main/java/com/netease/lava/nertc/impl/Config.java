/*
 * Holds fixed service endpoints, an environment tag and two timing values as compile-time
 * constants for the rest of the SDK to read.
 */
package com.netease.lava.nertc.impl;

public class Config {

    public static final String SERVER_ENV = "rel";

    public static final String CHANNEL_SERVER = "https://channel.example/nrtc/getChannelInfos.action";

    public static final String CREATE_CHANNEL_SERVER = "https://channel.example/nrtc/createChannel.action";

    public static final String GET_NOS_TOKEN_SERVER = "https://statistic.example/sdklog/getToken";

    public static final String STATISTIC_SERVER = "http://statistic.example/statics/report/common/form";

    public static final String COMPAT_CONFIG_SERVER = "https://lbs.example/cc/nrtc/v2";

    public static final long STATISTIC_INTERVAL_MS = 2000;

    /**
     * 24 * 60 * 60 * 1000 milliseconds is 86,400,000, one day; the long suffix on the last factor
     * makes the final product a long.
     */
    public static final long COMPAT_REFRESH_INTERVAL_MS = 24 * 60 * 60 * 1000L;
}
