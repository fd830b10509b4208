/*
 * Holds the integer codes and engine values the SDK shares with its engine: log levels, network
 * connection types and video dump types.
 */
package com.netease.lava.nertc.sdk;

/**
 * SDK 常量。
 */
public class NERtcConstants {

    /**
     * 日志等级，默认 {@link #WARNING}。
     */
    public static class LogLevel {
        /**
         * Numeric order runs from FATAL 0 to DEBUG 6, and OFF is the highest value, 7.
         */
        public static final int FATAL = 0;
        public static final int ERROR = 1;
        public static final int WARNING = 2;
        public static final int INFO = 3;
        public static final int DETAIL_INFO = 4;
        public static final int VERBOSE = 5;
        public static final int DEBUG = 6;
        public static final int OFF = 7;
    }

    /**
     * 网络连接类型。
     */
    public static class ConnectionType {
        /**
         * These codes differ from the netType codes that ChannelRequest sends: WIFI is 2 here but
         * netType 4 there.
         */
        public static final int CONNECTION_UNKNOWN = 0;
        public static final int CONNECTION_ETHERNET = 1;
        public static final int CONNECTION_WIFI = 2;
        public static final int CONNECTION_2G = 3;
        public static final int CONNECTION_3G = 4;
        public static final int CONNECTION_4G = 5;
        public static final int CONNECTION_5G = 6;
        public static final int CONNECTION_BLUETOOTH = 7;
        public static final int CONNECTION_NONE = 8;
    }

    /**
     * 视频 Dump 类型，value 为引擎使用的值。
     */
    public enum NERtcVideoDumpType {
        /**
         * Each constant carries the engine's value; pass getValue() rather than relying on
         * declaration order.
         */
        kNERtcVideoDumpTypeNone(0),
        kNERtcVideoDumpTypeCapture(1),
        kNERtcVideoDumpTypeEncode(2),
        kNERtcVideoDumpTypeDecode(3);

        private final int value;

        NERtcVideoDumpType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
