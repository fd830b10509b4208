/*
 * Reports one cross-room media relay status change through CycleEventReporter. It carries the
 * local uid and cid, a caller-supplied time, the destination room's name, uid and cid, an event
 * code and an error message.
 */
package com.netease.lava.nertc.reporter.channel;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaRelayStatus extends AbsEvent {
    private final long uid;
    private final long cid;
    private final long ntpTime;
    private final long destUid;
    private final long destCid;
    private final int event;
    //MediaRelayEvent数据上报
    /**
     * 目标房间名
     */
    private final String destCname;
    /**
     * 错误信息
     */
    private final String errorMsg;

    /**
     * Commit takes destCName after event, while the constructor takes it right after time, so the
     * arguments are reordered here to match.
     */
    public static void Commit(long uid,long cid,long time,long destUid,long destCid,int event,String destCName,String errorMsg) {
        PluginManager.reportEvent(new MediaRelayStatus(uid,cid,time,destCName,destUid,destCid,event,errorMsg));
    }

    /**
     * Public, so a caller can also build one and report it directly instead of going through
     * Commit.
     */
    public MediaRelayStatus(long uid, long cid, long time,String destCName,long destUid,long destCid,int event,String errorMsg) {

        this.uid = uid;
        this.cid = cid;
        this.ntpTime = time;
        this.destUid = destUid;
        this.destCid = destCid;
        this.event = event;
        this.destCname = destCName;
        this.errorMsg = errorMsg;

    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("uid", uid);
        content.put("cid", cid);
        // ntpTime is written under "time" exactly as passed in, not taken from PluginManager as
        // LoginEvent does.
        content.put("time", ntpTime);
        content.put("dest_cname", destCname);
        content.put("dest_uid", destUid);
        content.put("dest_cid", destCid);
        content.put("event", event);
        // put removes the key when the value is null, so a null destCname or errorMsg just leaves
        // that field out.
        content.put("err_msg", errorMsg);
    }
}
