/*
 * The reference counter used by the buffers: the count starts at one, retain adds one, and release
 * subtracts one and runs the callback on reaching zero. Atomic updates let retain and release come
 * from different threads.
 */
package com.netease.lava.webrtc;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

/** Counts references and runs the release callback when the count drops to zero. */
class RefCountDelegate implements RefCounted {
  private final AtomicInteger refCount = new AtomicInteger(1);
  @Nullable private final Runnable releaseCallback;

  RefCountDelegate(@Nullable Runnable releaseCallback) {
    this.releaseCallback = releaseCallback;
  }

  @Override
  public void retain() {
    int updated = refCount.incrementAndGet();
    // A result below 2 means the count was zero or less before, so the object had already been
    // fully released.
    if (updated < 2) {
      throw new IllegalStateException("retain() called on an object with refcount < 1");
    }
  }

  @Override
  public void release() {
    int updated = refCount.decrementAndGet();
    // Example: count 1, release gives 0 and runs the callback; a second release gives -1 and
    // throws, so the callback cannot run twice.
    if (updated < 0) {
      throw new IllegalStateException("release() called on an object with refcount < 1");
    }
    if (updated == 0 && releaseCallback != null) {
      releaseCallback.run();
    }
  }
}
