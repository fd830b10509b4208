/*
 * Counts how often a fixed set of SDK calls is made and turns a callback's result into report
 * fields. CallbackEvent carries one callback's name, request id, result code, response map, lookup
 * address results and round-trip time. It asks to be sent through CycleEventReporter, and only
 * when its request id is positive. extraJson writes those values into the given JSON object,
 * omitting the response and address list when they are null or empty.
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
  private int code;
  private HashMap<String, Object> response;
  private List<RtcLbsReportAddress> lbsLiveStreamReport;
  private long requestId;
  private long rtt;

  public CallbackEvent(String name, long id, int code,
                       HashMap<String, Object> response,
                       List<RtcLbsReportAddress> report, long rtt) {
    this.name = name;
    this.requestId = id;
    this.code = code;
    this.response = response;
    this.lbsLiveStreamReport = report;
    this.rtt = rtt;
  }

  /**
   * Names the reporter type meant to handle this event, here the cycle-based reporter.
   */
  public Class reportClass() {
    return CycleEventReporter.class;
  }

  /**
   * An id of zero or below marks the event as not reportable, so it is only sent when the caller
   * supplied a positive request id.
   */
  public boolean canReport() {
    return this.requestId > 0;
  }

  @Override
  public void extraJson(JSONObject sdkClientObj) throws JSONException {
    sdkClientObj.putOpt("name", name);
    sdkClientObj.put("code", code);
    sdkClientObj.put("request_id", requestId);
    // The response map is flattened into a JSON object and stored as its string form, not as a
    // nested object; entries with a null value are dropped by putOpt.
    if (response != null && !response.isEmpty()) {
      JSONObject jsonParam = new JSONObject();
      for (Map.Entry<String, Object> entry : response.entrySet()) {
        jsonParam.putOpt(entry.getKey(), entry.getValue());
      }
      sdkClientObj.putOpt("response", jsonParam.toString());
    }

    // Each address result becomes one object with domain, addr, type and code, kept in list order.
    if (lbsLiveStreamReport != null && !lbsLiveStreamReport.isEmpty()) {
      JSONArray lbsAddrs = new JSONArray();
      for (RtcLbsReportAddress r : lbsLiveStreamReport) {
        JSONObject tmp = new JSONObject();
        tmp.put("domain", r.domain);
        tmp.put("addr", r.ip);
        tmp.put("type", r.type);
        tmp.put("code", r.code);
        lbsAddrs.put(tmp);
      }
      sdkClientObj.put("lbsAddrs", lbsAddrs);
    }
    // The round-trip time is written every time, even when it is zero.
    sdkClientObj.put("rtt", rtt);
  }
}
