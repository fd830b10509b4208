/*
 * Builds a media relay status event from the relaying user and channel ids, a time, the
 * destination channel's name and ids, an event code and an error message, then hands it to the
 * plugin manager; extraJson flattens the eight final fields into the event body.
 */
package com.netease.lava.nertc.reporter.channel;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaRelayStatus extends AbsEvent {

    /**
     * The parameter order here differs from the constructor's (destCname moves from seventh to
     * fourth), so any new argument must be matched by name in both lists, not by position.
     */
    public static void Commit(long uid, long cid, long time, long destUid, long destCid, int event, String destCname, String errorMsg, PluginManager pluginManager) {
        pluginManager.reportEvent(new MediaRelayStatus(uid, cid, time, destCname, destUid, destCid, event, errorMsg));
    }

    private final long uid;
    private final long cid;
    private final long ntpTime;
    private final long destUid;
    private final long destCid;
    private final int event;
    private final String destCname;
    private final String errorMsg;

    public MediaRelayStatus(final long relayUid, final long relayCid, final long relayTime,
                            final String relayDestCNAME, final long relayDestUid, final long relayDestCid, final int relayEvent, final String relayErrorMsg) {
        this.uid = relayUid;
        this.cid = relayCid;
        this.ntpTime = relayTime;
        this.destUid = relayDestUid;
        this.destCid = relayDestCid;
        this.event = relayEvent;
        this.destCname = relayDestCNAME;
        this.errorMsg = relayErrorMsg;
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("uid", uid);
        content.put("cid", cid);
        // ntpTime is written under the key time; with org.json, a null destCname or errorMsg below
        // leaves that key out instead of writing a value.
        content.put("time", ntpTime);
        content.put("dest_cname", destCname);
        content.put("dest_uid", destUid);
        content.put("dest_cid", destCid);
        content.put("event", event);
        content.put("err_msg", errorMsg);
    }
}
