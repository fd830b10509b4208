/*
 * Reports the outcome of an API call, keyed by the request id it answers, with a result code and
 * an optional response map. The LBS variant also carries a list of address results and a
 * round-trip time. The event is queued through CycleEventReporter and can be reported only when
 * the request id is positive.
 */
package com.netease.lava.nertc.reporter.api;

import com.netease.lava.nertc.interact.lbs.RtcLbsReportAddress;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackEvent extends AbsEvent {
    private String name;
    private long requestId;
    private HashMap<String, Object> response;
    private int code;
    private List<RtcLbsReportAddress> lbsLiveStreamReport;
    // Null for events without an LBS report; putOpt then leaves rtt out.
    private Long rtt;

    public CallbackEvent(String name,long requestId,int code, HashMap<String, Object> response) {
        this.name = name;
        this.requestId = requestId;
        this.code = code;
        this.response = response;
    }

    /**
     * This constructor boxes rtt into a non-null Long, so events built this way always include
     * rtt, even when it is 0.
     */
    public CallbackEvent(String name, long requestId, int code, HashMap<String, Object> response,
                         List<RtcLbsReportAddress> report, long rtt) {
        this(name, requestId, code, response);
        this.lbsLiveStreamReport = report;
        this.rtt = rtt;
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    /**
     * A request id of zero or below makes the event unreportable, and neither constructor checks
     * the value.
     */
    @Override
    public boolean canReport() {
        return requestId > 0;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.putOpt("name", name);
        content.put("code", code);
        content.put("request_id", requestId);

        // As in ApiEvent, the response map becomes a JSON string rather than a nested object, and
        // putOpt drops entries whose value is null.
        if (response != null && !response.isEmpty()) {
            JSONObject jsonParam = new JSONObject();
            for (Map.Entry<String, Object> entry : response.entrySet()) {
                jsonParam.putOpt(entry.getKey(), entry.getValue());
            }
            content.putOpt("response", jsonParam.toString());
        }
        // lbsAddrs appears only when at least one address is present.
        if (lbsLiveStreamReport != null && !lbsLiveStreamReport.isEmpty()) {
            JSONArray lbsAddrs = new JSONArray();
            for (RtcLbsReportAddress r : lbsLiveStreamReport) {
                JSONObject tmp = new JSONObject();
                // Each field uses put, and put with a null value removes the key, so a null domain
                // or ip just leaves that field out of its object.
                tmp.put("domain", r.domain);
                tmp.put("addr", r.ip);
                tmp.put("type", r.type);
                tmp.put("code", r.code);
                lbsAddrs.put(tmp);
            }
            content.put("lbsAddrs", lbsAddrs);
        }
        content.putOpt("rtt", rtt);
    }
}
