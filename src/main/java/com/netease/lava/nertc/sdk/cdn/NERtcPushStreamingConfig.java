/*
 * Pairs a push-stream URL with its room info. The no-argument constructor fills both with non-null
 * defaults; the two-argument one stores whatever it is given, nulls included.
 */
package com.netease.lava.nertc.sdk.cdn;

/**
 * 推流配置
 */
public class NERtcPushStreamingConfig {
    //推流地址
    public String streamingUrl;
    //推流对应的房间信息
    public NERtcStreamingRoomInfo streamingRoomInfo;

    public NERtcPushStreamingConfig() {
        streamingUrl = "";
        streamingRoomInfo = new NERtcStreamingRoomInfo();
    }

    public NERtcPushStreamingConfig(String streamingUrl, NERtcStreamingRoomInfo streamingRoomInfo) {
        this.streamingUrl = streamingUrl;
        this.streamingRoomInfo = streamingRoomInfo;
    }

    @Override
    public String toString() {
        // Nests the room info's own toString output; a null room info prints as null.
        return "NERtcPushStreamingConfig{" +
                "streamingUrl='" + streamingUrl + '\'' +
                ", streamingRoomInfo=" + streamingRoomInfo +
                '}';
    }

}
