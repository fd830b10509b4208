/*
 * Records the first packet received from a remote user, with the media type, the remote uid and an
 * optional source ID. One commit overload takes a source ID and sets the timestamp to 0. The other
 * takes an explicit timestamp in milliseconds and no source ID. getTime and getTimeNS use that
 * timestamp when it is positive, and otherwise defer to the base class.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首包接收事件
 */
public class FirstPacketRecvEvent extends AbsEvent {

    public static void commit(int mediaType, long remoteID, String sourceID) {
        // A timestamp of 0 makes both time getters fall back to the base class's time.
        PluginManager.reportEvent(new FirstPacketRecvEvent(mediaType, remoteID, sourceID, 0));
    }

    public static void commit(int mediaType, long remoteID, long timeMs) {
        PluginManager.reportEvent(new FirstPacketRecvEvent(mediaType, remoteID, null, timeMs));
    }

    private int mediaType; // 媒体类型
    private long remoteId;   // 远端uid
    private String sourceID;
    private long timestampMs;

    private FirstPacketRecvEvent(int mediaType, long remoteID, String sourceID, long timestampMs) {
        this.mediaType = mediaType;
        this.remoteId = remoteID;
        this.sourceID = sourceID;
        this.timestampMs = timestampMs;
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("media_type", mediaType);
        content.put("pull_uid", remoteId);
        if (!StringUtils.isEmpty(sourceID)) {
            content.put("source_id", sourceID);
        }
    }

    @Override
    public long getTime() {
        // A value of zero or less is treated as no timestamp given.
        return timestampMs > 0 ? timestampMs : super.getTime();
    }

    @Override
    public long getTimeNS() {
        // Converts milliseconds to nanoseconds by multiplying by one million, so 1500 ms becomes
        // 1,500,000,000 ns and the result matches getTime.
        return timestampMs > 0 ? timestampMs * 1000 * 1000 : super.getTimeNS();
    }
}
