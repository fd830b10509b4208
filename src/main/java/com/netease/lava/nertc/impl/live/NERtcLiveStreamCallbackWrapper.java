/*
 * Adapts the engine's live stream task callback to whichever public add, update or delete callback
 * was supplied.
 */
package com.netease.lava.nertc.impl.live;

import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;
import com.netease.yunxin.lite.model.live.LiteSDKLiveStreamTaskCallback;
import com.netease.yunxin.lite.util.ThreadUtils;

/**
 * Wraps one of the three public live stream task callbacks. The engine calls the result method of
 * the action it ran; the result reaches the wrapped callback, if any, on the UI thread.
 */
public class NERtcLiveStreamCallbackWrapper implements LiteSDKLiveStreamTaskCallback {
  private AddLiveTaskCallback mAddCallback;
  private UpdateLiveTaskCallback mUpdateCallback;
  /**
   * Each constructor fills exactly one of these three fields and the other two stay null, so their
   * result methods do nothing; the filled one also does nothing if it was given null.
   */
  private DeleteLiveTaskCallback mDeleteCallback;

  public NERtcLiveStreamCallbackWrapper(AddLiveTaskCallback callback) {
    mAddCallback = callback;
  }

  public NERtcLiveStreamCallbackWrapper(UpdateLiveTaskCallback callback) {
    mUpdateCallback = callback;
  }

  public NERtcLiveStreamCallbackWrapper(DeleteLiveTaskCallback callback) {
    mDeleteCallback = callback;
  }

  @Override
  public void onAddLiveStreamTask(String taskId, int errCode) {
    // Reading the field once into a final local gives the lambda an effectively final capture, and
    // makes the null check and the later call use the same reference.
    final AddLiveTaskCallback callback = mAddCallback;
    if (callback != null) {
      ThreadUtils.runOnUiThread(() -> callback.onAddLiveStreamTask(taskId, errCode));
    }
  }

  @Override
  public void onUpdateLiveStreamTask(String taskId, int errCode) {
    final UpdateLiveTaskCallback callback = mUpdateCallback;
    if (callback != null) {
      ThreadUtils.runOnUiThread(() -> callback.onUpdateLiveStreamTask(taskId, errCode));
    }
  }

  @Override
  public void onDeleteLiveStreamTask(String taskId, int errCode) {
    final DeleteLiveTaskCallback callback = mDeleteCallback;
    if (callback != null) {
      ThreadUtils.runOnUiThread(() -> callback.onDeleteLiveStreamTask(taskId, errCode));
    }
  }
}
