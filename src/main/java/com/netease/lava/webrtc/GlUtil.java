/*
 * Static GLES 2.0 helpers: turning glGetError into exceptions, building direct float buffers for
 * vertex data, creating and sizing textures, and copying one texture into another through a
 * framebuffer. Each GL helper ends with checkNoGLES2Error, so an error raised by that helper, or
 * left by an earlier unchecked call, surfaces there as an exception.
 */
package com.netease.lava.webrtc;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** OpenGL ES 2.0 helpers. */
public class GlUtil {
  /**
   * Only static members, so no instances.
   */
  private GlUtil() {}

  /** Thrown when a GL call reports an error. */
  public static class GlOutOfMemoryException extends RuntimeException {
    public GlOutOfMemoryException(String msg) {
      super(msg);
    }
  }

  public static void checkNoGLES2Error(String msg) {
    // glGetError returns one recorded error flag, so one check reports only the first pending
    // error; others are left for later checks.
    int error = GLES20.glGetError();
    if (error != GLES20.GL_NO_ERROR) {
      // Out-of-memory gets its own type so callers can catch it apart from other GL errors, which
      // carry the numeric error code in the message.
      throw error == GLES20.GL_OUT_OF_MEMORY
          ? new GlOutOfMemoryException(msg)
          : new RuntimeException(msg + ": GLES20 error: " + error);
    }
  }

  public static FloatBuffer createFloatBuffer(float[] coords) {
    // Four bytes per float; for example, 8 coordinates need 32 bytes. Native order lets GL read
    // the floats as written.
    ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
    bb.order(ByteOrder.nativeOrder());
    FloatBuffer fb = bb.asFloatBuffer();
    fb.put(coords);
    // Rewinds to the first coordinate, since put advanced the position to the end.
    fb.position(0);
    return fb;
  }

  /** Generates a texture with linear filtering and edge clamping for the given target. */
  public static int generateTexture(int target) {
    final int[] textureArray = new int[1];
    GLES20.glGenTextures(1, textureArray, 0);
    final int textureId = textureArray[0];
    // The new texture stays bound to target after return.
    GLES20.glBindTexture(target, textureId);
    GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    checkNoGLES2Error("generateTexture");
    return textureId;
  }

  /** Gives a 2D texture storage of the given format and size, without pixels. */
  public static void allocateTexture(int textureId, int format, int width, int height) {
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
        GLES20.GL_UNSIGNED_BYTE, null);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    checkNoGLES2Error("allocateTexture");
  }

  /**
   * Copies a width x height 2D texture into dstTextureId through framebufferId. With cpuCopy the
   * pixels go through glReadPixels and glTexSubImage2D, for GPUs where glCopyTexSubImage2D fails.
   */
  public static void copyTexture(int srcTextureId, int framebufferId, int dstTextureId, int width,
      int height, boolean cpuCopy) {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
        GLES20.GL_TEXTURE_2D, srcTextureId, 0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dstTextureId);
    if (cpuCopy) {
      // Four bytes per RGBA pixel; for example, 1280x720 allocates 3,686,400 bytes on every call.
      ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
      GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
          GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
    } else {
      // Reads from the framebuffer's colour attachment, which is the source texture, into the
      // bound destination at offset 0,0; the destination needs existing storage of at least width
      // x height.
      GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height);
    }
    // The source is then detached, so the framebuffer no longer refers to it after the copy.
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
        GLES20.GL_TEXTURE_2D, 0, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    checkNoGLES2Error("copyTexture");
  }
}
