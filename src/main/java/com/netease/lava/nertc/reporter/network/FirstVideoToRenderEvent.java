/*
 * Describes the first video frame from a remote user reaching rendering, with the remote uid, an
 * optional source ID and the elapsed time, and is handled by the cycle reporter. Like the
 * frame-complete event, it is built through a public constructor with no commit helper.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.base.util.StringUtils;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一帧视频渲染
 */
public class FirstVideoToRenderEvent extends AbsEvent {

    private final long remoteUid;
    private final String sourceId;
    private final long elapsedTime;

    public FirstVideoToRenderEvent(long remoteUid, String sourceID, long elapsedTime) {
        this.remoteUid = remoteUid;
        this.sourceId = sourceID;
        this.elapsedTime = elapsedTime;
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        // remote_uid goes out as a string while elapsed_time stays numeric.
        content.put("remote_uid", String.valueOf(remoteUid));
        content.put("elapsed_time", elapsedTime);
        if (!StringUtils.isEmpty(sourceId)) {
            content.put("source_id", sourceId);
        }
    }
}
