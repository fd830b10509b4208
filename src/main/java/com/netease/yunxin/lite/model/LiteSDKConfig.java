/*
 * Holds the startup settings that native engine code reads: app key, log and audio-dump
 * directories, log level, an EGL context, optional server addresses, area code type and IP address
 * mode. Callers fill the public fields, and native code reads them back through the getters marked
 * CalledByNative, so each getter's name and return type must stay as they are.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.lava.webrtc.EglBase;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKConfig {
    public String appKey;
    public String logDirPath;
    public String audioDumpDir;    // 录制本地音频文件保存路径
    public int logLevel = 2;
    public Object eglContext;
    // Set the server address. This parameter is optional. In special cases, you can use this parameter to set the server address.
    public LiteSDKServerAddresses serverAddresses;
    public int areaCodeType = 0;
    public int ipAddrMode = 1;

    @CalledByNative
    public int getIpAddrMode() {
        return ipAddrMode;
    }

    /**
     * This getter is private yet still used, because native code calls it through JNI, which
     * ignores Java access rules. Do not remove it as dead code; the same holds for the other
     * private getters here.
     */
    @CalledByNative
    private String getAppKey() {
        return appKey;
    }

    @CalledByNative
    private String getLogDirPath() {
        return logDirPath;
    }

    @CalledByNative
    public String getAudioDumpDir() {
        return audioDumpDir;
    }

    @CalledByNative
    private int getLogLevel() {
        return logLevel;
    }

    @CalledByNative
    public Object getEglContext() {
        return eglContext;
    }

    /**
     * Returns a handle only when eglContext is a WebRTC EglBase.Context; a null field fails the
     * instanceof test, so null and any other object both give 0L.
     */
    @CalledByNative
    public long getEglNativeContext() {
        if (eglContext instanceof EglBase.Context) {
            return ((EglBase.Context) eglContext).getNativeEglContext();
        }
        return 0L;
    }

    @CalledByNative
    public LiteSDKServerAddresses getServerAddresses() {
        return serverAddresses;
    }

    @CalledByNative
    public int getAreaCodeType() {
        return areaCodeType;
    }
}
