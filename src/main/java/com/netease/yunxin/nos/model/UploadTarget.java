/*
 * Describes where an upload goes: token, bucket and object name, with an optional MIME type, extra
 * headers and content MD5.
 */
package com.netease.yunxin.nos.model;

import java.util.Map;

/**
 * 上传目标对象，内部类
 */
public final class UploadTarget {
    public String token;
    public String bucket;
    public String objectName;
    public String mimeType;
    public Map<String, String> headers;
    public String contentMd5;

    /**
     * Leaves every field null, for callers that fill fields one by one.
     */
    public UploadTarget() {
    }

    public UploadTarget(String token, String bucket, String objectName) {
        this.token = token;
        this.bucket = bucket;
        this.objectName = objectName;
        this.contentMd5 = null;
        // The three-argument form always starts with no MD5 and no headers.
        this.headers = null;
    }
}
