/*
 * Describes the outcome of a channel switch: the switched channel id, a result code, the channel
 * name and an optional error message. Unlike the login events, it is sent through the cycle
 * reporter and is created with a public constructor.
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
    public SwitchChannelEvent(long switchCid, int result, String cname, String errMsg) {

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

        // With org.json, putting a null name removes the key, so a null cname leaves switch_cname
        // out.
        content.put("switch_cname", cname);

        // err_msg is added only when errMsg is non-null.
        content.putOpt("err_msg", errMsg);
    }
}
