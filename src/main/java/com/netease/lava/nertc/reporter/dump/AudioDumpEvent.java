/*
 * Wraps one audio dump file path as a file event for the immediate reporter. commit builds the
 * event, sets cid and uid, then submits it through PluginManager.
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

    public static void commit(String logPath, long cid, long uid) {
        AudioDumpEvent audioDumpEvent = new AudioDumpEvent(logPath);
        // The ids are set before reportEvent, so the event carries them when it is submitted.
        audioDumpEvent.setCid(cid);
        audioDumpEvent.setUid(uid);
        PluginManager.reportEvent(audioDumpEvent);
    }

    private AudioDumpEvent(String logPath) {
        this.logPath = logPath;
    }

    @Override
    public List<String> getOriginFiles() {
        ArrayList<String> files = new ArrayList<>();
        files.add(logPath);
        return files;
    }

    /**
     * Adds no fields of its own.
     */
    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }
}
