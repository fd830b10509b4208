/*
 * Reports an audio dump file name as an "audioDump" event carrying the local uid, the cid and the
 * file name. commit builds one reporter per call and calls report(). Only addEventFiled and
 * isCommit have behavior; the other hooks are empty.
 */
package com.netease.lava.nertc.reporter.dump;

import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.reporter.BaseReporter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioDumpReporter extends BaseReporter {
    private String fileName;
    private long cid;

    public static void commit(String sessionId, String audioName, long cid) {
        new AudioDumpReporter(sessionId, audioName, cid).report();
    }

    private AudioDumpReporter(String sessionId, String audioName, long cid) {
        super(sessionId);
        this.fileName = audioName;
        this.cid = cid;
    }

    @Override
    public void prepare() {
    }


    /**
     * Returns false when no file name was given, so a null name is never treated as committable.
     */
    @Override
    protected boolean isCommit() {
        return fileName != null;
    }

    /**
     * Writes the payload {uid, cid, filename} under "audioDump", with uid read from GlobalRef at
     * the time this runs.
     */
    @Override
    public void addEventFiled(JSONObject event) throws JSONException {
        JSONObject audioDump = new JSONObject();
        audioDump.put("uid", GlobalRef.localUid);
        audioDump.put("cid", cid);
        audioDump.put("filename", fileName);
        event.put(eventName(),audioDump);
    }

    @Override
    public void addQuotasFiled(JSONObject event) throws JSONException {

    }

    @Override
    public String eventName() {
        return "audioDump";
    }

    @Override
    public void addFilePart(PrintWriter printWriter, OutputStream outputStream) throws IOException {

    }

    @Override
    public void dispose() {

    }
}
