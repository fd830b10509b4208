/*
 * Turns a map of API name to call count into one periodic report event, writing each entry as an
 * {api, count} object in an "api_list" array that goes out through CycleEventReporter.
 */
package com.netease.lava.nertc.reporter.api;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCounterEvent extends AbsEvent {

  private final HashMap<String, Long> counterResult;

  public ApiCounterEvent(HashMap<String, Long> result) {
    this.counterResult = result;
  }

  @Override
  public void extraJson(JSONObject content) throws JSONException {
    // A null or empty map adds nothing, so the event has no api_list key at all rather than an
    // empty array.
    if (counterResult == null || counterResult.isEmpty()) {
      return;
    }
    final JSONArray apiCountList = new JSONArray();
    for (Map.Entry<String, Long> entry : counterResult.entrySet()) {
      JSONObject api = new JSONObject();
      api.put("api", entry.getKey());
      api.put("count", entry.getValue());
      apiCountList.put(api);
    }
    content.putOpt("api_list", apiCountList);
  }

  @Override
  public Class reportClass() {
    return CycleEventReporter.class;
  }
}
