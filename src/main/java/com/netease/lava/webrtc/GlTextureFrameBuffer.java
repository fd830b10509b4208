/*
 * Keeps one texture attached as the colour target of one framebuffer, so callers can render into
 * the texture. setSize creates both GL objects on first use and gives the texture new storage
 * whenever the size changes. release deletes both and resets all state, so a later setSize starts
 * over. setSize and release issue GLES20 calls directly, so they need a GL context current on the
 * calling thread.
 */
package com.netease.lava.webrtc;

import android.opengl.GLES20;

/** A 2D texture attached to a framebuffer object, resized on demand. */
public class GlTextureFrameBuffer {
  /**
   * Used as both the internal format and the pixel format in glTexImage2D, which is why only these
   * three unsized formats are accepted.
   */
  private final int pixelFormat;
  /**
   * Zero means not created yet; setSize creates it on first use, and release sets it back to zero.
   */
  private int frameBufferId;
  private int textureId;
  private int width;
  private int height;

  /** pixelFormat is GL_RGBA, GL_RGB or GL_LUMINANCE. */
  public GlTextureFrameBuffer(int pixelFormat) {
    switch (pixelFormat) {
      case GLES20.GL_LUMINANCE:
      case GLES20.GL_RGB:
      case GLES20.GL_RGBA:
        this.pixelFormat = pixelFormat;
        break;
      default:
        throw new IllegalArgumentException("Invalid pixel format: " + pixelFormat);
    }
    // A size of 0x0 means there is no storage, so the first setSize with any positive size passes
    // the same-size check.
    this.width = 0;
    this.height = 0;
  }

  /** Allocates the texture and framebuffer on first use and again when the size changes. */
  public void setSize(int width, int height) {
    if (width <= 0 || height <= 0) {
      throw new IllegalArgumentException("Invalid size: " + width + "x" + height);
    }
    // A repeated size returns without any GL work; for example, setSize(640, 480) called twice
    // allocates only once.
    if (width == this.width && height == this.height) {
      return;
    }
    this.width = width;
    this.height = height;
    if (textureId == 0) {
      textureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
    }
    if (frameBufferId == 0) {
      final int[] frameBuffers = new int[1];
      GLES20.glGenFramebuffers(1, frameBuffers, 0);
      frameBufferId = frameBuffers[0];
    }
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    // Null data gives storage with undefined contents, so pixels drawn before a resize are lost.
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, pixelFormat, width, height, 0, pixelFormat,
        GLES20.GL_UNSIGNED_BYTE, null);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    GlUtil.checkNoGLES2Error("GlTextureFrameBuffer setSize");

    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
        GLES20.GL_TEXTURE_2D, textureId, 0);
    final int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
    if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
      throw new IllegalStateException("Framebuffer not complete, status: " + status);
    }
    // Unbinds so that later drawing goes to the default framebuffer unless the caller binds
    // getFrameBufferId itself.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
  }

  public int getFrameBufferId() {
    return frameBufferId;
  }

  public int getTextureId() {
    return textureId;
  }

  public void release() {
    GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
    textureId = 0;
    GLES20.glDeleteFramebuffers(1, new int[] {frameBufferId}, 0);
    frameBufferId = 0;
    // Zeroing the size makes a later setSize, even with the old size, create new objects instead
    // of returning early.
    width = 0;
    height = 0;
  }
}
