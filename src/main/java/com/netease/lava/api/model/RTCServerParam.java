package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * Holds server connection settings as plain mutable fields, written through setters and read
 * through getters marked CalledByNative. No method checks or converts a value, so a null or empty
 * string passes through unchanged.
 */
public class RTCServerParam {
    /**
     * Values for serverType. A new instance uses WS_SERVER_TYPE until setServerType is called, and
     * setServerType accepts any int, not only these two.
     */
    public static final int WS_SERVER_TYPE = 0;
    public static final int QUIC_SERVER_TYPE = 1;

    private int serverType = WS_SERVER_TYPE;
    /**
     * Every String field below starts null and stays null until its setter runs, with no default
     * put in its place.
     */
    private String serverURI;
    private String stunServerURI;
    private String stunServerUsername;
    private String stunServerPassword;
    private String token;
    private String backendURI;
    private String wsProxyURI;
    /**
     * Starts true. It is written by setForceUpdateServerURI and read by isNeedUpdateServerURI, so
     * the three names differ.
     */
    private boolean needUpdateServerURI = true;

    /**
     * These getters are the read side, marked CalledByNative and Keep, so keep their names and
     * signatures in step with those annotations when editing them.
     */
    @CalledByNative @Keep public int getServerType() {return serverType;}
    @CalledByNative @Keep public String getServerURI() {return serverURI;}
    @CalledByNative @Keep public String getStunServerURI() {return stunServerURI;}
    @CalledByNative @Keep public String getStunServerUsername() {return stunServerUsername;}
    @CalledByNative @Keep public String getStunServerPassword() {return stunServerPassword;}
    @CalledByNative @Keep public  String getToken() {return token;}
    @CalledByNative @Keep public  boolean isNeedUpdateServerURI() {return needUpdateServerURI;}
    @CalledByNative @Keep public String getBackendURI() {return backendURI;}
    @CalledByNative @Keep public String getWsProxyURI() {return wsProxyURI;}

    /**
     * Each setter stores its argument as given. They can run in any order or more than once, and
     * the last call for a field wins.
     */
    public void setServerURI(String serverURI) {this.serverURI = serverURI;}
    public void setStunServerURI(String stunServerURI) {this.stunServerURI = stunServerURI;}
    public void setStunServerUsername(String stunServerUsername) {this.stunServerUsername = stunServerUsername;}
    public void setStunServerPassword(String stunServerPassword) {this.stunServerPassword = stunServerPassword;}
    public void setToken(String token){this.token = token;}
    public void setServerType(int serverType) {this.serverType = serverType;}
    /**
     * Writes needUpdateServerURI; passing false turns off a flag that is on by default.
     */
    public void setForceUpdateServerURI(boolean needUpdateServerURI) {this.needUpdateServerURI = needUpdateServerURI;}
    public void setBackendURI(String backendURI) {this.backendURI = backendURI;}
    public void setWsProxyURI(String wsProxyURI) {this.wsProxyURI = wsProxyURI;}

    /**
     * Leaves out needUpdateServerURI.
     */
    @Override
    public String toString() {
        // The password and token print as *** when set and as null when unset. For example, token
        // "abc" gives token='***' and a null token gives token='null'. The other strings print in
        // full.
        return "RTCServerParam{" +
                "serverType=" + serverType +
                ", serverURI='" + serverURI + '\'' +
                ", stunServerURI='" + stunServerURI + '\'' +
                ", stunServerUsername='" + stunServerUsername + '\'' +
                ", stunServerPassword='" + (stunServerPassword == null ? null : "***") + '\'' +
                ", token='" + (token == null ? null : "***") + '\'' +
                "，backendURI='" + backendURI + '\'' +
                ", wsProxyURI='" + wsProxyURI + '\'' +
                '}';
    }
}
