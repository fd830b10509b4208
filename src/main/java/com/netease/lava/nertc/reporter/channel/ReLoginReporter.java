/*
 * Reports a relogin attempt as a JSON statistics event under the "relogin" key. The fields match
 * LoginReporter's meeting, recording, host and result fields, but there are no device or version
 * fields, and a reason is added. commit logs the result and starts an asynchronous report. The
 * remaining hooks are empty, so nothing runs before or after the request.
 */
package com.netease.lava.nertc.reporter.channel;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.reporter.BaseReporter;
import com.netease.lava.nertc.reporter.EventName;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class ReLoginReporter extends BaseReporter {
    private static final String TAG = "ReLoginReporter";
    private long cid;
    private String server;
    private int result;
    private boolean isMeetingMode;
    private boolean isAudioRecord;
    private boolean isVideoRecord;
    private boolean isHostSpeaker;
    private int recordType;

    public static void commit(String mSessionId, long cid, String server, boolean isMeetingMode,
                              boolean isAudioRecord, boolean isVideoRecord, boolean isHostSpeaker,
                              int recordType, int result) {
        Trace.i(TAG, "report reLogin event: " + result);
        new ReLoginReporter(mSessionId, cid, server, isMeetingMode, isAudioRecord, isVideoRecord,
                isHostSpeaker, recordType, result)
                .report();
    }

    private ReLoginReporter(String mSessionId, long cid, String server, boolean isMeetingMode,
                            boolean isAudioRecord, boolean isVideoRecord, boolean isHostSpeaker,
                            int recordType, int result) {
        super(mSessionId);

        this.cid = cid;
        this.server = server;
        this.isMeetingMode = isMeetingMode;
        this.isAudioRecord = isAudioRecord;
        this.isVideoRecord = isVideoRecord;
        this.isHostSpeaker = isHostSpeaker;
        this.recordType = recordType;
        this.result = result;
    }

    @Override public void prepare() {

    }

    /**
     * uid comes from GlobalRef rather than the constructor, and "time" is taken when the pool
     * thread builds the body.
     */
    @Override public void addEventFiled(JSONObject eventObj) throws JSONException {
        JSONObject reLogin = new JSONObject();
        reLogin.put("uid", GlobalRef.localUid);
        reLogin.put("cid", cid);
        reLogin.put("meeting_mode", isMeetingMode ? 1 : 0);
        reLogin.put("a_record", isAudioRecord);
        reLogin.put("v_record", isVideoRecord);
        reLogin.put("record_type", recordType);
        reLogin.put("host_speaker", isHostSpeaker);
        reLogin.put("server_ip", server);
        reLogin.put("result", result);
        // The reason is always 1, whatever the caller passed.
        reLogin.put("reason", 1); // 重连原因
        reLogin.put("time", System.currentTimeMillis());
        eventObj.put(eventName(), reLogin);
    }

    @Override public void addQuotasFiled(JSONObject perf) throws JSONException {

    }

    @Override
    public void addFilePart(PrintWriter writer, OutputStream outputStream) throws IOException {

    }

    @Override public void dispose() throws Exception {

    }

    @Override public String eventName() {
        return EventName.RELOGIN;
    }
}
