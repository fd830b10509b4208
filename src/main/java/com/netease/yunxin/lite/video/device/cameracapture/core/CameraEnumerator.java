/*
 * Source of the camera names that CameraCapturer accepts at construction.
 */
package com.netease.yunxin.lite.video.device.cameracapture.core;

/** Lists the cameras of one camera API by name. */
public interface CameraEnumerator {
    String[] getDeviceNames();
}
