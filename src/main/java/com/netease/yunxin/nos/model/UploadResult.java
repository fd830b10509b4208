package com.netease.yunxin.nos.model;

import android.util.Base64;

/**
 * 上传结果，内部类，系统描述了上传结果信息
 */
public final class UploadResult {
    private String bucket;
    private String objectName;
    private String decodedData;
    public Object payload;
    public int code;
    public String message;
    public Exception exception;

    /**
     * 构造方法
     *
     * @param payload    附带上下文对象
     * @param bucket     Bucket
     * @param code       结果码
     * @param objectName 对象名
     * @param data       数据（Base64 编码）
     * @param message    结果消息
     * @param e          异常
     */
    public UploadResult(Object payload, String bucket, int code, String objectName, String data, String message, Exception e) {
        this.payload = payload;
        this.bucket = bucket;
        this.code = code;
        this.objectName = objectName;
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, so construction
        // fails. The decoded bytes become a String in the platform default charset.
        this.decodedData = new String(Base64.decode(data, Base64.DEFAULT));
        this.message = message;
        this.exception = e;
    }
}
