/*
 * Reports a channel logout with its integer reason code through ImmediatelyEventReporter. The
 * constructor is private, so the static commit() is the only way to build and send one.
 */
package com.netease.lava.nertc.reporter.channel;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutEvent extends AbsEvent {
    private int reason;

    public static void commit(int reason){
        PluginManager.reportEvent(new LogoutEvent(reason));
    }

    private LogoutEvent(int reason){
        this.reason = reason;
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("reason",reason);
    }
}
