/*
 * Records one API call as a frequency-counted event tagged by its API name, with a result code and
 * optional parameters given as either a map or a JSON object. extraJson merges both parameter
 * forms into one JSON object, serialises it as a string under "param", and the event becomes
 * reportable only once both uid and cid are positive.
 */
package com.netease.lava.nertc.reporter.api;

import com.netease.yunxin.report.sdk.event.AbsFrequencyEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiEvent extends AbsFrequencyEvent {
  private String name;
  private int code;
  private HashMap<String, Object> param;
  private JSONObject jsonParam;

  public ApiEvent(String name, int code, HashMap<String, Object> param) {
    this.name = name;
    this.code = code;
    this.param = param;
  }

  public ApiEvent(String name, int code, JSONObject jsonParam) {
    this.name = name;
    this.code = code;
    this.jsonParam = jsonParam;
  }

  @Override
  public String tag() {
    return name;
  }

  @Override
  public void extraJson(JSONObject content) throws JSONException {
    content.putOpt("name", name);
    content.put("code", code);
    // Map entries are merged into jsonParam and overwrite any equal keys. putOpt skips null
    // values. param is then nulled, so a second extraJson call does not merge it again, while
    // jsonParam keeps the merged result.
    if (jsonParam == null) {
      jsonParam = new JSONObject();
    }
    if (param != null && !param.isEmpty()) {
      for (Map.Entry<String, Object> entry : param.entrySet()) {
        jsonParam.putOpt(entry.getKey(), entry.getValue());
      }
    }
    param = null;
    // An empty merged object means no "param" key at all. When present, it is sent as a JSON
    // string, not as a nested object.
    if (jsonParam.length() > 0) {
      content.putOpt("param", jsonParam.toString());
    }
  }

  @Override
  public String getRequestIdKey() {
    return "request_id";
  }

  @Override
  public boolean canReport() {
    return getUid() > 0 && getCid() > 0;
  }

  @Override
  public Class reportClass() {
    return CycleEventReporter.class;
  }
}
