package com.netease.lava.nertc.sdk.ai;

/**
 * 大模型请求结果回调，在主线程回调。
 */
public interface NERtcLLMRequestCallback {
    /**
     * @param taskId   请求任务 id
     * @param code     0 表示成功，其他为错误码
     * @param errorMsg 错误信息
     */
    void onLLMRequestResult(String taskId, int code, String errorMsg);
}
