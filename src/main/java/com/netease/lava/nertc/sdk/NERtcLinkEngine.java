/*
 * Defines the direct-call engine contract. The app calls init with a context and a callback,
 * starts a call with a filled NERtcDirectCallParam, and can hang up. release frees the engine.
 * Results arrive through the NERtcLinkEngineCallback given to init. NERtcDirectCallParam is a
 * mutable bean whose fields stay null, 0 or false until set.
 */
package com.netease.lava.nertc.sdk;

import android.content.Context;

import java.util.List;

/**
 * 直拨（PSTN）引擎。
 */
public abstract class NERtcLinkEngine {

    /**
     * 初始化。context 或 callback 为 null 时返回 4。
     */
    public abstract int init(Context context, NERtcLinkEngineCallback callback);

    /**
     * 发起直拨。
     */
    public abstract int directCallStartCall(NERtcDirectCallParam callParam);

    /**
     * 挂断直拨。
     */
    public abstract int directCallHangup();

    /**
     * 释放引擎。
     */
    public abstract void release();

    /**
     * 直拨参数。
     */
    public static class NERtcDirectCallParam {
        private long uid;
        private String appKey;
        private String token;
        private String channelName;
        /**
         * Kept by reference: setCallee stores the caller's list as is, so later changes to that
         * list show through getCallee.
         */
        private List<String> callee;
        private String didNumber;
        private int mediaType;
        private String traceId;
        /**
         * Set through setNumberEncrypted and read through isNumberEncrypted; it is false until
         * set.
         */
        private boolean numberEncrypted;

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public List<String> getCallee() {
            return callee;
        }

        public void setCallee(List<String> callee) {
            this.callee = callee;
        }

        public String getDidNumber() {
            return didNumber;
        }

        public void setDidNumber(String didNumber) {
            this.didNumber = didNumber;
        }

        public int getMediaType() {
            return mediaType;
        }

        public void setMediaType(int mediaType) {
            this.mediaType = mediaType;
        }

        public String getTraceId() {
            return traceId;
        }

        public void setTraceId(String traceId) {
            this.traceId = traceId;
        }

        public boolean isNumberEncrypted() {
            return numberEncrypted;
        }

        public void setNumberEncrypted(boolean numberEncrypted) {
            this.numberEncrypted = numberEncrypted;
        }
    }
}
