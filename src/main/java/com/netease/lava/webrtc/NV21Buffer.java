/*
 * Wraps an NV21 byte array with a reference count and converts it to I420 on request.
 */
package com.netease.lava.webrtc;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

/** An NV21 frame in a byte array: the Y plane followed by interleaved V and U samples. */
public class NV21Buffer implements VideoFrame.Buffer {
  private final byte[] data;
  private final int width;
  private final int height;
  private final RefCountDelegate refCountDelegate;

  public NV21Buffer(byte[] data, int width, int height, @Nullable Runnable releaseCallback) {
    this.data = data;
    this.width = width;
    this.height = height;
    this.refCountDelegate = new RefCountDelegate(releaseCallback);
  }

  public byte[] getData() {
    return data;
  }

  @Override
  public BufferType getInternalBufferType() {
    return BufferType.kBufferTypeNV21;
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public VideoFrame.I420Buffer toI420() {
    // Each call allocates new I420 memory, and this buffer's reference count is not touched. The
    // result starts with its own single reference.
    final JavaI420Buffer i420 = JavaI420Buffer.allocate(width, height);
    final ByteBuffer src = ByteBuffer.wrap(data);
    final int chromaWidth = (width + 1) / 2;
    YuvHelper.copyPlane(src, width, i420.getDataY(), 0, i420.getStrideY(), width, height);
    // Chroma starts after width * height bytes, with rows of 2 * chromaWidth bytes that are split
    // into the V and U planes. For example, 6x4 has 24 Y bytes, then 2 chroma rows of 6 bytes
    // each.
    YuvHelper.deinterleave(src, width * height, 2 * chromaWidth, i420.getDataV(),
        i420.getStrideV(), i420.getDataU(), i420.getStrideU(), chromaWidth, (height + 1) / 2);
    return i420;
  }

  @Override
  public void retain() {
    refCountDelegate.retain();
  }

  @Override
  public void release() {
    refCountDelegate.release();
  }
}
