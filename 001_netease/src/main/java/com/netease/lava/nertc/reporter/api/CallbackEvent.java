package com.netease.lava.nertc.reporter.api;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback result report. It is tied to its API call through request_id.
 */
public class CallbackEvent extends AbsEvent {
    private String name;
    private long requestId;
    private HashMap<String, Object> response;
    private int code;

    public CallbackEvent(String name,long requestId,int code, HashMap<String, Object> response) {
        this.name = name;
        this.requestId = requestId;
        this.code = code;
        this.response = response;
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public boolean canReport() {
        // Callbacks without a positive request id are dropped.
        return requestId > 0;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.putOpt("name", name);
        content.put("code", code);
        content.put("request_id", requestId);

        // response is sent as a JSON string, omitted when the map is null or empty. Entries with
        // null values are skipped by putOpt.
        if (response != null && !response.isEmpty()) {
            JSONObject jsonParam = new JSONObject();
            for (Map.Entry<String, Object> entry : response.entrySet()) {
                jsonParam.putOpt(entry.getKey(), entry.getValue());
            }
            content.putOpt("response", jsonParam.toString());
        }
    }
}
