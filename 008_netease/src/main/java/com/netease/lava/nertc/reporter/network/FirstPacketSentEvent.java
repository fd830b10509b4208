/*
 * Reports that the first packet of a media type has been sent, with an optional source id, by
 * passing a new event to the plugin manager. Each commit overload builds the event. extraJson then
 * writes media_type, and it writes source_id only for a non-empty id.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstPacketSentEvent extends AbsEvent {
    private int mediaType;
    private String sourceId;

    public static void commit(int mediaType, String sourceId, PluginManager pluginManager) {
        pluginManager.reportEvent(new FirstPacketSentEvent(mediaType, sourceId));
    }

    /**
     * Same as the other overload with a null sourceId, so the payload holds only media_type.
     */
    public static void commit(int mediaType, PluginManager pluginManager) {
        pluginManager.reportEvent(new FirstPacketSentEvent(mediaType, null));
    }

    private FirstPacketSentEvent(int mediaType, String sourceId) {
        this.mediaType = mediaType;
        this.sourceId = sourceId;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("media_type", mediaType);
        // Skipping empty ids keeps an empty source_id key out of the JSON.
        if (!StringUtils.isEmpty(sourceId)) {
            content.put("source_id", sourceId);
        }
    }
}
