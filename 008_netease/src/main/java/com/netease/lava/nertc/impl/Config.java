/*
 * Supplies the server URLs and timing intervals the client uses, choosing between a development
 * set and a release set by one static flag. Every getter reads the flag when it is called, so
 * enableDevEnv only affects calls made after it. The array getters build a new array on each call,
 * so a caller that changes its copy does not change what later callers receive.
 */
package com.netease.lava.nertc.impl;

public class Config {

    /**
     * Defaults to false, so the release values are returned unless enableDevEnv(true) is called.
     */
    private static boolean isDevEnv = false;

    public static void enableDevEnv(boolean enable) {
        isDevEnv = enable;
    }

    public static final String getServerEnv() {
        // Returns one of two tags, "dev" or "rel", matching the endpoint set in use.
        return isDevEnv ? "dev" : "rel";
    }

    /**
     * Returns two URLs for either setting, in the order written.
     */
    public static final String[] getLBSServer() {
        if (isDevEnv) {
            return new String[]{
                    "https://lbs-qa.example/api/v1/domains",
                    "https://sentry-qa.example/api/v1/domains",
            };
        } else {
            return new String[]{
                    "https://lbs.example/api/v1/domains",
                    "https://lbs-backup.example/api/v1/domains",
            };
        }
    }

    /**
     * Returns three URLs for either setting; only the release list skips the proxy path segment.
     */
    public static final String[] getChannelServer() {
        if (isDevEnv) {
            return new String[]{
                    "https://webtest.example/nrtcproxy/nrtc/getChannelInfos.action",
                    "https://imtest.example/nrtcproxy/nrtc/getChannelInfos.action",
                    "https://quictest.example/nrtcproxy/nrtc/getChannelInfos.action",
            };
        } else {
            return new String[]{
                    "https://gateway.example/nrtc/getChannelInfos.action",
                    "https://gateway-backup.example/nrtc/getChannelInfos.action",
                    "https://gateway-cloud.example/nrtc/getChannelInfos.action",
            };
        }
    }

    public static final String getCreateChannelServer() {
        return isDevEnv
                ? "https://webtest.example/nrtcproxy/nrtc/createChannel.action"
                : "https://gateway.example/nrtc/createChannel.action";
    }

    public static final String getStatisticServer() {
        // Both branches hold the same URL, so the flag has no effect on this getter.
        return isDevEnv ? "https://statistic.example/statics/report/common/form"
                : "https://statistic.example/statics/report/common/form";
    }

    public static final String getCompatConfigServer() {
        return isDevEnv ? "https://webtest.example/lbs/cc/nrtc/v2"
                : "https://compat.example/cc/nrtc/v2";
    }

    public static final long getStatisticIntervalMS() {
        // Reporting runs twice as often in development: 1000 ms against 2000 ms.
        return isDevEnv ? 1000 : 2000;
    }

    /**
     * Development refreshes every 60,000 ms (one minute); release uses 1000*60*60*6 = 21,600,000
     * ms, which fits in int before widening to long.
     */
    public static final long getCompatRefreshIntervalMS() {
        // default 6 hour
        return isDevEnv ? 60 * 1000 : 1000 * 60 * 60 * 6;
    }

    public static final String[] getRoomServer() {
        if (isDevEnv) {
            return new String[]{
                    "https://roomserver-test.example/v2/sdk/rooms",
                    "https://roomserver-qa.example/v2/sdk/rooms",
                    "https://quictest.example/v2/sdk/rooms",
            };
        } else {
            return new String[]{
                    "https://roomserver.example/v2/sdk/rooms",
                    "https://roomserver-backup.example/v2/sdk/rooms",
                    "https://roomserver-cloud.example/v2/sdk/rooms",
            };
        }
    }

    public static final String getCloudProxyServer() {
        return isDevEnv ? "https://proxy-qa.example/v1/g2/getCloudProxyInfo"
                : "https://proxy.example/v1/g2/getCloudProxyInfo";
    }
}
