/*
 * Holds the parameters for a direct call: identifiers, credentials, callee list, number and
 * channel settings, and media type. Each field has a setter for the caller and a getter marked
 * CalledByNative. Nothing is validated or derived. The no-argument constructor leaves strings and
 * the list null, numbers at 0 and the encryption flag false, and unset values reach readers in
 * those forms.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.util.List;

public class LinkEngineDirectCallParam {
    private long uid;
    private String appKey;
    private int clientType;
    private String deviceId;
    private String traceId;
    private String token;
    private List<String> callee;
    private String didNumber;
    private int callMediaType;
    private String channelName;
    private boolean isNumberEncrypted;

    public LinkEngineDirectCallParam() {
    }

    @Keep
    @CalledByNative
    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Keep
    @CalledByNative
    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    @Keep
    @CalledByNative
    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Keep
    @CalledByNative
    public List<String> getCallee() {
        return callee;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getCallee, and passing null leaves the field null.
     */
    public void setCallee(List<String> callee) {
        this.callee = callee;
    }

    @Keep
    @CalledByNative
    public String getDidNumber() {
        return didNumber;
    }

    public void setDidNumber(String didNumber) {
        this.didNumber = didNumber;
    }

    @Keep
    @CalledByNative
    public int getCallMediaType() {
        return callMediaType;
    }

    public void setCallMediaType(int callMediaType) {
        this.callMediaType = callMediaType;
    }

    @Keep
    @CalledByNative
    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * The getter keeps the is prefix of the field, while its setter is named setNumberEncrypted
     * without it.
     */
    @Keep
    @CalledByNative
    public boolean isNumberEncrypted() {
        return isNumberEncrypted;
    }

    public void setNumberEncrypted(boolean numberEncrypted) {
        isNumberEncrypted = numberEncrypted;
    }
}
