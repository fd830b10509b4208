/*
 * Reports a logout with an integer reason: commit, the only caller of the private constructor,
 * wraps the reason in an event for the plugin manager, and extraJson writes it under "reason".
 */
package com.netease.lava.nertc.reporter.channel;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutEvent extends AbsEvent {
    public static void commit(int reason, PluginManager pluginManager) {
        pluginManager.reportEvent(new LogoutEvent(reason));
    }

    private int reason;

    private LogoutEvent(int reason) {
        this.reason = reason;
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("reason", reason);
    }
}
