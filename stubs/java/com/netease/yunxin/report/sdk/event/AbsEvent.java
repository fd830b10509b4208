// Stand-in for the maker's report SDK (AbsEvent), which cannot be had.
package com.netease.yunxin.report.sdk.event;

import org.json.JSONException;
import org.json.JSONObject;

/** One report event: local time, the uid and cid it belongs to, and its own JSON fields. */
public abstract class AbsEvent {
    private long time;
    private long timeNS;
    private long uid;
    private long cid;

    public void markLocalTime() {
        time = System.currentTimeMillis();
        timeNS = System.nanoTime();
    }

    public long getTime() {
        return time;
    }

    public long getTimeNS() {
        return timeNS;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    /** Events of one cycle with the same non-null key are merged; the last one is kept. */
    public String uniqueKey() {
        return null;
    }

    /** False keeps the event back until a later cycle. */
    public boolean canReport() {
        return true;
    }

    /** CycleEventReporter or ImmediatelyEventReporter. */
    public abstract Class reportClass();

    public abstract void extraJson(JSONObject content) throws JSONException;
}
