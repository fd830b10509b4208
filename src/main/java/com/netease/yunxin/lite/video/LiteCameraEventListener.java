/*
 * Relays camera capturer events to native code: each event callback passes the stored native
 * handle together with its arguments to a matching native method. Native code creates the listener
 * and supplies the handle through setNativeHandle. A read-write lock lets several event threads
 * forward at once, while a handle change waits until every forward already in progress has
 * finished.
 */
package com.netease.yunxin.lite.video;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;
import com.netease.yunxin.lite.video.device.cameracapture.core.CameraVideoCapturer;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@Keep
public class LiteCameraEventListener implements CameraVideoCapturer.CameraEventsHandler {

  /**
   * Event forwards take the read lock and setNativeHandle takes the write lock, so the handle can
   * never change partway through a forward.
   */
  private final ReadWriteLock mNativeHandleLock = new ReentrantReadWriteLock();

  /**
   * Stays 0 until native code sets it; events arriving earlier are forwarded with 0.
   */
  private long mNativeHandle = 0;

  @CalledByNative
  private LiteCameraEventListener() {}

  @Override
  public void onCameraError(String errorDescription, int deviceErrorType, boolean callback) {
    mNativeHandleLock.readLock().lock();
    onCameraError(mNativeHandle, errorDescription, deviceErrorType, callback);
    mNativeHandleLock.readLock().unlock();
  }

  @Override
  public void onCameraDisconnected(boolean callback) {
    mNativeHandleLock.readLock().lock();
    onCameraDisconnected(mNativeHandle, callback);
    mNativeHandleLock.readLock().unlock();
  }

  @Override
  public void onCameraFreezed(String errorDescription) {
    mNativeHandleLock.readLock().lock();
    onCameraFreezed(mNativeHandle, errorDescription);
    mNativeHandleLock.readLock().unlock();
  }

  @Override
  public void onCameraOpening(String cameraName) {
    mNativeHandleLock.readLock().lock();
    onCameraOpening(mNativeHandle, cameraName);
    mNativeHandleLock.readLock().unlock();
  }

  @Override
  public void onFirstFrameAvailable() {
    mNativeHandleLock.readLock().lock();
    onFirstFrameAvailable(mNativeHandle);
    mNativeHandleLock.readLock().unlock();
  }

  @Override
  public void onCameraClosed() {
    mNativeHandleLock.readLock().lock();
    onCameraClosed(mNativeHandle);
    mNativeHandleLock.readLock().unlock();
  }

  @Override
  public void onCameraFormatsInrequired(
      String deviceName, String deviceId, String formats, String selectFormat) {
    mNativeHandleLock.readLock().lock();
    onCameraFormatsInrequired(mNativeHandle, deviceName, deviceId, formats, selectFormat);
    mNativeHandleLock.readLock().unlock();
  }

  @Override
  public void onCameraReOpen(int tryNum) {
    mNativeHandleLock.readLock().lock();
    onCameraReOpen(mNativeHandle, tryNum);
    mNativeHandleLock.readLock().unlock();
  }

  /**
   * Not part of the events interface, but it uses the same lock-and-forward pattern.
   */
  public void onScreenCaptureFreezed() {
    mNativeHandleLock.readLock().lock();
    onScreenCaptureFreezed(mNativeHandle);
    mNativeHandleLock.readLock().unlock();
  }

  /**
   * Acquiring the write lock waits for every forward already in progress, so once this returns no
   * forward is still using the old handle.
   */
  @CalledByNative
  private void setNativeHandle(long handle) {
    mNativeHandleLock.writeLock().lock();
    mNativeHandle = handle;
    mNativeHandleLock.writeLock().unlock();
  }

  /**
   * Every native receiver takes the handle as its first argument so native code can locate its own
   * object.
   */
  private native void onCameraError(
      long nativeHandle, String errorDescription, int deviceErrorType, boolean callback);

  private native void onCameraDisconnected(long nativeHandle, boolean callback);

  private native void onCameraFreezed(long nativeHandle, String errorDescription);

  private native void onCameraOpening(long nativeHandle, String cameraName);

  private native void onFirstFrameAvailable(long nativeHandle);

  private native void onCameraClosed(long nativeHandle);

  private native void onScreenCaptureFreezed(long nativeHandle);

  private native void onCameraReOpen(long nativeHandle, int tryNum);

  private native void onCameraFormatsInrequired(
      long nativeHandle, String deviceName, String deviceId, String formats, String selectFormat);
}
