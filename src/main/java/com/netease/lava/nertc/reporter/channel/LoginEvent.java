/*
 * Builds a channel login result and reports it immediately through ImmediatelyEventReporter,
 * together with a snapshot of device, app and session settings. Callers use the static commit(),
 * which builds the event and hands it to PluginManager. The constructor captures the event
 * timestamp and turns the connection type into a network string at that moment. Device, SDK and
 * app details are read later, when extraJson serialises the event.
 */
package com.netease.lava.nertc.reporter.channel;

import android.os.Build;

import com.netease.lava.base.util.CommonUtils;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.compat.CompatDeviceInfo;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEvent extends AbsEvent {

    /**
     * This class only ever writes SDK_MODE_DEFAULT into sdk_mode; SDK_MODE_AUDIO is not used here.
     */
    public static final int SDK_MODE_DEFAULT = 0;
    public static final int SDK_MODE_AUDIO = 1;

    private boolean isMeetingMode;
    private boolean isAudioRecord;
    private boolean isVideoRecord;
    private boolean isHostSpeaker;
    private int recordType;
    private String server;
    private int result;
    private long time;
    private long elapsed;
    private long signalTimeElapsed;//登录耗时
    private String network;
    private int channelProfile;
    private int cameraType;

    private final int serverType;
    private final long rtt;
    private final boolean isSwitch;
    private final boolean is1v1Mode;
    private final String desc;
    private final int subCode;
    private String extraInfo;

    /**
     * The only way to create a login report, since the constructor is private. Arguments pass in
     * the same order as the constructor's parameters, so reordering either signature would
     * silently swap values of the same type, such as elapsed and signalTimeElapsed.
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
                              int cameraType,
                              int serverType,
                              long rtt,
                              boolean isSwitch,
                              boolean is1v1Mode,
                              String desc,
                              int subCode,
                              String extraInfo) {
        PluginManager.reportEvent(new LoginEvent(server, isMeetingMode, isAudioRecord, isVideoRecord,
                isHostSpeaker, recordType, result, elapsed, signalTimeElapsed, connectionType, channelProfile, cameraType,
                serverType,rtt, isSwitch,is1v1Mode, desc, subCode, extraInfo));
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
                       int cameraType,
                       int serverType,
                       long rtt,
                       boolean isSwitch,
                       boolean is1v1Mode,
                       String desc,
                       int subCode,
                       String extraInfo) {
        this.server = server;
        this.isMeetingMode = isMeetingMode;
        this.isAudioRecord = isAudioRecord;
        this.isVideoRecord = isVideoRecord;
        this.isHostSpeaker = isHostSpeaker;
        this.recordType = recordType;
        this.result = result;
        this.elapsed = elapsed;
        this.signalTimeElapsed = signalTimeElapsed;
        // Taken at construction, so "time" reflects the commit() call rather than the moment
        // extraJson runs.
        this.time = PluginManager.getEventTimestamp();
        // Converted once here, so the network label matches the connection type passed to commit()
        // rather than the network at serialisation time.
        this.network = NetworkChangeEvent.getNetwork(connectionType);
        this.channelProfile = channelProfile;
        this.cameraType = cameraType;
        this.serverType = serverType;
        this.rtt = rtt;
        this.isSwitch = isSwitch;
        this.is1v1Mode = is1v1Mode;
        this.desc = desc;
        this.subCode = subCode;
        this.extraInfo = extraInfo;
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        // Device details, the SDK version, the app key and the app and package names are read from
        // GlobalRef when the event is serialised, not captured in the constructor.
        CompatDeviceInfo deviceInfo = CompatDeviceInfo.getInstance(GlobalRef.applicationContext);
        content.put("sdk_ver", NERtc.version().versionName);
        content.put("platform", "AOS");
        content.put("os_ver", Build.VERSION.SDK_INT);
        content.put("manufacturer", deviceInfo.getManufacturer());
        content.put("model", Build.MODEL);
        content.put("device_id", DeviceUtils.getDeviceId(GlobalRef.applicationContext));
        content.put("app_key", GlobalRef.appKey);
        // meeting_mode merges two flags into one code: 2 when is1v1Mode is set, else 1 for meeting
        // mode, else 0. The 1v1 flag wins, so is1v1Mode=true with isMeetingMode=true gives 2.
        if (is1v1Mode) {
            content.put("meeting_mode", 2);
        } else {
            if (isMeetingMode) {
                content.put("meeting_mode", 1);
            } else {
                content.put("meeting_mode", 0);
            }
        }
        content.put("a_record", isAudioRecord);
        content.put("v_record", isVideoRecord);
        content.put("record_type", recordType);
        content.put("host_speaker", isHostSpeaker);
        content.put("server_ip", server);
        content.put("result", result);
        content.put("time", time);
        // time_elapsed is left out when elapsed is exactly 0, while signalling_time is always
        // written, even as 0.
        if (elapsed != 0){
            content.put("time_elapsed",elapsed);
        }
        content.put("signalling_time",signalTimeElapsed);
        content.put("network", network);
        content.put("channel_profile", channelProfile);
        content.put("emulator", deviceInfo.isEmulator());
        content.put("sdk_mode", SDK_MODE_DEFAULT);
        content.put("compat_info", deviceInfo.toString());
        content.put("camera_type", cameraType);
        // The rtt field is sent as signalling_rtt, and isSwitch is sent below as login_type 1 or
        // 0.
        content.put("signalling_rtt", rtt);
        content.put("server_type", serverType);
        content.put("app_name", CommonUtils.getAppName(GlobalRef.applicationContext));
        content.put("pkg_name", CommonUtils.getPkgName(GlobalRef.applicationContext));
        content.put("login_type", isSwitch ? 1 : 0);
        // putOpt skips a null desc, extraInfo or os extra info. sub_code is a boxed int, so it is
        // always present.
        content.putOpt("desc", desc);
        content.putOpt("sub_code", subCode);
        content.putOpt("extra_info", extraInfo);
        content.putOpt("os_extra_info", deviceInfo.getOsExtraInfo());
    }
}
