/*
 * Records the first packet received from a remote user for a media type and hands it to
 * PluginManager.reportEvent. The constructor is private, so the commit overloads are the only way
 * to build one. Each overload fills some of source id, stream type and timestamp and leaves the
 * rest null or zero. extraJson writes the fields that are set, and the time getters use the
 * timestamp when one is given.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstPacketRecvEvent extends AbsEvent {
    public static void commit(int mediaType, long remoteId, String sourceID, PluginManager pluginManager) {
        FirstPacketRecvEvent event = new FirstPacketRecvEvent(mediaType, remoteId, sourceID, null, 0);
        pluginManager.reportEvent(event);
    }

    /**
     * Only this overload sets ts; the others pass 0, so their events keep the base class time.
     */
    public static void commit(int mediaType, long remoteId, long ts, PluginManager pluginManager) {
        FirstPacketRecvEvent event = new FirstPacketRecvEvent(mediaType, remoteId, null, null, ts);
        pluginManager.reportEvent(event);
    }

    public static void commit(int mediaType, long remoteId, String sourceID, String streamType, PluginManager pluginManager) {
        FirstPacketRecvEvent event = new FirstPacketRecvEvent(mediaType, remoteId, sourceID, streamType, 0);
        pluginManager.reportEvent(event);
    }
    private int mediaType;
    private long remoteId;
    private String sourceID;
    private String streamType;
    private long ts;

    private FirstPacketRecvEvent(int mediaType, long remoteId, String sourceID, String streamType, long ts) {
        this.mediaType = mediaType;
        this.remoteId = remoteId;
        this.sourceID = sourceID;
        this.ts = ts;
        this.streamType = streamType;
    }

    public Class reportClass() {
        return CycleEventReporter.class;
    }

    public void extraJson(JSONObject content) throws JSONException {
        content.put("media_type", mediaType);
        content.put("pull_uid", remoteId);
        // A null or empty source id or stream type is left out of the payload rather than written
        // as a blank.
        if (!StringUtils.isEmpty(sourceID)) {
            content.put("source_id", sourceID);
        }
        if (!StringUtils.isEmpty(streamType)) {
            content.put("streamType", streamType);
        }
    }

    @Override
    public long getTime() {
        return ts > 0 ? ts : super.getTime();
    }

    @Override
    public long getTimeNS() {
        // ts is scaled by a million, so a ts of 1500 gives 1,500,000,000; a ts of zero or below
        // uses the base value instead.
        return ts > 0 ? ts * 1000 * 1000 : super.getTimeNS();
    }
}
