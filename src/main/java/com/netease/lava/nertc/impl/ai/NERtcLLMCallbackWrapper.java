/*
 * Wraps an NERtcLLMRequestCallback as a LiteSDKLLMRequestCallback: each result is logged, then
 * handed to ThreadUtils.runOnUiThread, which delivers it to the wrapped callback.
 */
package com.netease.lava.nertc.impl.ai;

import com.netease.lava.nertc.sdk.ai.NERtcLLMRequestCallback;
import com.netease.lava.webrtc.Logging;
import com.netease.yunxin.lite.model.LiteSDKLLMRequestCallback;
import com.netease.yunxin.lite.util.ThreadUtils;

public class NERtcLLMCallbackWrapper implements LiteSDKLLMRequestCallback {
  private static final String TAG = "NERtcLiveStreamHelper";
  private final NERtcLLMRequestCallback mCallback;

  public NERtcLLMCallbackWrapper(NERtcLLMRequestCallback callback) {
    mCallback = callback;
  }

  @Override
  public void onLLMRequestResult(String taskId, int code, String errorMsg) {
    Logging.i(TAG, "onLLMRequestResult taskId: " + taskId + ",code: " + code + ", msg: " + errorMsg);
    // The null check sits inside the lambda, so a null callback still logs each result but
    // delivers nothing.
    ThreadUtils.runOnUiThread(
        () -> {
          if (mCallback != null) {
            mCallback.onLLMRequestResult(taskId, code, errorMsg);
          }
        });
  }
}
