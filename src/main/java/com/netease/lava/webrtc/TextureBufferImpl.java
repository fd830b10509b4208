/*
 * Wraps an OpenGL texture as a VideoFrame buffer with its size, texture type and transform matrix,
 * and ties its lifetime to a RefCountDelegate that runs the release callback. toI420 blocks the
 * caller while the YuvConverter reads the texture on the thread of toI420Handler.
 * applyTransformMatrix makes derived buffers that each hold a reference on this one. The release
 * callback therefore runs only after this buffer and every derived buffer have been released.
 */
package com.netease.lava.webrtc;

import android.graphics.Matrix;
import android.os.Handler;

import javax.annotation.Nullable;

/**
 * A texture frame. toI420 reads the texture back with the YuvConverter on the thread of
 * toI420Handler, where the texture's EGL context is current.
 */
public class TextureBufferImpl implements VideoFrame.TextureBuffer {
  private final int width;
  private final int height;
  private Type type;
  private int id;
  private final Matrix transformMatrix;
  private final Handler toI420Handler;
  private final YuvConverter yuvConverter;
  private final RefCountDelegate refCountDelegate;
  @Nullable private int[] textureIds;

  public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix,
      Handler toI420Handler, YuvConverter yuvConverter, @Nullable Runnable releaseCallback) {
    this(width, height, type, id, transformMatrix, toI420Handler, yuvConverter,
        new RefCountDelegate(releaseCallback));
  }

  private TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix,
      Handler toI420Handler, YuvConverter yuvConverter, RefCountDelegate refCountDelegate) {
    this.width = width;
    this.height = height;
    this.type = type;
    this.id = id;
    this.transformMatrix = transformMatrix;
    this.toI420Handler = toI420Handler;
    this.yuvConverter = yuvConverter;
    this.refCountDelegate = refCountDelegate;
  }

  @Override
  public BufferType getInternalBufferType() {
    return BufferType.kBufferTypeTexture;
  }

  @Override
  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  @Override
  public int getTextureId() {
    return id;
  }

  public void setTextureId(int id) {
    this.id = id;
  }

  @Override
  public int[] getTextureIds() {
    // When no list of texture ids has been set, the single texture id is returned as a one-element
    // array.
    return textureIds != null ? textureIds : new int[] {id};
  }

  @Override
  public void setTextureIds(int[] textureIds) {
    this.textureIds = textureIds;
  }

  @Override
  public Matrix getTransformMatrix() {
    return transformMatrix;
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
    // Blocks until the conversion finishes; the caller owns the returned I420 buffer and must
    // release it.
    return ThreadUtils.invokeAtFrontUninterruptibly(
        toI420Handler, () -> yuvConverter.convert(this));
  }

  @Override
  public void retain() {
    refCountDelegate.retain();
  }

  @Override
  public void release() {
    refCountDelegate.release();
  }

  /**
   * Returns a buffer of the same texture, sharing this buffer's reference count, with
   * transformMatrix applied before the current transform.
   */
  public TextureBufferImpl applyTransformMatrix(
      Matrix transformMatrix, int newWidth, int newHeight) {
    final Matrix newMatrix = new Matrix(this.transformMatrix);
    // preConcat applies the new matrix to coordinates first and the existing transform after it. A
    // crop given in the derived buffer's unit square therefore maps into this buffer's sampled
    // region.
    newMatrix.preConcat(transformMatrix);
    // The new delegate's callback gives this reference back when the derived buffer's count ends,
    // which keeps the shared texture alive until then.
    retain();
    return new TextureBufferImpl(newWidth, newHeight, type, id, newMatrix, toI420Handler,
        yuvConverter, new RefCountDelegate(this::release));
  }
}
