/*
 * Builds a one-shot login report for the plugin manager to send. commit wraps the caller's values
 * in a new event and passes it to the plugin manager. The constructor also records the event
 * timestamp and the network name at creation time. reportClass selects the immediate reporter.
 * extraJson later writes those values together with device, OS and app details that are read at
 * serialization time. It also empties the shared global list of LBS addresses into the report.
 */
package com.netease.lava.nertc.reporter.channel;

import android.os.Build;

import com.netease.lava.base.util.CommonUtils;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.base.device.GrowDeviceUtils;
import com.netease.lava.nertc.compat.CompatDeviceInfo;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.interact.lbs.RtcLbsReportAddress;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import com.netease.lava.webrtc.device.AndroidDeviceInfo;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginEvent extends AbsEvent {
    private final boolean isAudioRecord;
    private final boolean isVideoRecord;
    private final boolean isHostSpeaker;
    private final int recordType;
    private final String server;
    private final int result;
    private final long elapsed;
    private final long signalTimeElapsed;
    private final long time;
    private final String network;
    private final boolean isMeetingMode;
    private final int channelProfile;
    private final int cameraType;
    private final int serverType;
    private final long rtt; // 信令rtt

    private final boolean isSwitch;
    private final boolean is1v1Mode;
    private final String desc;
    private final String extraInfo;
    private final int subCode;

    private final String mainChannel;
    private final String multiChannel;

    /**
     * Only SDK_MODE_DEFAULT is written to sdk_mode below.
     */
    public static final int SDK_MODE_DEFAULT = 0;
    public static final int SDK_MODE_AUDIO = 1;

    /**
     * The constructor is private, so commit is the only way to create and send a login event.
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
            String extraInfo,
            String mainChannel,
            String multiChannel,
            PluginManager pluginManager) {
        pluginManager.reportEvent(new LoginEvent(server,isMeetingMode, isAudioRecord, isVideoRecord, isHostSpeaker, recordType, result, elapsed, signalTimeElapsed, connectionType, channelProfile, cameraType, serverType, rtt, isSwitch, is1v1Mode, desc, subCode, extraInfo, mainChannel, multiChannel, pluginManager));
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
            String extraInfo,
            String mainChannel,
            String multiChannel,
            PluginManager pluginManager) {
        this.server = server;
        this.isMeetingMode = isMeetingMode;
        this.isAudioRecord = isAudioRecord;
        this.isVideoRecord = isVideoRecord;
        this.isHostSpeaker = isHostSpeaker;
        this.recordType = recordType;
        this.result = result;
        this.elapsed = elapsed;
        this.signalTimeElapsed = signalTimeElapsed;
        // The timestamp is taken from the plugin manager when the event is built, not when it is
        // serialized.
        time = pluginManager.getEventTimestamp();
        // Only a network name is kept; the connection type itself is not stored.
        network = NetworkChangeEvent.getNetwork(connectionType);
        this.channelProfile = channelProfile;
        this.cameraType = cameraType;
        this.serverType = serverType;
        this.rtt = rtt;
        this.isSwitch = isSwitch;
        this.is1v1Mode = is1v1Mode;
        this.desc = desc;
        this.subCode = subCode;
        this.extraInfo = extraInfo;
        this.mainChannel = mainChannel;
        this.multiChannel = multiChannel;
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        // The device details below, the app name and the package name are all read from the global
        // application context during serialization.
        final CompatDeviceInfo deviceInfo = CompatDeviceInfo.getInstance(GlobalRef.applicationContext);
        // The version string is written as a literal, not read from a build constant.
        content.put("sdk_ver", "4.6.20");
        content.put("platform","AOS");
        content.put("os_ver", Build.VERSION.SDK_INT);
        content.put("manufacturer",deviceInfo.getManufacturer());
        content.put("model",deviceInfo.getModel());
        content.put("device_id",DeviceUtils.getDeviceId(GlobalRef.applicationContext));
        content.put("app_key", GlobalRef.appKey);
        content.put("cpu_name", AndroidDeviceInfo.getDeviceCpuName());
        content.put("cpu_abi", AndroidDeviceInfo.getCPUABI());
        content.put("cpu_num", AndroidDeviceInfo.getNumberOfCPUCores());
        content.put("cpu_freq", AndroidDeviceInfo.getCPUMaxFreqKHz());
        content.put("memory", AndroidDeviceInfo.getTotalMemory(GlobalRef.applicationContext));

        // 1v1 mode takes precedence over meeting mode. With both flags true the value is 2,
        // meeting mode alone gives 1, and neither gives 0.
        if (is1v1Mode) {
            content.put("meeting_mode", 2);
        } else {
            if (isMeetingMode) {
                content.put("meeting_mode", 1);
            } else {
                content.put("meeting_mode", 0);
            }
        }

        content.put("a_record",isAudioRecord);
        content.put("v_record",isVideoRecord);
        content.put("record_type", recordType);

        content.put("host_speaker", isHostSpeaker);
        content.put("server_ip", server);
        content.put("result",result);
        content.put("time",time);
        // A zero elapsed time leaves time_elapsed out entirely, while signalling_time is always
        // written.
        if (elapsed != 0) {
            content.put("time_elapsed",elapsed);
        }
        content.put("signalling_time",signalTimeElapsed);
        content.put("network", network);

        content.put("channel_profile", channelProfile);
        content.put("emulator", deviceInfo.isEmulator());
        content.put("sdk_mode", SDK_MODE_DEFAULT);

        content.put("compat_info", deviceInfo.toString());

        content.put("camera_type", cameraType);

        content.put("signalling_rtt", rtt);

        content.put("server_type", serverType);

        content.put("app_name", CommonUtils.getAppName(GlobalRef.applicationContext));

        content.put("pkg_name", CommonUtils.getPkgName(GlobalRef.applicationContext));

        // A switch login is reported as 1 and a normal login as 0.
        content.put("login_type", isSwitch ? 1 : 0);

        // putOpt adds an entry only when the value is non-null, so a null desc, extraInfo or
        // channel name leaves that key out.
        content.putOpt("desc", desc);

        // subCode is an int boxed to a non-null Integer, so sub_code is always written despite
        // putOpt.
        content.putOpt("sub_code", subCode);

        content.putOpt("extra_info", extraInfo);

        // The eid key is omitted when the device token is null.
        content.putOpt("eid", GrowDeviceUtils.getInstance().getToken());

        content.putOpt("main_channel", mainChannel);
        content.putOpt("multi_channel", multiChannel);
        content.putOpt("os_extra_info", deviceInfo.getOsExtraInfo());

        // The global LBS address list is drained into lbs_addrs and then cleared. Each collected
        // address therefore appears in only one login report. A second serialization of the same
        // event carries no lbs_addrs. If a put throws inside the loop, the list is not cleared.
        if (!GlobalRef.lbsGetChannelInfoReport.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (RtcLbsReportAddress serverAddress : GlobalRef.lbsGetChannelInfoReport) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("domain", serverAddress.domain);
                jsonObject.put("addr", serverAddress.ip);
                jsonObject.put("type", serverAddress.type);
                jsonObject.put("code", serverAddress.code);
                jsonArray.put(jsonObject);
            }
            content.put("lbs_addrs", jsonArray);
            GlobalRef.lbsGetChannelInfoReport.clear();
        }
    }
}
