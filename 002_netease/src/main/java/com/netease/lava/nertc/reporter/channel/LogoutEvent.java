/*
 * Reports a logout with its integer reason: commit wraps the reason in an event for
 * PluginManager.reportEvent, reportClass routes it to the immediate reporter, and extraJson writes
 * only the reason.
 */
package com.netease.lava.nertc.reporter.channel;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutEvent extends AbsEvent {
    private int reason;

    public static void commit(int reason) {
        PluginManager.reportEvent(new LogoutEvent(reason));
    }

    private LogoutEvent(int reason) {
        this.reason = reason;
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("reason", reason);
    }
}
