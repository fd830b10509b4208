/*
 * Holds the user ID, channel name and token for a push stream's room. The defaults of zero and
 * empty strings keep the fields non-null unless the full constructor receives nulls.
 */
package com.netease.lava.nertc.sdk.cdn;

/**
 * 推流对应房间的信息
 */
public class NERtcStreamingRoomInfo {
    //用户 ID
    public long uid;
    //频道名称
    public String channelName;
    //频道验证用的 token
    public String token;

    public NERtcStreamingRoomInfo(){
        uid = 0;
        channelName = "";
        token = "";
    }

    public NERtcStreamingRoomInfo(long uid, String channelName, String token) {
        this.uid = uid;
        this.channelName = channelName;
        this.token = token;
    }

    @Override
    public String toString() {
        // String concatenation renders a null channelName or token as the text null.
        return "NERtcStreamingRoomInfo{" +
                "uid=" + uid +
                ", channelName='" + channelName + '\'' +
                ", token='" + token + '\'' +
                '}';
    }

}
