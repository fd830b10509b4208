/*
 * Immutable event naming the remote user whose first video frame arrived complete, with an
 * optional source id and stream type; extraJson writes these fields, and reportClass selects
 * CycleEventReporter.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.base.util.StringUtils;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstRecvVideoFrameCompleteEvent extends AbsEvent {

    private final long remoteUid;
    private final String sourceID;
    private final String streamType;


    public FirstRecvVideoFrameCompleteEvent(long remoteUid, String sourceID, String streamType) {
        this.remoteUid = remoteUid;
        this.sourceID = sourceID;
        this.streamType = streamType;
    }

    public Class reportClass() {
        return CycleEventReporter.class;
    }

    public void extraJson(JSONObject content) throws JSONException {
        // The uid is written as a string, unlike the numeric pull_uid in FirstPacketRecvEvent, and
        // empty optional fields are skipped.
        content.put("remote_uid", String.valueOf(remoteUid));
        if (!StringUtils.isEmpty(sourceID)) {
            content.put("source_id", sourceID);
        }
        if (!StringUtils.isEmpty(streamType)) {
            content.put("streamType", streamType);
        }
    }

}
