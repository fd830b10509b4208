/*
 * Records the first decoded packet of a remote user's media, with the media type, remote uid, an
 * optional source ID, the elapsed time and whether the subscription was automatic. The two commit
 * overloads differ only in whether a source ID is passed, and both hand the event to PluginManager
 * for the cycle reporter. getTime returns the caller's timestamp in place of the base class's, and
 * extraJson writes the fields under snake_case keys.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首包解码事件
 */
public class FirstPacketDecodeEvent extends AbsEvent {

    /**
     * The source ID is null here, so extraJson leaves source_id out.
     */
    public static void commit(int mediaType, long timeMs, long remoteID, long elapsedTime, boolean isAutoSub) {
        PluginManager.reportEvent(new FirstPacketDecodeEvent(mediaType, timeMs, remoteID, null, elapsedTime, isAutoSub));
    }

    public static void commit(int mediaType, long timeMs, long remoteID, String sourceID, long elapsedTime, boolean isAutoSub) {
        PluginManager.reportEvent(new FirstPacketDecodeEvent(mediaType, timeMs, remoteID, sourceID, elapsedTime, isAutoSub));
    }

    private long timeMs; // 时间
    private int mediaType; // 媒体类型
    private long remoteId;   // 远端uid
    private String sourceId;
    private final long elapsedTime; // 耗时
    private boolean autoSub;

    private FirstPacketDecodeEvent(int mediaType, long timeMs, long remoteID, String sourceID, long elapsedTime, boolean isAutoSub) {
        this.mediaType = mediaType;
        this.timeMs = timeMs;
        this.remoteId = remoteID;
        this.sourceId = sourceID;
        this.elapsedTime = elapsedTime;
        this.autoSub = isAutoSub;
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public long getTime() {
        // Returns the caller's timestamp with no check, even when it is zero.
        return timeMs;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("media_type", mediaType);
        content.put("pull_uid", remoteId);
        // source_id is skipped whenever StringUtils.isEmpty reports the ID as empty, so an absent
        // source ID adds no key.
        if (!StringUtils.isEmpty(sourceId)) {
            content.put("source_id", sourceId);
        }
        content.put("elapsed_time", elapsedTime);
        content.put("auto_sub", autoSub);
    }
}
