/*
 * Reports a log file name as a "logFile" event with the local uid, the cid and the file name.
 * commit creates one reporter per call and calls report(). Apart from the payload and the isCommit
 * check, every hook is empty.
 */
package com.netease.lava.nertc.reporter.log;

import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.reporter.BaseReporter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class LogFileReporter extends BaseReporter {
    private String logName;
    private long cid;

    public static void commit(String sessionId, String logName, long cid) {
        new LogFileReporter(sessionId, logName, cid).report();
    }

    private LogFileReporter(String sessionId, String logName, long cid) {
        super(sessionId);
        this.logName = logName;
        this.cid = cid;
    }

    @Override
    public void prepare() {

    }

    /**
     * Returns false when logName is null. This is the only condition the class adds to the base
     * check.
     */
    @Override
    protected boolean isCommit() {
        return logName != null;
    }

    /**
     * Writes {uid, cid, filename} under "logFile". The uid is read from GlobalRef when this runs.
     */
    @Override
    public void addEventFiled(JSONObject event) throws JSONException {
        JSONObject logFile = new JSONObject();
        logFile.put("uid", GlobalRef.localUid);
        logFile.put("cid", cid);
        logFile.put("filename", logName);
        event.put(eventName(), logFile);
    }

    @Override
    public void addQuotasFiled(JSONObject event) throws JSONException {

    }

    @Override
    public void addFilePart(PrintWriter printWriter, OutputStream outputStream) throws IOException {

    }

    @Override
    public void dispose() throws Exception {

    }

    @Override
    public String eventName() {
        return "logFile";
    }
}
