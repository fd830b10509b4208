/*
 * Mutable parameter object for a direct call: setters fill it and annotated getters read it back
 * one field at a time. It carries app key, token, callee list, a number with a flag saying whether
 * it is encrypted, call media type, channel name, client type, uid, device id and trace id. No
 * setter validates or copies its input, so unset strings read as null and unset numbers as 0.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.util.List;

public class LinkEngineDirectCallParam {

    private String appKey;
    private String token;
    /**
     * Stored by reference, so changes the caller makes to the list after setCallee show up in
     * getCallee.
     */
    private List<String> callee;
    private String didNumber;
    private int callMediaType;
    private String channelName;
    /**
     * Any int is accepted; no range check is made.
     */
    private int clientType;
    private long uid;
    private String deviceId;
    private String traceId;
    /**
     * Because the field carries the is prefix, its accessors are isNumberEncrypted and
     * setNumberEncrypted, and the getter name matches the field name.
     */
    private boolean isNumberEncrypted;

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

    @Keep
    @CalledByNative
    public boolean isNumberEncrypted() {
        return isNumberEncrypted;
    }

    /**
     * Assigns the field without this., which works only because the parameter name numberEncrypted
     * differs from the field name.
     */
    public void setNumberEncrypted(boolean numberEncrypted) {
        isNumberEncrypted = numberEncrypted;
    }
}
