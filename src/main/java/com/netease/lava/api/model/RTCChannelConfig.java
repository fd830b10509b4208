/*
 * Holds the settings for joining a channel: server type, server and STUN addresses with STUN
 * credentials, a token, and two video auto flags. Callers fill it through setters that store
 * values as given, with no parsing or checking of the address forms documented on the fields.
 * Getters marked CalledByNative read the values back. Unset strings stay null, serverType stays 0
 * and both flags stay false.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public class RTCChannelConfig {
    /**
     * 服务器类型，默认 0
     */
    private int serverType = 0;
    /**
     * serverURI：服务器的地址
     * 服务器地址是： http://xxx.xxx.xxx.xxx:port
     */
    private String serverURI;
    /**
     * stun:stun服务器地址
     * stunServerUserName, stunServerPassword:用户认证信息
     * stun服务器地址是： stun:xxx.xxx.xxx.xxx:port
     */
    private String stunServerURI;
    /**
     * Both stay null unless set, and nothing ties them to stunServerURI being set.
     */
    private String stunServerUsername;
    private String stunServerPassword;
    /**
     * Token 鉴权
     */
    private String token;
    /**
     * 视频自动下行订阅
     */
    private boolean enableVideoAutoSub;
    /**
     * 视频自动上行发布
     */
    private boolean enableVideoAutoPub;

    @Keep
    @CalledByNative
    public int getServerType() {
        return serverType;
    }

    @Keep
    @CalledByNative
    public String getServerURI() {
        return serverURI;
    }

    @Keep
    @CalledByNative
    public String getStunServerURI() {
        return stunServerURI;
    }

    @Keep
    @CalledByNative
    public String getStunServerUsername() {
        return stunServerUsername;
    }

    @Keep
    @CalledByNative
    public String getStunServerPassword() {
        return stunServerPassword;
    }

    /**
     * The boolean getters use the get prefix rather than is, so each accessor name differs from
     * its setter only by get versus set.
     */
    @Keep
    @CalledByNative
    public boolean getEnableVideoAutoSub() {
        return enableVideoAutoSub;
    }

    @Keep
    @CalledByNative
    public boolean getEnableVideoAutoPub() {
        return enableVideoAutoPub;
    }

    @Keep
    @CalledByNative
    public String getToken() {
        return token;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public void setServerURI(String serverURI) {
        this.serverURI = serverURI;
    }

    public void setStunServerURI(String stunServerURI) {
        this.stunServerURI = stunServerURI;
    }

    public void setStunServerUsername(String stunServerUsername) {
        this.stunServerUsername = stunServerUsername;
    }

    public void setStunServerPassword(String stunServerPassword) {
        this.stunServerPassword = stunServerPassword;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEnableVideoAutoSub(boolean enableVideoAutoSub) {
        this.enableVideoAutoSub = enableVideoAutoSub;
    }

    public void setEnableVideoAutoPub(boolean enableVideoAutoPub) {
        this.enableVideoAutoPub = enableVideoAutoPub;
    }
}
