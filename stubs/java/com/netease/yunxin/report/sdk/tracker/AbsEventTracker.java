// Stand-in for the maker's report SDK (AbsEventTracker), which cannot be had.
package com.netease.yunxin.report.sdk.tracker;

import com.netease.yunxin.report.sdk.event.AbsEvent;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns the events of one class into the content reported under the tracker's event name. */
public abstract class AbsEventTracker {
    private final String eventName;

    protected AbsEventTracker(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public abstract JSONObject track(AbsEvent event) throws JSONException;
}
