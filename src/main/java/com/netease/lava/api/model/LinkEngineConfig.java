/*
 * Mutable engine configuration: local IP, three int type codes, and the same device id, app key,
 * time, nonce, token and account strings as LinkEngineCalloutLoginParam. Setters store values as
 * given and annotated getters return them, so ints read as 0 and strings as null when unset.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class LinkEngineConfig {

    private String localIp;
    /**
     * Any int is accepted; no mapping to an enum or constant set is checked here.
     */
    private int ipType;
    /**
     * Stored as a raw int and not tied to LinkOsType, whose values start at 1, so an unset 0
     * matches none of those constants.
     */
    private int osType;
    /**
     * An unset value reads as 0, which equals LinkNetType.kLinkNetTypeUnKnown.
     */
    private int netType;
    private String deviceId;
    private String appKey;
    private String curTime;

    private String nonce;

    private String token;

    private String sipAccount;

    @Keep
    @CalledByNative
    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    @Keep
    @CalledByNative
    public int getIpType() {
        return ipType;
    }

    public void setIpType(int ipType) {
        this.ipType = ipType;
    }

    @Keep
    @CalledByNative
    public int getOsType() {
        return osType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    @Keep
    @CalledByNative
    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    @Keep
    @CalledByNative
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Keep
    @CalledByNative
    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Keep
    @CalledByNative
    public String getCurTime() {
        return curTime;
    }

    public void setCurTime(String curTime) {
        this.curTime = curTime;
    }

    @Keep
    @CalledByNative
    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    @Keep
    @CalledByNative
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Keep
    @CalledByNative
    public String getSipAccount() {
        return sipAccount;
    }

    public void setSipAccount(String sipAccount) {
        this.sipAccount = sipAccount;
    }
}
