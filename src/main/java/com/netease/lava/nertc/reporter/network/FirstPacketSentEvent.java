/*
 * Records the first packet sent for a media type, optionally tagged with a source ID, and hands it
 * to PluginManager for the cycle reporter. The two commit overloads differ only in whether a
 * source ID is given. The constructor is private, so commit is the only way to create one.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首包发送事件
 */
public class FirstPacketSentEvent extends AbsEvent {

    public static void commit(int mediaType, String sourceID) {
        PluginManager.reportEvent(new FirstPacketSentEvent(mediaType, sourceID));
    }

    public static void commit(int mediaType) {
        // With a null source ID, extraJson writes only media_type.
        PluginManager.reportEvent(new FirstPacketSentEvent(mediaType, null));
    }

    private int mediaType; // 媒体类型
    private String sourceId;

    private FirstPacketSentEvent(int mediaType, String sourceID) {
        this.mediaType = mediaType;
        this.sourceId = sourceID;
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("media_type", mediaType);
        if (!StringUtils.isEmpty(sourceId)) {
            content.put("source_id", sourceId);
        }
    }
}
