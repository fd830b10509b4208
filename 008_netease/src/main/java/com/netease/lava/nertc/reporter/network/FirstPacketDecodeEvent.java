/*
 * Wraps one report about a remote user's first decoded packet and hands it to the plugin manager
 * through one of three static commit overloads. The overloads differ only in which optional
 * strings they supply; any not supplied are passed as null. The private constructor stores every
 * value, getTime returns the caller's timestamp, and extraJson writes the fields into the JSON
 * content under fixed keys. The two optional strings are written only when present.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstPacketDecodeEvent extends AbsEvent {
    private int mediaType;
    private long timeMs;
    private long remoteId;
    private String sourceId;
    private final long elapsedTime;
    private boolean autoSub;

    private String streamType;

    /**
     * Passes null for both sourceId and streamType, so extraJson writes neither the source_id key
     * nor the streamType key.
     */
    public static void commit(int mediaType, long ts, long remoteId, long elapsed, boolean autoSub, PluginManager pluginManager) {
        pluginManager.reportEvent(new FirstPacketDecodeEvent(mediaType, ts, remoteId, null, null, elapsed, autoSub));
    }

    /**
     * Passes null only for streamType, so the payload can carry source_id but never streamType.
     */
    public static void commit(int mediaType, long ts, long remoteId, String sourceId, long elapsed, boolean autoSub, PluginManager pluginManager) {
        pluginManager.reportEvent(new FirstPacketDecodeEvent(mediaType, ts, remoteId, sourceId, null, elapsed, autoSub));
    }

    public static void commit(int mediaType, long ts, long remoteId, String sourceId, String streamType, long elapsed, boolean autoSub, PluginManager pluginManager) {
        pluginManager.reportEvent(new FirstPacketDecodeEvent(mediaType, ts, remoteId, sourceId, streamType, elapsed, autoSub));
    }

    private FirstPacketDecodeEvent(int mediaType, long ts, long remoteId, String sourceId, String streamType, long elapsed, boolean autoSub) {
        this.mediaType = mediaType;
        this.timeMs = ts;
        this.remoteId = remoteId;
        this.sourceId = sourceId;
        this.streamType = streamType;
        this.elapsedTime = elapsed;
        this.autoSub = autoSub;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public Class reportClass() {
        // Routes this event to CycleEventReporter, as every event class in this package does.
        return CycleEventReporter.class;
    }

    @Override
    public long getTime() {
        // The event's time is the ts passed to commit, so a caller that passes a stale or zero
        // value stamps the report with it.
        return timeMs;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("media_type", mediaType);
        content.put("pull_uid", remoteId);
        // The key is written only when StringUtils.isEmpty rejects the value, so the overloads
        // that pass null leave it out.
        if (!StringUtils.isEmpty(sourceId)) {
            // 流源的id
            content.put("source_id", sourceId);
        }
        if (!StringUtils.isEmpty(streamType)) {
            // Written under the camelCase key exactly as spelled, unlike the snake_case keys
            // around it, so anything reading the payload must use this spelling.
            content.put("streamType", streamType);
        }
        // The elapsed value is copied as given; no unit conversion or clamping happens here.
        content.put("elapsed_time", elapsedTime);
        content.put("auto_sub", autoSub);
    }
}
