/*
 * Reports the result of switching to another channel through CycleEventReporter, with the target's
 * cid and name and an optional error message.
 */
package com.netease.lava.nertc.reporter.channel;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchChannelEvent extends AbsEvent {

    private final long switchCid;
    private final int result;
    private final String cname;
    private final String errMsg;

    public SwitchChannelEvent(long switchCid, int  result, String cname, String errMsg){
        this.switchCid = switchCid;
        this.result = result;
        this.cname = cname;
        this.errMsg = errMsg;
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("switch_cid", switchCid);
        content.put("result", result);
        content.put("switch_cname", cname);
        // putOpt leaves err_msg out when it is null, and switch_cname uses put, so a null cname
        // also removes that key.
        content.putOpt("err_msg", errMsg);
    }

}
