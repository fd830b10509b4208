/*
 * Native code calls back here when an add, update or delete request on a live stream task
 * completes, passing the task id and its error code.
 */
package com.netease.yunxin.lite.model.live;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/** Results of live stream task requests. */
@Keep
public interface LiteSDKLiveStreamTaskCallback {
    @CalledByNative
    void onAddLiveStreamTask(String taskId, int errCode);

    @CalledByNative
    void onUpdateLiveStreamTask(String taskId, int errCode);

    @CalledByNative
    void onDeleteLiveStreamTask(String taskId, int errCode);
}
