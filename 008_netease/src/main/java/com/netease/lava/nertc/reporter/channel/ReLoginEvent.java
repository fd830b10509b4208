/*
 * Builds an immediately reported relogin event. It carries the server, recording settings, result,
 * server type, signalling rtt and one of the reason codes defined below. commit creates the event
 * and passes it to the plugin manager. extraJson writes the stored values as JSON keys.
 */
package com.netease.lava.nertc.reporter.channel;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class ReLoginEvent extends AbsEvent {
    /**
     * Reason codes written under "reason"; callers may pass any int, and -1 marks an unknown
     * cause.
     */
    public static final int RE_LOGIN_REASON_UNKNOWN = -1;
    public static final int RE_LOGIN_REASON_FOR_FAIL_OVER_LEAVE = 10;
    public static final int RE_LOGIN_REASON_FOR_SIGNAL_RESTART = 11;
    public static final int RE_LOGIN_REASON_FOR_LOCAL_SWITCH_IP = 12;
    public static final int RE_LOGIN_REASON_FOR_REMOTE_SWITCH_IP = 13;

    /**
     * These fields are not final but are assigned only in the constructor.
     */
    private int reason;
    private String server;
    private boolean isAudioRecord;
    private boolean isVideoRecord;
    private boolean isHostSpeaker;
    private int recordType;
    private int result;
    private boolean isMeetingMode;

    private int serverType;
    private long rtt; // 信令rtt

    /**
     * The private constructor makes commit the only way to create a relogin event. Unlike the
     * login event, no timestamp or network name is captured here.
     */
    public static void commit(String server, boolean isMeetingMode, boolean isAudioRecord, boolean isVideoRecord, boolean isHostSpeaker, int recordType, int result, int serverType, long rtt, int reason, PluginManager pluginManager) {
        pluginManager.reportEvent(new ReLoginEvent(server, isMeetingMode, isAudioRecord, isVideoRecord, isHostSpeaker, recordType, result, serverType, rtt, reason));
    }

    private ReLoginEvent(String server, boolean isMeetingMode, boolean isAudioRecord, boolean isVideoRecord, boolean isHostSpeaker, int recordType, int result, int serverType, long rtt, int reason) {
        this.server = server;
        this.isMeetingMode = isMeetingMode;
        this.isAudioRecord = isAudioRecord;
        this.isVideoRecord = isVideoRecord;
        this.isHostSpeaker = isHostSpeaker;
        this.recordType = recordType;
        this.result = result;
        this.serverType = serverType;
        this.rtt = rtt;
        this.reason = reason;
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        // Only 0 or 1 are written here, with no 1v1 value as in the login report.
        content.put("meeting_mode", isMeetingMode ? 1 : 0);
        content.put("a_record", isAudioRecord);
        content.put("v_record", isVideoRecord);
        content.put("record_type", recordType);

        content.put("host_speaker", isHostSpeaker);
        content.put("server_ip", server);
        content.put("result", result);

        // 触发重连的原因
        content.put("reason", reason);

        content.put("server_type", serverType);

        content.put("signalling_rtt", rtt);
    }
}
