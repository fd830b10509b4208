/*
 * Reports the result of one LBS request, with error code, message and round-trip time, through
 * PluginManager.reportEvent; the private constructor leaves commit as the only entry point.
 */
package com.netease.lava.nertc.reporter.lbs;

import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLBSEvent extends AbsEvent {

    public static void commit(int errorCode, String errorMsg, int rtt, PluginManager pluginManager) {
        RequestLBSEvent event = new RequestLBSEvent(errorCode, errorMsg, rtt);
        pluginManager.reportEvent(event);
    }

    private final int errorCode;
    private final String errorMsg;
    private final int rtt;

    private RequestLBSEvent(int errorCode, String errorMsg, int rtt) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.rtt = rtt;
    }

    public Class reportClass() {
        return CycleEventReporter.class;
    }

    public void extraJson(JSONObject content) throws JSONException {
        // request_id is filled with the device id, so every request from the same device carries
        // the same value.
        content.put("request_id", DeviceUtils.getDeviceId(GlobalRef.applicationContext));
        content.put("err_code", errorCode);
        // With org.json, putting a null errorMsg removes the err_msg key instead of writing null.
        content.put("err_msg", errorMsg);
        content.put("rtt", rtt);
    }
}
