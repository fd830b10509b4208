/*
 * Captures the outcome of joining a channel as a report event: the static commit builds one from
 * the caller's values and hands it to PluginManager.reportEvent. The constructor stores those
 * values, stamps the time through PluginManager.getEventTimestamp and turns the connection type
 * into a network name. reportClass routes the event to the immediate reporter, and extraJson
 * writes the stored fields together with device and app details into the report's JSON.
 */
package com.netease.lava.nertc.reporter.channel;

import android.os.Build;

import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEvent extends AbsEvent {
    private String server;
    private boolean isMeetingMode;
    private boolean isAudioRecord;
    private boolean isVideoRecord;
    private int recordType;
    private boolean isHostSpeaker;
    private int result;
    /**
     * Set once in the constructor and written as "time"; the setTime call that reportEvent makes
     * before install stores its value on AbsEvent, not in this private field.
     */
    private long time;
    private long elapsed;
    private long signalTimeElapsed;
    private String network;
    private int channelProfile;
    private boolean emulator;
    private final int serverType;
    private final long rtt;
    private int cameraType;

    /**
     * extraJson always writes SDK_MODE_DEFAULT as sdk_mode.
     */
    public static final int SDK_MODE_DEFAULT = 0;
    public static final int SDK_MODE_AUDIO = 1;

    /**
     * The only way to create the event, since the constructor is private; each call builds and
     * reports exactly one event.
     */
    public static void commit(String server,
                              boolean isMeetingMode,
                              boolean isAudioRecord,
                              boolean isVideoRecord,
                              boolean isHostSpeaker,
                              int recordType,
                              int result,
                              long elapsed,
                              long signalTimeElapsed,
                              NetworkMonitorAutoDetect.ConnectionType connectionType,
                              int channelProfile,
                              boolean emulator,
                              int cameraType,
                              int serverType,
                              long rtt) {
        PluginManager.reportEvent(new LoginEvent(server, isMeetingMode, isAudioRecord, isVideoRecord,
                isHostSpeaker, recordType, result, elapsed, signalTimeElapsed, connectionType, channelProfile, emulator, cameraType, serverType, rtt));
    }

    private LoginEvent(String server,
                       boolean isMeetingMode,
                       boolean isAudioRecord,
                       boolean isVideoRecord,
                       boolean isHostSpeaker,
                       int recordType,
                       int result,
                       long elapsed,
                       long signalTimeElapsed,
                       NetworkMonitorAutoDetect.ConnectionType connectionType,
                       int channelProfile,
                       boolean emulator,
                       int cameraType,
                       int serverType,
                       long rtt) {
        this.server = server;
        this.isMeetingMode = isMeetingMode;
        this.isAudioRecord = isAudioRecord;
        this.isVideoRecord = isVideoRecord;
        this.isHostSpeaker = isHostSpeaker;
        this.recordType = recordType;
        this.result = result;
        this.elapsed = elapsed;
        this.signalTimeElapsed = signalTimeElapsed;
        // Before install this is local wall-clock milliseconds; after install it is the
        // ReportManager's timestamp.
        this.time = PluginManager.getEventTimestamp();
        // Keeps the network name that NetworkChangeEvent derives, not the connection type enum
        // itself.
        this.network = NetworkChangeEvent.getNetwork(connectionType);
        this.channelProfile = channelProfile;
        this.emulator = emulator;
        this.cameraType = cameraType;
        this.serverType = serverType;
        this.rtt = rtt;
    }


    /**
     * Agrees with LoginEvent being registered among the immediate trackers in
     * PluginManager.install.
     */
    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("sdk_ver", "3.9.103");
        jsonObject.put("platform", "AOS");
        jsonObject.put("os_ver", Build.VERSION.SDK_INT);
        jsonObject.put("manufacturer", Build.MANUFACTURER);
        jsonObject.put("model", Build.MODEL);
        // device_id and app_key are read from GlobalRef when the JSON is built, not when the event
        // is constructed, so they reflect GlobalRef's values at that moment.
        jsonObject.put("device_id", DeviceUtils.getDeviceId(GlobalRef.applicationContext));
        jsonObject.put("app_key", GlobalRef.appKey);
        // meeting_mode is sent as 1 or 0, while the record and host speaker flags go out as JSON
        // booleans.
        jsonObject.put("meeting_mode", isMeetingMode ? 1 : 0);
        jsonObject.put("a_record", isAudioRecord);
        jsonObject.put("v_record", isVideoRecord);
        jsonObject.put("record_type", recordType);
        jsonObject.put("host_speaker", isHostSpeaker);
        jsonObject.put("server_ip", server);
        jsonObject.put("result", result);
        jsonObject.put("time", time);
        // An elapsed value of 0 leaves time_elapsed out entirely instead of sending 0.
        if(elapsed != 0)jsonObject.put("time_elapsed", elapsed);
        jsonObject.put("signalling_time", signalTimeElapsed);
        jsonObject.put("network", network);
        jsonObject.put("channel_profile", channelProfile);
        jsonObject.put("emulator", emulator);
        jsonObject.put("sdk_mode", SDK_MODE_DEFAULT);
        // compat_info is sent as the toString of Compat.getDeviceInfo(), a plain string rather
        // than a nested value.
        jsonObject.put("compat_info", Compat.getDeviceInfo().toString());
        jsonObject.put("camera_type", cameraType);
        jsonObject.put("signalling_rtt", rtt);
        jsonObject.put("server_type", serverType);
    }
}
