/*
 * Defines the buffer interfaces the pipeline passes around, and VideoFrame, which pairs one buffer
 * with per-frame metadata. The buffers are CPU I420 planes, OES or RGB GL textures, and wrapped
 * RGB textures. The constructor checks the buffer and the rotation. The remaining metadata (RTP
 * timestamp, timing marks, device orientation, colour transfer, dual-frame flag) is set afterwards
 * through setters and defaults to zero or false. retain and release on a frame act on its buffer's
 * count, so releasing either the frame or its buffer lowers the same count.
 */
package com.netease.lava.webrtc;

import android.graphics.Matrix;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * A video frame: a pixel buffer with rotation, capture time, mirror flag and colour space codes.
 * The frame shares the reference count of its buffer.
 */
public class VideoFrame implements RefCounted {

  /** A pixel buffer of a known size that can always be converted to I420. */
  public interface Buffer extends RefCounted {
    /** Storage kind of a buffer. */
    enum BufferType { kBufferTypeI420, kBufferTypeNV21, kBufferTypeTexture }

    /**
     * Lets consumers tell the kind of storage without instanceof checks; TextureBufferImpl returns
     * kBufferTypeTexture.
     */
    BufferType getInternalBufferType();

    @CalledByNative("Buffer")
    int getWidth();

    @CalledByNative("Buffer")
    int getHeight();

    /** Returns an I420 copy or a retained view of this buffer; the caller releases it. */
    @CalledByNative("Buffer")
    I420Buffer toI420();

    @Override
    @CalledByNative("Buffer")
    void retain();

    @Override
    @CalledByNative("Buffer")
    void release();

    /** Textures of the planes when the buffer lives on the GPU, else null. */
    default int[] getTextureIds() {
      return null;
    }

    /**
     * Only buffers that override this accept texture ids; the default rejects them, just as the
     * default getTextureIds returns null.
     */
    default void setTextureIds(int[] textureIds) {
      throw new UnsupportedOperationException("Buffer holds no textures");
    }
  }

  /** Planar YUV 4:2:0 data with full-size Y and half-size U and V planes. */
  public interface I420Buffer extends Buffer {
    @CalledByNative("I420Buffer")
    ByteBuffer getDataY();

    @CalledByNative("I420Buffer")
    ByteBuffer getDataU();

    @CalledByNative("I420Buffer")
    ByteBuffer getDataV();

    @CalledByNative("I420Buffer")
    int getStrideY();

    @CalledByNative("I420Buffer")
    int getStrideU();

    @CalledByNative("I420Buffer")
    int getStrideV();
  }

  /** A frame held in an OpenGL texture. */
  public interface TextureBuffer extends Buffer {
    enum Type {
      OES(GLES11Ext.GL_TEXTURE_EXTERNAL_OES),
      RGB(GLES20.GL_TEXTURE_2D);

      /**
       * The target this texture must be bound to: external OES textures and ordinary 2D textures
       * use different GL targets.
       */
      private final int glTarget;

      Type(final int glTarget) {
        this.glTarget = glTarget;
      }

      public int getGlTarget() {
        return glTarget;
      }
    }

    Type getType();

    int getTextureId();

    /** Maps unit square texture coordinates to the sampled region of the texture. */
    Matrix getTransformMatrix();
  }

  /** An RGB texture handed in from outside, drawn with its own transform. */
  public interface WrapTextureBuffer extends Buffer {
    int getTextureId();

    Matrix getTransformMatrix();
  }

  private final Buffer buffer;
  /**
   * Only the constructor checks that rotation is a multiple of 90; setRotation stores the value as
   * given.
   */
  private int rotation;
  private final long timestampNs;
  private long timestampRtp;
  private long transformTextureStartTimeMs;
  private long receiveFinishMs;
  private boolean isMirror;
  private int deviceOrientation;
  private final int colorSpaceRange;
  private final int colorSpaceMatrix;
  /**
   * The constructor does not take this value, so it stays 0 until setColorSpaceTransfer is called.
   */
  private int colorSpaceTransfer;
  private long externalBeautyProcessTimeMs;
  private boolean dualFrame;

  public VideoFrame(Buffer buffer, int rotation, long timestampNs, int colorSpaceRange,
      int colorSpaceMatrix) {
    // Shorthand for a frame that is not mirrored.
    this(buffer, rotation, timestampNs, false, colorSpaceRange, colorSpaceMatrix);
  }

  @CalledByNative
  public VideoFrame(Buffer buffer, int rotation, long timestampNs, boolean isMirror,
      int colorSpaceRange, int colorSpaceMatrix) {
    if (buffer == null) {
      throw new IllegalArgumentException("buffer not allowed to be null");
    }
    // Java's % keeps the sign, so -90 and 450 pass while 45 is rejected; the value is not
    // normalised to the range 0 to 270.
    if (rotation % 90 != 0) {
      throw new IllegalArgumentException("rotation must be a multiple of 90");
    }
    this.buffer = buffer;
    this.rotation = rotation;
    this.timestampNs = timestampNs;
    this.isMirror = isMirror;
    this.colorSpaceRange = colorSpaceRange;
    this.colorSpaceMatrix = colorSpaceMatrix;
  }

  @CalledByNative
  public Buffer getBuffer() {
    return buffer;
  }

  /** Rotation in degrees, clockwise, to apply when rendering. */
  @CalledByNative
  public int getRotation() {
    return rotation;
  }

  public void setRotation(int rotation) {
    this.rotation = rotation;
  }

  @CalledByNative
  public long getTimestampNs() {
    return timestampNs;
  }

  public long getTimestampRtp() {
    return timestampRtp;
  }

  @CalledByNative
  public void setTimestampRtp(long timestampRtp) {
    this.timestampRtp = timestampRtp;
  }

  public long getTransformTextureStartTimeMs() {
    return transformTextureStartTimeMs;
  }

  @CalledByNative
  public void setTransformTextureStartTimeMs(long timeMs) {
    this.transformTextureStartTimeMs = timeMs;
  }

  public long getReceiveFinishMs() {
    return receiveFinishMs;
  }

  @CalledByNative
  public void setReceiveFinishMs(long timeMs) {
    this.receiveFinishMs = timeMs;
  }

  @CalledByNative
  public boolean isMirror() {
    return isMirror;
  }

  public void setIsMirror(boolean isMirror) {
    this.isMirror = isMirror;
  }

  @CalledByNative
  public int getDeviceOrientation() {
    return deviceOrientation;
  }

  public void setDeviceOrientation(int deviceOrientation) {
    this.deviceOrientation = deviceOrientation;
  }

  @CalledByNative
  public int getColorSpaceRange() {
    return colorSpaceRange;
  }

  @CalledByNative
  public int getColorSpaceMatrix() {
    return colorSpaceMatrix;
  }

  @CalledByNative
  public int getColorSpaceTransfer() {
    return colorSpaceTransfer;
  }

  public void setColorSpaceTransfer(int colorSpaceTransfer) {
    this.colorSpaceTransfer = colorSpaceTransfer;
  }

  public long getExternalBeautyProcessTimeMs() {
    return externalBeautyProcessTimeMs;
  }

  public void setExternalBeautyProcessTimeMs(long timeMs) {
    this.externalBeautyProcessTimeMs = timeMs;
  }

  @CalledByNative
  public boolean isDualFrame() {
    return dualFrame;
  }

  public void setDualFrame(boolean dualFrame) {
    this.dualFrame = dualFrame;
  }

  /** Width after rotation is applied. */
  public int getRotatedWidth() {
    // Any odd multiple of 90 swaps the sides: a 640x480 buffer at rotation 90 or 270 reports width
    // 480.
    return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight();
  }

  /** Height after rotation is applied. */
  public int getRotatedHeight() {
    return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth();
  }

  @Override
  public void retain() {
    // The frame holds no count of its own; retaining a frame retains the shared buffer.
    buffer.retain();
  }

  @Override
  @CalledByNative
  public void release() {
    buffer.release();
  }
}
