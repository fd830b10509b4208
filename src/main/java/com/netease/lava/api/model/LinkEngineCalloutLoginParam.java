/*
 * Mutable login parameter object with device id, app key, current time, nonce, token and account,
 * all Strings, stored by setters and returned unchanged by annotated getters.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class LinkEngineCalloutLoginParam {

    private String deviceId;
    private String appKey;
    /**
     * Held as a String, so the caller chooses the time format and no parsing happens here.
     */
    private String curTime;

    /**
     * Null until set; nothing here generates or checks it.
     */
    private String nonce;

    private String token;

    private String sipAccount;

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
