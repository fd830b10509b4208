/*
 * Packages one audio dump file path as a file event tagged with call and user ids. commit builds
 * it, sets cid and uid, then passes it to PluginManager.reportEvent.
 */
package com.netease.lava.nertc.reporter.dump;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsFileEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioDumpEvent extends AbsFileEvent {

  private String logPath;

  private AudioDumpEvent(String logPath) {
    this.logPath = logPath;
  }

  /**
   * cid and uid are set before reportEvent, so the event already carries them when it is handed
   * over.
   */
  public static void commit(String logPath, long cid, long uid, PluginManager pluginManager) {
    AudioDumpEvent audioDumpEvent = new AudioDumpEvent(logPath);
    audioDumpEvent.setCid(cid);
    audioDumpEvent.setUid(uid);
    pluginManager.reportEvent(audioDumpEvent);
  }

  @Override
  public List<String> getOriginFiles() {
    ArrayList<String> files = new ArrayList<>();
    files.add(logPath);
    return files;
  }

  /**
   * Adds no JSON keys; beyond the ids, the event holds only the file path.
   */
  @Override
  public void extraJson(JSONObject jsonObject) throws JSONException {}

  @Override
  public Class reportClass() {
    return ImmediatelyEventReporter.class;
  }
}
