/*
 * Event carrying whether the app is in the foreground or background. It is routed to
 * CycleEventReporter and adds a single integer status field to the report JSON.
 */
package com.netease.lava.nertc.reporter.stats;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStatusChange extends AbsEvent {

    public static final int STATUS_FOREGROUND = 0;
    public static final int STATUS_BACKGROUND = 1;

    private final int status;

    /**
     * Stores any int unchecked; only 0 and 1 have named meanings.
     */
    public AppStatusChange(int status) {
        this.status = status;
    }

    public AppStatusChange(boolean isForeground) {
        this.status = isForeground ? STATUS_FOREGROUND : STATUS_BACKGROUND;
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("status", status);
    }
}
