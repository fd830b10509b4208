package com.netease.yunxin.nos.model;

/**
 * 上传监听器，回调接口
 */
public interface UploadListener {
    /**
     * UploadID存储回调方法，需实现此方法，便于程序kill后继续上传
     *
     * @param uploadId uploadId
     */
    void onUploadIdSaved(String uploadId);

    /**
     * 上传进度回调方法
     *
     * @param payload 回调附加对象
     * @param current 已经上传大小（byte）
     * @param count   总共长度（byte）
     */
    void onProgress(Object payload, long current, long count);

    /**
     * 上传成功回调方法
     *
     * @param r 上传结果
     */
    void onSuccess(UploadResult r);

    /**
     * 上传失败回调方法
     *
     * @param r 上传结果
     */
    void onFailure(UploadResult r);

    /**
     * 上传取消回调方法
     *
     * @param r 上传结果
     */
    void onCanceled(UploadResult r);
}
