/*
 * Reports an ICE message for a user together with an error code, sent through the immediate
 * reporter. The message is stored as raw text and is only parsed into a nested JSON object when
 * extraJson runs.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfoEvent extends AbsEvent {

    public static void commit(String iceMsg, long userID,int errCode) {
        PluginManager.reportEvent(new MediaInfoEvent(iceMsg, userID,errCode));
    }

    private String iceMessage;
    private long userId;
    private int errCode;

    private MediaInfoEvent(String iceMsg, long userID,int errCode) {
        iceMessage = iceMsg;
        userId = userID;
        this.errCode = errCode;
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        // The message must be the text of a JSON object. Any other string makes this constructor
        // throw JSONException, which propagates out of extraJson. On success, iceMessage holds a
        // nested object rather than a string.
        JSONObject jsonParam = new JSONObject(iceMessage);
        jsonObject.put("iceMessage", jsonParam);
        jsonObject.put("user_id", userId);
        jsonObject.put("err_code", errCode);
    }
}
