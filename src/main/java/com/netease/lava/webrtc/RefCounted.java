/*
 * The shared contract for retain and release; native code also calls release.
 */
package com.netease.lava.webrtc;

/** Reference counting for objects that hold resources; the last release frees them. */
public interface RefCounted {
  void retain();

  @CalledByNative
  void release();
}
