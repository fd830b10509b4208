/*
 * Wraps a single log file path as a file event tagged with call and user ids, which commit builds
 * and submits in one step.
 */
package com.netease.lava.nertc.reporter.log;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsFileEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogFileEvent extends AbsFileEvent {

  private String logPath;

  private LogFileEvent(String logPath) {
    this.logPath = logPath;
  }

  public static void commit(String logPath, long cid, long uid, PluginManager pluginManager) {
    LogFileEvent logFileEvent = new LogFileEvent(logPath);
    logFileEvent.setCid(cid);
    logFileEvent.setUid(uid);
    pluginManager.reportEvent(logFileEvent);
  }

  @Override
  public Class reportClass() {
    return ImmediatelyEventReporter.class;
  }

  /**
   * Returns a new one-element list on each call, holding logPath exactly as given.
   */
  @Override
  public List<String> getOriginFiles() {
    ArrayList<String> logFiles = new ArrayList<>();
    logFiles.add(logPath);
    return logFiles;
  }

  /**
   * Contributes no extra JSON keys.
   */
  @Override
  public void extraJson(JSONObject content) throws JSONException {}
}
