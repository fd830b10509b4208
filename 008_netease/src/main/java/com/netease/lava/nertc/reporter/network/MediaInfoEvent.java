/*
 * Reports an ICE message together with a user id and an error code through
 * PluginManager.reportEvent. commit is the only way to build one, and reportClass sends it to
 * ImmediatelyEventReporter.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfoEvent extends AbsEvent {

    public static void commit(String iceMsg, long userID, int errCode, PluginManager pluginManager) {
        MediaInfoEvent event = new MediaInfoEvent(iceMsg, userID, errCode);
        pluginManager.reportEvent(event);
    }

    private String iceMessage;
    private long userId;
    private int errCode;

    private MediaInfoEvent(String iceMsg, long userID, int errCode) {
        this.iceMessage = iceMsg;
        this.userId = userID;
        this.errCode = errCode;
    }

    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    public void extraJson(JSONObject jsonObject) throws JSONException {
        // iceMsg must be the text of a JSON object. It is parsed here, when the event is
        // serialised, so a JSONException from bad text comes out of extraJson rather than out of
        // commit.
        JSONObject jsonParam = new JSONObject(iceMessage);
        jsonObject.put("ice_message", jsonParam);
        jsonObject.put("user_id", userId);
        jsonObject.put("err_code", errCode);
    }
}
