/*
 * Mutable channel connection settings: a server type and URI, a STUN server URI with its username
 * and password, a token, and flags for automatic video subscribe and publish. Values go in through
 * plain setters and come back through getters marked @Keep and @CalledByNative. Nothing is
 * validated or derived.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public class RTCChannelConfig {
    /**
     * Starts at 0. The other fields take Java defaults, so strings stay null and both flags stay
     * false until set.
     */
    private int serverType = 0;
    private String serverURI;
    private String stunServerURI;
    /**
     * The STUN username, password and token are stored and returned exactly as passed, with no
     * null or empty check.
     */
    private String stunServerUsername;
    private String stunServerPassword;
    private String token;
    private boolean enableVideoAutoSub;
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
     * These boolean getters use the get prefix rather than is, unlike the boolean getters in the
     * other classes here.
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
