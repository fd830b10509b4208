/*
 * Camera1 (legacy android.hardware.Camera API) capturer: the constructor builds a
 * Camera1Enumerator from the same quality flags for the base CameraCapturer and keeps those flags,
 * and createCameraSession turns the requested camera name into an index and hands every setting to
 * Camera1Session.create.
 */
package com.netease.yunxin.lite.video.device.cameracapture;

import android.content.Context;

import com.netease.lava.webrtc.SurfaceTextureHelper;
import com.netease.yunxin.lite.video.device.cameracapture.core.Camera1Session;
import com.netease.yunxin.lite.video.device.cameracapture.core.CameraCapturer;
import com.netease.yunxin.lite.video.device.cameracapture.core.CameraSession;
import com.netease.yunxin.lite.video.device.cameracapture.core.CameraVideoCapturer;

public class Camera1Capturer extends CameraCapturer {

  public Camera1Capturer(
      String cameraName,
      CameraVideoCapturer.CameraEventsHandler eventsHandler,
      boolean captureToTexture,
      boolean cameraHQ,
      boolean cameraFpsUp,
      int cameraStabilizationMode,
      String rotationCompatConfig) {
    super(
        cameraName,
        eventsHandler,
        new Camera1Enumerator(captureToTexture, cameraHQ, cameraFpsUp, cameraStabilizationMode),
        rotationCompatConfig);
    // These fields are assigned here rather than declared in this class, so they live in the base
    // class; createCameraSession reads them when it opens each session.
    this.captureToTexture = captureToTexture;
    this.cameraHQ = cameraHQ;
    this.cameraFpsUp = cameraFpsUp;
    this.cameraStabilizationMode = cameraStabilizationMode;
    this.rotationCompatConfig = rotationCompatConfig;
  }

  @Override
  protected void createCameraSession(
      CameraSession.CreateSessionCallback createSessionCallback,
      CameraSession.Events events,
      Context applicationContext,
      SurfaceTextureHelper surfaceTextureHelper,
      String cameraName,
      int width,
      int height,
      int framerate,
      String rotationCompatConfig) {

    // Camera1Session works with a numeric camera index, so the name is resolved first, and the
    // result is also stored in the inherited cameraId field.
    cameraId = Camera1Enumerator.getCameraIndex(cameraName);

    Camera1Session.create(
        createSessionCallback,
        events,
        captureToTexture,
        applicationContext,
        surfaceTextureHelper,
        cameraId,
        width,
        height,
        framerate,
        cameraHQ,
        cameraFpsUp,
        cameraStabilizationMode,
        rotationCompatConfig,
        0);
  }
}
