/*
 * Immutable event carrying a remote uid, an elapsed time and an optional source id and stream type
 * for the first video render; extraJson serialises them, and reportClass selects
 * CycleEventReporter.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.base.util.StringUtils;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstVideoToRenderEvent extends AbsEvent {

    private final long remoteUid;
    private final long elapsedTime;

    private final String sourceId;
    private final String streamType;


    public FirstVideoToRenderEvent(long remoteUid, String sourceId, long elapsedTime, String streamType) {
        this.remoteUid = remoteUid;
        this.sourceId = sourceId;
        this.elapsedTime = elapsedTime;
        this.streamType = streamType;
    }

    public Class reportClass() {
        return CycleEventReporter.class;
    }

    public void extraJson(JSONObject content) throws JSONException {
        content.put("remote_uid", String.valueOf(remoteUid));
        // elapsed_time is written as given, with no unit conversion; remote_uid is written as a
        // string, and an empty source id or stream type is omitted.
        content.put("elapsed_time", elapsedTime);
        if (!StringUtils.isEmpty(sourceId)) {
            content.put("source_id", sourceId);
        }
        if (!StringUtils.isEmpty(streamType)) {
            content.put("streamType", streamType);
        }
    }
}
