package com.netease.yunxin.lite.video.device.cameracapture.core;

import android.content.Context;

import com.netease.lava.webrtc.SurfaceTextureHelper;

/**
 * Interface for video capturers. Captured frames are delivered to the
 * {@link CapturerObserver} passed to {@link #initialize}.
 */
public interface VideoCapturer {

  /**
   * This function is used to initialize the camera thread, the android application context, and the
   * capture observer.
   *
   * @param textureHelper helper for control the texture
   * @param applicationContext applicationContext
   * @param frameObserver observer for receiving frames
   * @param encodeMode encode mode
   */
  void initialize(SurfaceTextureHelper textureHelper, Context applicationContext,
      CapturerObserver frameObserver, int encodeMode);

  /**
   * Start capturing frames in a format that is as close as possible to {@code width x height} and
   * {@code framerate}.
   *
   * @param width  width
   * @param height height
   * @param framerate framerate
   */
  void startCapture(int width, int height, int framerate);

  /**
   * Stops capturing.
   *
   * @throws InterruptedException when stop error
   */
  void stopCapture() throws InterruptedException;

  /**
   * Changes the capture format.
   *
   * @param width    width
   * @param height   height
   * @param framerate framerate
   */
  void changeCaptureFormat(int width, int height, int framerate);

  /**
   * Should be called when the camera capture need to to destroy.
   */
  void dispose();

  /**
   * @return true if this is screencaster.
   */
  boolean isScreencast();
}
