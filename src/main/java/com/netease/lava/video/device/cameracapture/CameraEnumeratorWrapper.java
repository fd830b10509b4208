/*
 * Picks a Camera1 or Camera2 camera enumerator and forwards device queries to it. The blocklist
 * forces Camera1, version 2 needs Camera2 support, and any other version uses Camera1. Unlike the
 * capturer wrapper, the constructor has no try block, so an exception from an enumerator
 * constructor reaches the caller.
 */
package com.netease.lava.video.device.cameracapture;

import android.content.Context;

import com.netease.lava.api.Trace;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.video.device.cameracapture.core.CameraEnumerationAndroid;
import com.netease.lava.video.device.cameracapture.core.CameraEnumerator;

import java.util.List;

public class CameraEnumeratorWrapper {
  private static final String TAG = "CameraEnumeratorWrapper";
  CameraEnumerator cameraEnumerator;

  @CalledByNative
  public CameraEnumeratorWrapper(Context context, int cameraApiVersion) {
    int version = cameraApiVersion;
    /* 相机特性黑名单机型，直接使用Cam1,禁用Cam2 */
    if(Camera2Enumerator.isCamera2BlackList()) {
      Trace.w(TAG, "device in Camera2 BlackList, use Camera1!");
      version = 1;
    }

    switch (version) {
      case 2:
        if(Camera2Enumerator.isSupported(context)) {
          cameraEnumerator = new Camera2Enumerator(context);
        }
        else {
          cameraEnumerator = new Camera1Enumerator();
        }
        break;
      default:
        cameraEnumerator = new Camera1Enumerator();
    }
  }

  @CalledByNative
  public String[] getDeviceNames() {
    if (null != cameraEnumerator) {
      return cameraEnumerator.getDeviceNames();
    }
    // Returns null rather than an empty array when there is no enumerator; getSupportedFormats
    // likewise returns null instead of an empty list.
    return null;
  }

  @CalledByNative
  public boolean isFrontFacing(String deviceName) {
    if (null != cameraEnumerator) {
      return cameraEnumerator.isFrontFacing(deviceName);
    }
    return false;
  }

  @CalledByNative
  public boolean isBackFacing(String deviceName) {
    if (null != cameraEnumerator) {
      return cameraEnumerator.isBackFacing(deviceName);
    }
    return false;
  }

  @CalledByNative
  public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
    if(null != cameraEnumerator) {
      return cameraEnumerator.getSupportedFormats(deviceName);
    }
    return null;
  }

  @CalledByNative
  public int getCameraIndex(String deviceName) {
    if(null != cameraEnumerator) {
      // Resolves the index by device name through the enumerator; -1 is the fallback when there is
      // no enumerator.
      return cameraEnumerator.getDeviceIndexByName(deviceName);
    }
    return -1;
  }

}
