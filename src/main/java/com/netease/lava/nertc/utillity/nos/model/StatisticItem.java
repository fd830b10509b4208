package com.netease.lava.nertc.utillity.nos.model;

/**
 * Figures collected while one file is uploaded.
 */
public class StatisticItem {
    private String netEnv;
    private String clientIP;
    private String uploaderIP;
    private long fileSize;
    private long uploaderUseTime;
    private int uploaderHttpCode;
    private int uploaderSucc;
    private int uploadRetryCount;
    private int queryRetryCount;
    private int chunkRetryCount;

    public void setNetEnv(String netEnv) {
        this.netEnv = netEnv;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setUploaderIP(String uploaderIP) {
        this.uploaderIP = uploaderIP;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setUploaderUseTime(long uploaderUseTime) {
        this.uploaderUseTime = uploaderUseTime;
    }

    public void setUploaderHttpCode(int uploaderHttpCode) {
        this.uploaderHttpCode = uploaderHttpCode;
    }

    /**
     * 0 success, 1 failure, 2 canceled.
     */
    public void setUploaderSucc(int uploaderSucc) {
        this.uploaderSucc = uploaderSucc;
    }

    public void setUploadRetryCount(int uploadRetryCount) {
        this.uploadRetryCount = uploadRetryCount;
    }

    public int getQueryRetryCount() {
        return queryRetryCount;
    }

    public void setQueryRetryCount(int queryRetryCount) {
        this.queryRetryCount = queryRetryCount;
    }

    public int getChunkRetryCount() {
        return chunkRetryCount;
    }

    public void setChunkRetryCount(int chunkRetryCount) {
        this.chunkRetryCount = chunkRetryCount;
    }
}
