/*
 * Reports a probe result string together with a timestamp read from the PluginManager it holds.
 */
package com.netease.lava.nertc.reporter.device;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class DispatchProbeEvent extends AbsEvent {

  private String report;
  private PluginManager pluginManager;

  public DispatchProbeEvent(String report, PluginManager pluginManager) {
    this.report = report;
    this.pluginManager = pluginManager;
  }

  @Override
  public Class reportClass() {
    return ImmediatelyEventReporter.class;
  }

  @Override
  public void extraJson(JSONObject jsonObject) throws JSONException {
    jsonObject.put("result", report);
    // The timestamp is read when extraJson runs, not at construction, so it reflects when the
    // payload is built.
    jsonObject.put("time", pluginManager.getEventTimestamp());
  }
}
