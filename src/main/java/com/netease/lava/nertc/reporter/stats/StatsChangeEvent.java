/*
 * Event recording one changed statistic as a key/value pair, optionally tied to a remote user. It
 * is routed to CycleEventReporter, and extraJson writes its fields into the report JSON.
 */
package com.netease.lava.nertc.reporter.stats;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsChangeEvent extends AbsEvent {
    private String key;
    private Object value;
    private long   remoteUid;

    public StatsChangeEvent(String key, Object value, long remoteUid ) {
        this.key = key;
        this.value = value;
        this.remoteUid = remoteUid;
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        // putOpt skips an entry whose value is null, so a null key or value leaves that field out.
        content.putOpt("key", key);
        content.putOpt("value", value);
        // Zero or negative uids omit remote_uid entirely.
        if ( remoteUid > 0 ) {
            content.putOpt("remote_uid", remoteUid);
        }
    }
}
