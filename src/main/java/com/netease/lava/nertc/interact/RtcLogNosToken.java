/*
 * Plain holder filled only through its setters; each field stays null or 0 until it is set.
 * Nothing here checks the values or ties them to each other, so the caller decides which
 * combination is complete.
 */
package com.netease.lava.nertc.interact;

/** Upload token from the log server for one log or dump file, and the call it belongs to. */
public class RtcLogNosToken {
    private String fileName;
    private String nosToken;
    private String bucket;
    private String sessionId;
    private long cid;
    private long uid;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getNosToken() {
        return nosToken;
    }

    public void setNosToken(String nosToken) {
        this.nosToken = nosToken;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
