/*
 * Builds and sends a login report: commit packs the login outcome and channel settings into a
 * LoginEvent and hands it to PluginManager.reportEvent. The constructor stamps the event time and
 * resolves the network label once. extraJson later adds device and app details and the stored
 * fields to the report JSON, and reportClass routes the event to the immediate reporter. For a 4G
 * connection, the network label can be raised to "5G" from the telephony service state.
 */
package com.netease.lava.nertc.reporter.channel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.Compatibility;
import com.netease.lava.nertc.base.CommonUtil;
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
	/**
	 * SDK模式：默认
	 */
	public static final int SDK_MODE_DEFAULT = 0;

	/**
	 * SDK模式：音频
	 */
	public static final int SDK_MODE_AUDIO = 1;

	/**
	 * The constructor is private, so this is the only way to create and send the event, and each
	 * call reports exactly once.
	 */
	public static void commit(String server, boolean isMeetingMode, boolean isAudioRecord, boolean isVideoRecord
			, boolean isHostSpeaker, int recordType, int result, long elapsed, long signalTimeElapsed
			, NetworkMonitorAutoDetect.ConnectionType connectionType, int channelProfile, boolean emulator
			, int cameraType, int serverType, long rtt, boolean isSwitch, boolean is1v1Mode, String desc, int subCode, String extraInfo) {
		PluginManager.reportEvent(new LoginEvent(server, isMeetingMode, isAudioRecord, isVideoRecord
				, isHostSpeaker, recordType, result, elapsed, signalTimeElapsed, connectionType, channelProfile
				, emulator, cameraType, serverType, rtt, isSwitch, is1v1Mode, desc, subCode, extraInfo));
	}

	private LoginEvent(String server, boolean isMeetingMode, boolean isAudioRecord, boolean isVideoRecord
			, boolean isHostSpeaker, int recordType, int result, long elapsed, long signalTimeElapsed
			, NetworkMonitorAutoDetect.ConnectionType connectionType, int channelProfile, boolean emulator
			, int cameraType, int serverType, long rtt, boolean isSwitch, boolean is1v1Mode, String desc
			, int subCode, String extraInfo) {
		this.server = server;
		this.isMeetingMode = isMeetingMode;
		this.isAudioRecord = isAudioRecord;
		this.isVideoRecord = isVideoRecord;
		this.isHostSpeaker = isHostSpeaker;
		this.recordType = recordType;
		this.result = result;
		this.elapsed = elapsed;
		this.signalTimeElapsed = signalTimeElapsed;
		// The time is taken when commit runs, not when the JSON is built.
		this.time = PluginManager.getEventTimestamp();
		// The network label is fixed here, so it reflects the connection at commit time even if
		// the JSON is built later.
		this.network = getNetwork(connectionType);
		this.channelProfile = channelProfile;
		this.emulator = emulator;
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
	public Class reportClass()
	{
		return ImmediatelyEventReporter.class;
	}

	@Override
	public void extraJson(JSONObject baseJson) throws JSONException
	{
		baseJson.put("sdk_ver", "4.3.8");
		baseJson.put("platform", "AOS");
		baseJson.put("os_ver", Build.VERSION.SDK_INT);
		baseJson.put("manufacturer", Build.MANUFACTURER);
		baseJson.put("model", Build.MODEL);
		baseJson.put("device_id", DeviceUtils.getDeviceId(GlobalRef.applicationContext));
		baseJson.put("app_key", GlobalRef.appKey);
		baseJson.put("cpuInfo", Compat.getDeviceInfo().getCpuName());
		// 1v1 mode takes priority: if both is1v1Mode and isMeetingMode are true, meeting_mode is
		// 2.
		if (is1v1Mode) {
			baseJson.put("meeting_mode", 2); // 1v1 模式
		} else if (isMeetingMode) {
			baseJson.put("meeting_mode", 1); // meeting 模式
		} else {
			baseJson.put("meeting_mode", 0); // 非meeting模式
		}
		baseJson.put("a_record", isAudioRecord);
		baseJson.put("v_record", isVideoRecord);
		baseJson.put("record_type", recordType);
		baseJson.put("host_speaker", isHostSpeaker);
		baseJson.put("server_ip", server);
		baseJson.put("result", result);
		baseJson.put("time", time);
		// An elapsed value of 0 leaves the time_elapsed key out of the JSON entirely.
		if (elapsed != 0) {
			baseJson.put("time_elapsed", elapsed);
		}
		baseJson.put("signalling_time", signalTimeElapsed);
		baseJson.put("network", network);
		baseJson.put("channel_profile", channelProfile);
		baseJson.put("emulator", emulator);
		// sdk_mode is always reported as the default mode, whatever the other fields hold.
		baseJson.put("sdk_mode", SDK_MODE_DEFAULT);
		baseJson.put("compat_info", Compat.getDeviceInfo() == null ? "null" : Compat.getDeviceInfo().toString());
		baseJson.put("camera_type", cameraType);
		baseJson.put("signalling_rtt", rtt);
		baseJson.put("server_type", serverType);
		baseJson.put("app_name", CommonUtil.getAppName(GlobalRef.applicationContext));
		baseJson.put("pkg_name", CommonUtil.getPkgName(GlobalRef.applicationContext));
		baseJson.put("login_type", isSwitch ? 1 : 0); // 0-SDK内部登录操作 1-用户主动发起的登录切换操作
		// putOpt skips null values, so a null desc or extraInfo omits its key, while sub_code is
		// always written because it is a boxed int.
		baseJson.putOpt("desc", desc);
		baseJson.putOpt("sub_code", subCode);
		baseJson.putOpt("extra_info", extraInfo);
	}

	@SuppressLint({"MissingPermission", "NewApi"})
	private static String getNetwork(NetworkMonitorAutoDetect.ConnectionType connectionType) {
		// Only 4G gets the extra check; every other type is mapped directly by NetworkChangeEvent.
		if (connectionType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_4G) {
			return NetworkChangeEvent.getNetwork(connectionType);
		}
		Context context = GlobalRef.applicationContext;
		// Without a context, on Android below Q, or without READ_PHONE_STATE, the plain mapping is
		// used and the telephony service is not queried.
		if (context == null
				|| !Compatibility.runningOnQOrHigher()
				|| context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return NetworkChangeEvent.getNetwork(connectionType);
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ServiceState serviceState = null;
			if (tm != null) {
				serviceState = tm.getServiceState();
			}
			// A missing TelephonyManager or a null service state yields an empty string, which
			// matches neither marker and falls through to the plain mapping.
			String serverStateStr = serviceState != null ? serviceState.toString() : "";
			Trace.i("LoginEvent", "getNetwork server state:" + serverStateStr);
			// 5G is detected by searching for these substrings in the ServiceState text; any other
			// text keeps the 4G label.
			if (serverStateStr.contains("nrState=NOT_RESTRICTED") || serverStateStr.contains("nrState=CONNECTED")) {
				return "5G";
			}
		} catch (Throwable th) {
			th.printStackTrace();
			Trace.e("LoginEvent", "getNetwork Error:" + Log.getStackTraceString(th));
		}
		return NetworkChangeEvent.getNetwork(connectionType);
	}

	private String server;
	private final String desc;
	private boolean isMeetingMode;
	private boolean isAudioRecord;
	private boolean isVideoRecord;
	private boolean isHostSpeaker;
	private int recordType;
	private int result;
	private long elapsed;
	private long time;
	private long signalTimeElapsed;
	private String network;
	private int channelProfile;
	private boolean emulator;
	private int cameraType;
	private final int serverType;
	private final long rtt;
	private final boolean isSwitch;
	private final boolean is1v1Mode;
	private final int subCode;
	private final String extraInfo;
}
