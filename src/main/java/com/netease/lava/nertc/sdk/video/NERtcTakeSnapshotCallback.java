package com.netease.lava.nertc.sdk.video;

import android.graphics.Bitmap;

/**
 * 截图结果回调。
 */
public interface NERtcTakeSnapshotCallback {
    /**
     * @param errorCode 0 表示成功，其他为错误码
     * @param image     截图，失败时为 null
     */
    void onTakeSnapshotResult(int errorCode, Bitmap image);
}
