/*
 * Reports one login attempt as a JSON statistics event. commit logs the result code and starts an
 * asynchronous report through BaseReporter. Of the hooks, only addEventFiled has content, so the
 * body is the common header, a "login" event object and an empty heartbeat. Nothing runs before
 * the request or after it. The reporter stays in the default JSON mode, so addFilePart is never
 * used.
 */
package com.netease.lava.nertc.reporter.channel;

import android.os.Build;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.reporter.BaseReporter;
import com.netease.lava.nertc.reporter.EventName;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReporter extends BaseReporter {
    private static final String TAG = "LoginReporter";
    private long cid;
    private boolean isMeetingMode;
    private boolean isAudioRecord;
    private boolean isVideoRecord;
    private boolean isHostSpeaker;
    private int recordType;
    private String server;
    private int result;

    /**
     * The log line is written even when an empty session id later causes BaseReporter to drop the
     * report.
     */
    public static void commit(String mSessionId, long cid, String server, boolean isMeetingMode,
                              boolean isAudioRecord, boolean isVideoRecord, boolean isHostSpeaker,
                              int recordType, int result) {
        Trace.i(TAG, "report login event: " + result);
        new LoginReporter(mSessionId, cid, server, isMeetingMode, isAudioRecord, isVideoRecord,
                isHostSpeaker, recordType, result)
                .report();
    }

    private LoginReporter(String mSessionId, long cid, String server, boolean isMeetingMode,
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
     * Runs on the reporter pool thread, so "time" is when the body is built rather than when
     * commit was called. The uid comes from GlobalRef, not from the constructor.
     */
    @Override public void addEventFiled(JSONObject eventObj) throws JSONException {
        JSONObject loginObj = new JSONObject();
        loginObj.put("uid", GlobalRef.localUid);
        loginObj.put("cid", cid);
        loginObj.put("sdk_ver", "3.3.0");
        loginObj.put("platform", "AOS");
        loginObj.put("os_ver", Build.VERSION.SDK_INT);
        loginObj.put("manufacturer", Build.MANUFACTURER);
        loginObj.put("model", Build.MODEL);
        // Device id is read from the application context held in GlobalRef.
        loginObj.put("device_id", DeviceUtils.getDeviceId(GlobalRef.applicationContext));
        loginObj.put("app_key", GlobalRef.appKey);
        // meeting_mode is sent as 1 or 0, while the record and host_speaker flags below go out as
        // JSON booleans.
        loginObj.put("meeting_mode", isMeetingMode ? 1 : 0);
        loginObj.put("a_record", isAudioRecord);
        loginObj.put("v_record", isVideoRecord);
        loginObj.put("record_type", recordType);
        loginObj.put("host_speaker", isHostSpeaker);
        loginObj.put("server_ip", server);
        loginObj.put("result", result);
        loginObj.put("time", System.currentTimeMillis());
        // The payload is nested under "login" inside the event object.
        eventObj.put(eventName(), loginObj);
    }

    @Override public void addQuotasFiled(JSONObject perf) throws JSONException {

    }

    @Override
    public void addFilePart(PrintWriter writer, OutputStream outputStream) throws IOException {

    }

    @Override public void dispose() throws Exception {

    }

    @Override public String eventName() {
        return EventName.LOGIN;
    }
}
