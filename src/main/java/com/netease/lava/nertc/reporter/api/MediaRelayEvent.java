/*
 * Declares a cross-room media relay event sent through CycleEventReporter whose extraJson adds no
 * fields of its own.
 */
package com.netease.lava.nertc.reporter.api;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跨房间转发事件上报
 */
public class MediaRelayEvent extends AbsEvent {

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {

    }
}
