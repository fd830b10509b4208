/*
 * Relays the snapshot result from the engine callback to the public one.
 */
package com.netease.lava.nertc.impl.wrapper;

import android.graphics.Bitmap;

import com.netease.lava.nertc.sdk.video.NERtcTakeSnapshotCallback;
import com.netease.yunxin.lite.model.LiteSDKTakeSnapshotCallback;
import com.netease.yunxin.lite.util.ThreadUtils;

/**
 * Hands the engine's snapshot result to the public callback on the UI thread. The callback must be
 * non-null.
 */
public class NERtcSnapshotCallbackWrapper implements LiteSDKTakeSnapshotCallback {
  private final NERtcTakeSnapshotCallback mCallback;

  public NERtcSnapshotCallbackWrapper(NERtcTakeSnapshotCallback callback) {
    mCallback = callback;
  }

  @Override
  public void onTakeSnapshotResult(int errorCode, Bitmap image) {
    // errorCode and the Bitmap are passed on unchanged; no copy of the image is made.
    ThreadUtils.runOnUiThread(() -> mCallback.onTakeSnapshotResult(errorCode, image));
  }
}
