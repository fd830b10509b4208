/*
 * Constants holding the string names that identify each kind of reported event, so that every
 * place that tags an event uses the same spelling.
 */
package com.netease.lava.nertc.reporter;

public interface EventName {
    String NETWORK_CHANGE = "networkChange";
    String LOGIN = "login";
    String RELOGIN = "relogin";
    String LOGOUT = "logout";
    String DEVICE_ABNORMAL = "deviceAbnormal";
    String AUDIO_DUMP = "audioDump";
    String LOG_FILE = "logFile";
    String FIRST_PACKET_SENT = "firstPacketSent";
    /**
     * The constant names and their string values differ here and in the next constant, so search
     * by the value when matching against the emitted strings.
     */
    String FIRST_PACKET_RECV = "recvFirstPackage";
    String FIRST_PACKET_DECODE = "recvFirstFrame";
    String FUNCTION = "function";
    String STATIC = "static";
    // API调用相关上报
    String API_EVENT = "apiEvent";
    String CALLBACK_EVENT = "callbackEvent";

    String CRASH_EVENT = "crash";

    // 心跳上报
    String HEARTBEAT_EVENT = "heartbeat";

    // 上报统计信息
    String STATS_CHANGE_EVENT = "statsChange";

    // 音频设备信息
    String STATS_AUDIO_DEVICE_EVENT = "audioDeviceEvent";

    String RECV_FIRST_COMPLETE_VIDEO_FRAME = "recvFirstCompleteFrame";
    String FIRST_IMAGE_TO_RENDER = "firstImageToRender";
    String SWITCH_CHANNEL = "switchChannel";
    String API_COUNTER = "apiCounter";
    String APP_STATUS_CHANGE = "appStatusChange";
    String AUDIO_ERROR_CODE = "audioErrorCode";

    String SERVER_PROBE_RESULT = "serverProbeResult";

    String AUDIO_VIDEO_BANNED = "audioVideoBanned";

    //跨频道转推
    String MEDIA_RELAY_EVENT = "mediaRelayEvent";
    String MEDIA_INFO_MESSAGE = "mediaInfoMessage";


    String REQUEST_LBS_EVENT = "requestLBS";
}
