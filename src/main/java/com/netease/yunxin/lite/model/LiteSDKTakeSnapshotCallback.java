/*
 * Native code calls onTakeSnapshotResult with an int error code and the captured Bitmap.
 */
package com.netease.yunxin.lite.model;

import android.graphics.Bitmap;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/** Result of one snapshot request. */
@Keep
public interface LiteSDKTakeSnapshotCallback {
    @CalledByNative
    void onTakeSnapshotResult(int errorCode, Bitmap image);
}
