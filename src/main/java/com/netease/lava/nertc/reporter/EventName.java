/*
 * Holds the string values used to tag reported SDK events, kept as constants on an interface so
 * any class can use them without an instance. Every value is distinct, and nothing here checks how
 * they are used.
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
     * The sent values differ from the constant names: FIRST_PACKET_RECV sends "recvFirstPackage"
     * and FIRST_PACKET_DECODE sends "recvFirstFrame", so match reports by the string value, not by
     * the constant name.
     */
    String FIRST_PACKET_RECV = "recvFirstPackage";
    String FIRST_PACKET_DECODE = "recvFirstFrame";

    String FUNCTION = "function";
    String STATIC = "static";

    String API_EVENT = "apiEvent";
    String CALLBACK_EVENT = "callbackEvent";
    String CRASH_EVENT = "crash";
    String HEARTBEAT_EVENT = "heartbeat";
    String STATS_CHANGE_EVENT = "statsChange";
    String STATS_AUDIO_DEVICE_EVENT = "audioDeviceEvent";
    String RECV_FIRST_COMPLETE_VIDEO_FRAME = "recvFirstCompleteFrame";
    String FIRST_IMAGE_TO_RENDER = "firstImageToRender";

    String SWITCH_CHANNEL = "switchChannel";

    String API_COUNTER = "apiCounter";

    String APP_STATUS_CHANGE = "appStatusChange";

    /**
     * 上报用户层自定义事件
     */
    String USER_CUSTOM_EVENT = "userCustomEvent";

    String AUDIO_ERROR_CODE = "audioErrorCode";

    String MEDIA_INFO_MESSAGE = "mediaInfoMessage";

    String MEDIA_RELAY_EVENT = "mediaRelayEvent";
}
