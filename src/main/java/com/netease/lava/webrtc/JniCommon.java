/*
 * Allocates direct buffers in native byte order for sharing with native code, paired with a free
 * call that does nothing.
 */
package com.netease.lava.webrtc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Direct byte buffers shared with native code. */
public class JniCommon {
  /** Allocates a direct buffer of the given size in native byte order. */
  public static ByteBuffer nativeAllocateByteBuffer(int size) {
    // Native order lets native code read multi-byte values without swapping bytes.
    return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
  }

  /** Direct buffers made here are garbage collected, so freeing only drops the reference. */
  public static void nativeFreeByteBuffer(ByteBuffer buffer) {
  }
}
