package com.netease.lava.nertc.sdk.live;

/**
 * 删除推流任务的结果回调，在主线程回调。
 */
public interface DeleteLiveTaskCallback {
    /**
     * @param taskId  推流任务 id
     * @param errCode 0 表示成功，其他为错误码
     */
    void onDeleteLiveStreamTask(String taskId, int errCode);
}
