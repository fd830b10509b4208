/*
 * Describes cross-channel media relay. ChannelMediaRelayInfo holds the token, name and uid for one
 * destination channel and cannot be changed after construction. ChannelMediaRelayConfiguration
 * collects these destinations in a map keyed by channel name, so adding the same name twice keeps
 * only the last info given.
 */
package com.netease.lava.nertc.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 跨房间媒体流转发参数。
 */
public class NERtcMediaRelayParam {

    /**
     * 一个目标房间的信息。
     */
    public static class ChannelMediaRelayInfo {
        private final String channelToken;
        private final String channelName;
        private final long channelUid;

        /**
         * @param token       目标房间的 token
         * @param channelName 目标房间名
         * @param uid         在目标房间中使用的 uid
         */
        public ChannelMediaRelayInfo(String token, String channelName, long uid) {
            this.channelToken = token;
            this.channelName = channelName;
            this.channelUid = uid;
        }

        public String getChannelToken() {
            return channelToken;
        }

        public String getChannelName() {
            return channelName;
        }

        public long getChannelUid() {
            return channelUid;
        }

        /**
         * Leaves out the token, so logging this does not expose it.
         */
        @Override
        public String toString() {
            return "{channelName=" + channelName + ", uid=" + channelUid + '}';
        }
    }

    /**
     * 转发配置，按目标房间名保存各目标房间信息。
     */
    public static class ChannelMediaRelayConfiguration {
        /**
         * The key is the name passed to setDestChannelInfo, which is not checked against the name
         * inside the info.
         */
        private final Map<String, ChannelMediaRelayInfo> dstMediaInfo = new HashMap<>();

        /**
         * 设置一个目标房间，同名房间的信息被替换。
         */
        public void setDestChannelInfo(String channelName, ChannelMediaRelayInfo info) {
            dstMediaInfo.put(channelName, info);
        }

        /**
         * Returns the live map itself, so changes made through it alter this configuration.
         */
        public Map<String, ChannelMediaRelayInfo> getDstMediaInfo() {
            return dstMediaInfo;
        }

        @Override
        public String toString() {
            return "ChannelMediaRelayConfiguration{dstMediaInfo=" + dstMediaInfo + '}';
        }
    }
}
