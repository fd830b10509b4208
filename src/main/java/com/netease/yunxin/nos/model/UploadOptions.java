/*
 * Plain holder of per-upload request settings: file hash, host, bucket, timestamp, size, chunk,
 * retry and thread counts, priority and flags, plus a few fixed private values.
 */
package com.netease.yunxin.nos.model;

/**
 * 上传选项，内部类
 */
public final class UploadOptions {
    public String md5;
    public String host;
    public String bucket;
    public long timestamp;
    public long fileSize;

    private final String platform = "android";
    private final String sdkVersion = "1.0";
    private int retryCount = 0;

    public int chunkSize = 0;
    private int timeoutSeconds = 200;
    public int maxRetries = 200;
    public int threadCount = 0;

    public int priority = 0;
    public int flags = 0;
}
