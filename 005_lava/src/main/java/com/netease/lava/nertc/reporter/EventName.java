/*
 * Event keys: each reporter puts its payload under its own name inside the report's event object.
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
    String STATIC = "static";
}
