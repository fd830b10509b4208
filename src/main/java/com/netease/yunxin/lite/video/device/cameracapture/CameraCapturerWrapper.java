/*
 * Selects the Camera2 or the Camera1 capturer once, in the constructor, and then forwards every
 * capture, zoom, flash, focus, metering and recording call to it. Camera2 is used only if the
 * requested type is 2, the device is not on the Camera2 blacklist, its hardware level is at least
 * 2, its SDK level is above 22, no Camera2 fallback has been flagged, and the named camera is
 * supported. If building the capturer throws, the field stays null and every later call does
 * nothing or returns a default.
 */
package com.netease.yunxin.lite.video.device.cameracapture;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.SurfaceTextureHelper;
import com.netease.lava.webrtc.device.HardwareLevel;
import com.netease.yunxin.lite.annotation.Keep;
import com.netease.yunxin.lite.video.device.cameracapture.core.CameraCapturer;
import com.netease.yunxin.lite.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.yunxin.lite.video.device.cameracapture.core.CapturerObserver;

import javax.annotation.Nullable;

public class CameraCapturerWrapper implements CameraVideoCapturer {
  private static final String TAG = "CameraCapturerWrapper";

  /**
   * Stays null when the constructor catches an exception, which is why each forwarding method
   * checks it first.
   */
  private CameraCapturer cameraCapturer;

  @CalledByNative
  @Keep
  public CameraCapturerWrapper(
      Context context,
      int cameraType,
      boolean captureToTexture,
      boolean cameraHQ,
      boolean cameraFpsUp,
      int cameraStabilizationMode,
      String cameraName,
      @Nullable CameraEventsHandler eventsHandler,
      String rotationCompatConfig) {

    Logging.i(
        TAG,
        "CameraCapturerWrapper::cameraType:"
            + cameraType
            + ", captureToTexture:"
            + captureToTexture
            + ", cameraHQ:"
            + cameraHQ
            + ", cameraFpsUp:"
            + cameraFpsUp
            + ", cameraStabilizationMode:"
            + cameraStabilizationMode
            + ", cameraName:"
            + cameraName
            + ", rotationCompat:"
            + rotationCompatConfig);
    // Any one of these three checks downgrades the request to Camera1. For example, cameraType 2
    // on a device with SDK level 22 becomes 1 here.
    if (Camera2Enumerator.isCamera2BlackList()
        || HardwareLevel.level() < 2
        || Build.VERSION.SDK_INT <= 22) {
      cameraType = 1;
      Logging.w(TAG, "Device in Camera2 BlackList OR build version too low, use Camera1!");
    }

    // This is a static flag on CameraEnumeratorWrapper, so it affects every wrapper created while
    // it is set, whatever type the native caller asked for.
    if (CameraEnumeratorWrapper.isCamera2FallbackHappened) {
      cameraType = 1;
      Logging.w(TAG, "Camera2 Fallback Happened, use Camera1!");
    }

    try {
      // Even after the checks above, Camera2 still needs the named camera to be supported; any
      // other cameraType value, not just 1, falls through to Camera1.
      if (cameraType == 2 && Camera2Enumerator.isSupported(context, cameraName)) {
        cameraCapturer =
            new Camera2Capturer(
                context,
                cameraName,
                eventsHandler,
                captureToTexture,
                cameraHQ,
                cameraFpsUp,
                cameraStabilizationMode,
                rotationCompatConfig);
      } else {
        cameraCapturer =
            new Camera1Capturer(
                cameraName,
                eventsHandler,
                captureToTexture,
                cameraHQ,
                cameraFpsUp,
                cameraStabilizationMode,
                rotationCompatConfig);
      }
    } catch (Exception e) {
      // The exception is not rethrown, so the native caller still gets a wrapper object; after a
      // failure, startCapture below only logs an error, and the other methods do nothing or return
      // a fallback value.
      e.printStackTrace();
      Logging.e(TAG, "CameraCapturerWrapper create failed! " + e.getMessage());
    }
  }

  @Keep
  @CalledByNative
  @Override
  public void initialize(
      @Nullable SurfaceTextureHelper surfaceTextureHelper,
      Context applicationContext,
      CapturerObserver capturerObserver) {
    if (cameraCapturer != null) {
      cameraCapturer.initialize(surfaceTextureHelper, applicationContext, capturerObserver);
    }
  }

  @Keep
  @CalledByNative
  @Override
  public void startCapture(int width, int height, int framerate) {
    // This is the only forwarding method that logs when there is no capturer; the rest fail
    // silently.
    if (cameraCapturer != null) {
      cameraCapturer.startCapture(width, height, framerate);
    } else {
      Logging.e(TAG, "startCapture failed! cameraCapturer is null");
    }
  }

  @Keep
  @CalledByNative
  @Override
  public void stopCapture() {
    if (cameraCapturer != null) {
      cameraCapturer.stopCapture();
    }
  }

  @Keep
  @CalledByNative
  @Override
  public void changeCaptureFormat(int width, int height, int framerate) {
    if (cameraCapturer != null) {
      cameraCapturer.changeCaptureFormat(width, height, framerate);
    }
  }

  @Keep
  @CalledByNative
  @Override
  public void dispose() {
    if (cameraCapturer != null) {
      cameraCapturer.dispose();
    }
  }

  @CalledByNative
  @Override
  public boolean isScreencast() {
    if (cameraCapturer != null) {
      return cameraCapturer.isScreencast();
    } else {
      return false;
    }
  }

  @CalledByNative
  @Override
  public void setZoom(int zoomValue) {
    if (cameraCapturer != null) {
      cameraCapturer.setZoom(zoomValue);
    }
  }

  @CalledByNative
  @Override
  public int getCurrentZoom() {
    // Returns -1 when there is no capturer, here and in getMaxZoom and setFlash, so callers can
    // tell it apart from real zoom or flash results.
    if (cameraCapturer != null) {
      return cameraCapturer.getCurrentZoom();
    }
    return -1;
  }

  @CalledByNative
  @Override
  public int getMaxZoom() {
    if (cameraCapturer != null) {
      return cameraCapturer.getMaxZoom();
    }
    return -1;
  }

  @CalledByNative
  @Override
  public int setFlash(boolean flash) {
    if (cameraCapturer != null) {
      return cameraCapturer.setFlash(flash);
    }
    return -1;
  }

  @CalledByNative
  @Override
  public void setMeteringAreas(float x, float y) {
    if (cameraCapturer != null) {
      cameraCapturer.setMeteringAreas(x, y);
    }
  }

  @CalledByNative
  @Override
  public void setFocusAreas(float x, float y) {
    if (cameraCapturer != null) {
      cameraCapturer.setFocusAreas(x, y);
    }
  }

  @CalledByNative
  public void printStackTrace() {
    if (cameraCapturer != null) {
      cameraCapturer.printStackTrace();
    }
  }


  /**
   * Capability queries report false when there is no capturer, so the feature looks unsupported
   * rather than failing.
   */
  @Override
  public boolean isCameraZoomSupported() {
    if (cameraCapturer != null) {
      return cameraCapturer.isCameraZoomSupported();
    }
    return false;
  }

  @Override
  public boolean isCameraTorchSupported() {
    if (cameraCapturer != null) {
      return cameraCapturer.isCameraTorchSupported();
    }
    return false;
  }

  @Override
  public boolean isCameraExposurePositionSupported() {
    if (cameraCapturer != null) {
      return cameraCapturer.isCameraExposurePositionSupported();
    }
    return false;
  }

  @Override
  public boolean isCameraFocusSupported() {
    if (cameraCapturer != null) {
      return cameraCapturer.isCameraFocusSupported();
    }
    return false;
  }

  @Override public void setFocusAndMeteringCallback(AreaFocusCallback areaFocusCallback) {
    if (cameraCapturer != null) {
      cameraCapturer.setFocusAndMeteringCallback(areaFocusCallback);
    }
  }

  /**
   * Without a capturer, resultHandler is never called here, so a caller waiting for its result
   * gets no answer; removeMediaRecorderFromCamera behaves the same way.
   */
  @Override
  public void addMediaRecorderToCamera(MediaRecorder mediaRecorder, MediaRecorderHandler resultHandler) {
    if (cameraCapturer != null) {
      cameraCapturer.addMediaRecorderToCamera(mediaRecorder, resultHandler);
    }

  }

  @Override
  public void removeMediaRecorderFromCamera(MediaRecorderHandler resultHandler) {
    if (cameraCapturer != null) {
      cameraCapturer.removeMediaRecorderFromCamera(resultHandler);
    }
  }

}
