/*
 * Reports an app foreground or background change as an event whose JSON holds one integer status
 * and which is sent through the immediate event reporter.
 */
package com.netease.lava.nertc.reporter.stats;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStatusChange extends AbsEvent {
    private final int status;

    public static final int STATUS_FOREGROUND = 0;
    public static final int STATUS_BACKGROUND = 1;

    /**
     * Stores the code unchecked, so values other than 0 or 1 pass through as given.
     */
    public AppStatusChange(int status) {
        this.status = status;
    }

    /**
     * true maps to 0 and false to 1.
     */
    public AppStatusChange(boolean foreground) {
        this.status = foreground ? STATUS_FOREGROUND : STATUS_BACKGROUND;
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("status", status);
    }
}
