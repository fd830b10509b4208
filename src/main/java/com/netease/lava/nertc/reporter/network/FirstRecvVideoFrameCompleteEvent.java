/*
 * Describes the first video frame from a remote user being fully assembled from packets,
 * identified by the remote uid and an optional source ID, and handled by the cycle reporter. It
 * has a public constructor and no static commit, so creating and submitting it is left to the
 * caller.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.base.util.StringUtils;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一帧视频流组包完成事件
 */
public class FirstRecvVideoFrameCompleteEvent extends AbsEvent {

    private final long remoteUid;
    private final String sourceID;

    public FirstRecvVideoFrameCompleteEvent(long remoteUid, String sourceID) {
        this.remoteUid = remoteUid;
        this.sourceID = sourceID;
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        // The uid is written as a string, so 12345 becomes "12345", whereas the packet events
        // write pull_uid as a number.
        content.put("remote_uid", String.valueOf(remoteUid));
        if (!StringUtils.isEmpty(sourceID)) {
            content.put("source_id", sourceID);
        }
    }
}
