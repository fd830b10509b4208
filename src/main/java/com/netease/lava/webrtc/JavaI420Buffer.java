/*
 * Holds three I420 planes as direct ByteBuffers, with their strides and a reference count. wrap
 * checks and slices planes that already exist; allocate carves all three planes from one
 * native-order buffer, and the buffer's free call runs when the last reference is released.
 * Getters return fresh slices, and toI420 returns this same object with an extra reference, which
 * the caller must release.
 */
package com.netease.lava.webrtc;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

/** An I420 buffer in Java memory. */
public class JavaI420Buffer implements VideoFrame.I420Buffer {
  private final int width;
  private final int height;
  private final ByteBuffer dataY;
  private final ByteBuffer dataU;
  private final ByteBuffer dataV;
  private final int strideY;
  private final int strideU;
  private final int strideV;
  /**
   * Starts at one reference, so one release from a new buffer reaches zero and runs
   * releaseCallback.
   */
  private final RefCountDelegate refCountDelegate;

  /**
   * Performs no checks itself; wrap and allocate validate or compute the planes first.
   */
  private JavaI420Buffer(int width, int height, ByteBuffer dataY, int strideY, ByteBuffer dataU,
      int strideU, ByteBuffer dataV, int strideV, @Nullable Runnable releaseCallback) {
    this.width = width;
    this.height = height;
    this.dataY = dataY;
    this.dataU = dataU;
    this.dataV = dataV;
    this.strideY = strideY;
    this.strideU = strideU;
    this.strideV = strideV;
    this.refCountDelegate = new RefCountDelegate(releaseCallback);
  }

  private static void checkCapacity(ByteBuffer data, int width, int height, int stride) {
    // The last row does not need padding.
    final int minCapacity = stride * (height - 1) + width;
    // Example: width 5, height 3 and stride 8 need 8 * 2 + 5 = 21 bytes.
    if (data.capacity() < minCapacity) {
      throw new IllegalArgumentException(
          "Buffer must be at least " + minCapacity + " bytes, but was " + data.capacity());
    }
  }

  /** Wraps existing planes; releaseCallback runs when the last reference is released. */
  public static JavaI420Buffer wrap(int width, int height, ByteBuffer dataY, int strideY,
      ByteBuffer dataU, int strideU, ByteBuffer dataV, int strideV,
      @Nullable Runnable releaseCallback) {
    if (dataY == null || dataU == null || dataV == null) {
      throw new IllegalArgumentException("Data buffers cannot be null.");
    }
    if (!dataY.isDirect() || !dataU.isDirect() || !dataV.isDirect()) {
      throw new IllegalArgumentException("Data buffers must be direct byte buffers.");
    }
    // Slice so each plane starts at index 0.
    dataY = dataY.slice();
    dataU = dataU.slice();
    dataV = dataV.slice();
    // Chroma is half size, rounded up; for example, width 5 gives 3 and height 3 gives 2.
    final int chromaWidth = (width + 1) / 2;
    final int chromaHeight = (height + 1) / 2;
    checkCapacity(dataY, width, height, strideY);
    checkCapacity(dataU, chromaWidth, chromaHeight, strideU);
    checkCapacity(dataV, chromaWidth, chromaHeight, strideV);
    return new JavaI420Buffer(
        width, height, dataY, strideY, dataU, strideU, dataV, strideV, releaseCallback);
  }

  /** Allocates an empty buffer with strides width and (width + 1) / 2. */
  public static JavaI420Buffer allocate(int width, int height) {
    // Example for 5x3: chromaHeight 2, strideUV 3, uPos 15, vPos 21, and the buffer is 15 + 2 * 6
    // = 27 bytes.
    final int chromaHeight = (height + 1) / 2;
    final int strideUV = (width + 1) / 2;
    final int yPos = 0;
    final int uPos = yPos + width * height;
    final int vPos = uPos + strideUV * chromaHeight;

    final ByteBuffer buffer = JniCommon.nativeAllocateByteBuffer(
        width * height + 2 * strideUV * chromaHeight);

    // Each slice shares memory with buffer but covers only its own range between position and
    // limit.
    buffer.position(yPos);
    buffer.limit(uPos);
    final ByteBuffer dataY = buffer.slice();

    buffer.position(uPos);
    buffer.limit(vPos);
    final ByteBuffer dataU = buffer.slice();

    buffer.position(vPos);
    buffer.limit(vPos + strideUV * chromaHeight);
    final ByteBuffer dataV = buffer.slice();

    // The Y stride equals width, so there is no row padding. The callback frees the whole shared
    // buffer, so all three planes live exactly as long as it does.
    return new JavaI420Buffer(width, height, dataY, width, dataU, strideUV, dataV, strideUV,
        () -> JniCommon.nativeFreeByteBuffer(buffer));
  }

  @Override
  public BufferType getInternalBufferType() {
    return BufferType.kBufferTypeI420;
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
  public ByteBuffer getDataY() {
    // Each caller gets its own position and limit.
    return dataY.slice();
  }

  @Override
  public ByteBuffer getDataU() {
    return dataU.slice();
  }

  @Override
  public ByteBuffer getDataV() {
    return dataV.slice();
  }

  @Override
  public int getStrideY() {
    return strideY;
  }

  @Override
  public int getStrideU() {
    return strideU;
  }

  @Override
  public int getStrideV() {
    return strideV;
  }

  @Override
  public VideoFrame.I420Buffer toI420() {
    // The extra reference lets the caller release the result independently of its own hold on this
    // buffer.
    retain();
    return this;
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
