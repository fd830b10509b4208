/*
 * Packages one log file path, tagged with a call ID and a user ID, as a file event and hands it to
 * PluginManager, which sends it through the immediate reporter rather than the cycle reporter. The
 * constructor is private, so the static commit method is the only way to create and submit one.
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

    public static void commit(String logPath, long cid, long uid) {
        LogFileEvent event = new LogFileEvent(logPath);
        event.setCid(cid);
        event.setUid(uid);
        PluginManager.reportEvent(event);
    }

    private String logPath;

    private LogFileEvent(String logPath) {
        this.logPath = logPath;
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    @Override
    public List<String> getOriginFiles() {
        // A new one-element list is built on each call, holding just the path passed to commit; a
        // null path would be added as is.
        List<String> files = new ArrayList<>();
        files.add(logPath);
        return files;
    }

    /**
     * The JSON content is left unchanged, so this event adds no fields of its own.
     */
    @Override
    public void extraJson(JSONObject content) throws JSONException {

    }
}
