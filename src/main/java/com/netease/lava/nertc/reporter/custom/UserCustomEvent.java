/*
 * Builds a frequency-limited custom event from a caller's name, identifier and parameter map, sent
 * through the cycle reporter. canReport holds it back until both uid and cid are positive.
 */
package com.netease.lava.nertc.reporter.custom;

import com.netease.yunxin.report.sdk.event.AbsFrequencyEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCustomEvent extends AbsFrequencyEvent {
    private final String name;
    private final String customIdentify;
    private final HashMap<String, Object> param;

    public UserCustomEvent(String name, String customIdentify, HashMap<String, Object> param) {
        this.name = name;
        this.customIdentify = customIdentify;
        this.param = param;
    }

    @Override
    public String tag() {
        return "User_Custom_Event";
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        jsonObject.putOpt("name", name);
        jsonObject.putOpt("customIdentify", customIdentify);
        // The map is flattened into a JSON object and stored as its string form, so "param" holds
        // text like {"k":1} rather than a nested object. A null or empty map omits the key, and
        // putOpt skips null values.
        if (param != null && !param.isEmpty()){
            JSONObject jsonParam = new JSONObject();
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                jsonParam.putOpt(entry.getKey(), entry.getValue());
            }
            jsonObject.putOpt("param", jsonParam.toString());
        }
    }

    @Override
    public boolean canReport() {
        // Returns false while either id is 0 or negative.
        return getUid() > 0 && getCid() > 0;
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
