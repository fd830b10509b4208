/*
 * Reports a reconnection attempt immediately through ImmediatelyEventReporter. It carries the mode
 * and recording flags, the server address and type, the signalling rtt, the result, a reason code
 * and a caller-supplied network info string. As with LoginEvent, the private constructor makes
 * commit() the only way to create and send one.
 */
package com.netease.lava.nertc.reporter.channel;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class ReLoginEvent extends AbsEvent {

    /**
     * Known reason codes for the reason argument. Any other int is reported as given, since
     * nothing here checks it.
     */
    public static final int RE_LOGIN_REASON_UNKNOWN = -1; //未知原因
    public static final int RE_LOGIN_REASON_FOR_FAIL_OVER_LEAVE = 10; //因切服发送的重连
    public static final int RE_LOGIN_REASON_FOR_SIGNAL_RESTART = 11; //信令重启后发送的重连

    private boolean isMeetingMode;
    private boolean isAudioRecord;
    private boolean isVideoRecord;
    private boolean isHostSpeaker;
    private int recordType;
    private String server;
    private int result;
    /**
     * The constructor always overwrites this -1 default.
     */
    private int reason = RE_LOGIN_REASON_UNKNOWN;
    private String lastNetworkInfo;

    private int serverType;
    private long rtt;

    public static void commit(String server,
                              boolean isMeetingMode,
                              boolean isAudioRecord,
                              boolean isVideoRecord,
                              boolean isHostSpeaker,
                              int recordType,
                              int result,
                              int serverType,
                              long rtt,
                              int reason,
                              String lastNetInfo) {
        PluginManager.reportEvent(new ReLoginEvent(
                server, isMeetingMode, isAudioRecord, isVideoRecord, isHostSpeaker, recordType, result,
                serverType, rtt, reason, lastNetInfo));
    }

    private ReLoginEvent(String server,
                         boolean isMeetingMode,
                         boolean isAudioRecord,
                         boolean isVideoRecord,
                         boolean isHostSpeaker,
                         int recordType,
                         int result,
                         int serverType,
                         long rtt,
                         int reason,
                         String lastNetInfo) {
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
        this.lastNetworkInfo = lastNetInfo;
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        // Unlike LoginEvent, meeting_mode here is only 1 or 0 with no 1v1 value of 2, and no
        // device, time or elapsed fields are written.
        content.put("meeting_mode", isMeetingMode ? 1:0);
        content.put("a_record", isAudioRecord);
        content.put("v_record", isVideoRecord);
        content.put("record_type", recordType);
        content.put("host_speaker", isHostSpeaker);
        content.put("server_ip", server);
        content.put("result", result);
        content.put("reason", reason);
        content.put("server_type", serverType);
        content.put("signalling_rtt", rtt);
        // A null lastNetworkInfo drops the network_info key, because put removes the key when the
        // value is null.
        content.put("network_info", lastNetworkInfo);
    }
}
