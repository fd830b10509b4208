package com.netease.lava.nertc.utillity.nos.model;

import java.util.Map;

/**
 * Target object of an upload: token, bucket and object name, plus the headers sent with each block.
 */
public class WanNOSObject {
    private final String uploadToken;
    private final String nosBucketName;
    private final String nosObjectName;
    private String contentType;
    private String contentMD5;
    private final Map<String, String> userMetadata;

    public WanNOSObject(String uploadToken, String nosBucketName, String nosObjectName, String contentMD5,
                        Map<String, String> userMetadata) {
        this.uploadToken = uploadToken;
        this.nosBucketName = nosBucketName;
        this.nosObjectName = nosObjectName;
        this.contentMD5 = contentMD5;
        this.userMetadata = userMetadata;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public String getNosBucketName() {
        return nosBucketName;
    }

    public String getNosObjectName() {
        return nosObjectName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentMD5() {
        return contentMD5;
    }

    public void setContentMD5(String contentMD5) {
        this.contentMD5 = contentMD5;
    }

    public Map<String, String> getUserMetadata() {
        return userMetadata;
    }
}
