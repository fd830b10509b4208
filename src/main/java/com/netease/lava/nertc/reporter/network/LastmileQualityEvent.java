/*
 * Reports a single last-mile quality value by wrapping it in an event for the plugin manager.
 * extraJson writes it as the only payload field.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class LastmileQualityEvent extends AbsEvent {
    private final long quality;


    /**
     * The parameter named state is stored as quality, and it is emitted under the "quality" key.
     */
    public LastmileQualityEvent(long state) {
        this.quality = state;
    }

    /**
     * Builds a new event on every call and submits it right away.
     */
    public static void commit(long state, PluginManager pluginManager) {
        pluginManager.reportEvent(new LastmileQualityEvent(state));
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("quality", quality);
    }
}
