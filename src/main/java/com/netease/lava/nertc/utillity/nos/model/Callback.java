package com.netease.lava.nertc.utillity.nos.model;

/**
 * Receives upload events. onProcess reports the amount done against the total, and each outcome
 * gets a CallRet.
 */
public interface Callback {

    /**
     * 上传上下文创建回调
     * */
    void onUploadContextCreate(Object uploadContext, String facility, String bucketName);

    /**
     * 上传进度回调
     * @param upload 已上传量
     * @param total 总上传量
     */
    void onProcess(Object cookie, long upload, long total);

    /**
     * 上传成功
     */
    void onSuccess(CallRet ret);

    /**
     * 上传失败
     */
    void onFailure(CallRet ret);

    /**
     * 上传取消
     */
    void onCanceled(CallRet ret);
}
